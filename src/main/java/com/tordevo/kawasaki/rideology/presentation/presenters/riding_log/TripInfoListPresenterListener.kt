/*
 * Declares what TripInfoListPresenter reports to the view. The presenter calls each method only
 * from its Handler, so every call runs on the thread that created the presenter.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import java.util.Date

interface TripInfoListPresenterListener {
    fun onUpdateCommercialName(commercialName: String, modelId: Int)
    fun onUpdateClusterName(clusterName: String)
    fun onUpdateDateCell(date: Date)
    fun onUpdateTimeCell(startDate: Date, endDate: Date)
    fun onUpdateDistanceCell(distance: Float)
    fun onUpdateMileageCell(min: Float, max: Float, avg: Float)
    fun onUpdateSpeedCell(max: Float, avg: Float)
    fun onUpdateMaxLeanAngleCell(left: Float, right: Float)
    fun onUpdateDistanceAndSpeedUnit(unit: Int)
    fun onUpdateMileageUnit(unit: Int)
    fun onUpdateClockFormat(format: Int)
    fun onUpdateDateFormat(format: Int)
    /**
     * Keys are info positions and values are info IDs, as collected from the riding log info list.
     */
    fun onUpdateRidingLogInfoListfromDB(list: HashMap<Int, Int>)
}
