/*
 * Callback that receives the info list order as a HashMap<Int, Int>.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import java.util.HashMap

interface TripInfoListAdapterListener {
    fun onUpdateRidingLogInfoListToDB(list: HashMap<Int, Int>)
}
