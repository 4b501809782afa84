/*
 * Realm-persisted record that holds one nullable Int per settings feature, covering the same
 * features the data source updates one at a time. Every property defaults to null, so a new
 * instance stores no feature values until they are set.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings

import io.realm.RealmObject
import io.realm.annotations.RealmClass

/**
 * Realm requires the class to be open and to extend RealmObject, and the default values give
 * Kotlin the no-argument constructor that Realm uses.
 */
@RealmClass
open class VehicleSettingsFeatuersOrder(
    var ktrcPosition: Int? = null,
    var powerModePosition: Int? = null,
    var kqsPosition: Int? = null,
    var kebcPosition: Int? = null,
    var klcmPosition: Int? = null,
    var loadAdjustmentPosition: Int? = null,
    var preloadModePosition: Int? = null,
    var presetModePosition: Int? = null,
    var kecsModePosition: Int? = null,
    var frCompPosition: Int? = null,
    var frTensPosition: Int? = null,
    var rrCompPosition: Int? = null,
    var rrTensPosition: Int? = null,
    var riderModePosition: Int? = null,
    var rainMode: Int? = null
): RealmObject()
