/*
 * Realm object that pairs a name with a position under a unique integer id, read through the
 * RidingLogInfoInterface getters. The defaults on every parameter give Realm its no-argument
 * constructor.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInfoInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class RidingLogInfo(@PrimaryKey
                         var id: Int = INVALID_ID,
                         var position: Int = 0,
                         var name: String = "") : RealmObject(), RidingLogInfoInterface {

    companion object {
        const val KEY_ID = "id"
        const val INVALID_ID = 0
    }

    override fun getID(): Int {
        return id
    }

    override fun getInfoPosition(): Int {
        return position
    }

    override fun getInfoName(): String {
        return name
    }
}
