/*
 * A Realm-persisted record of service, oil-change and rider notification settings for a vehicle
 * model, keyed by modelID so each model has at most one stored row. Each of the three groups has a
 * notify mode: NOTIFY_OFF, NOTIFY_ON_KM, NOTIFY_ON_MILE or NOTIFY_UNKNOWN. Service and oil also
 * carry a day, month, year and distance. The conversion constructors snapshot any
 * ServiceIndicatorInterface into this storable class, and the getters hand the fields back through
 * that same interface. The companion object maps model IDs to the feature codes they support.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Realm needs the class to be open and to have a public no-argument constructor, which the first
 * constructor provides.
 */
@RealmClass
open class ServiceIndicator :  RealmObject, ServiceIndicatorInterface {
    /**
     * Because this is the primary key, copyToRealmOrUpdate overwrites the row that has the same
     * modelID instead of adding a second one.
     */
    @PrimaryKey
    open var modelID = 0

    var serviceNotify = 0

    var serviceDay = 0

    var serviceMonth = 0

    var serviceYear = 0

    var serviceDistance = 0

    var oilChangeNotify = 0

    var oilChangeDay = 0

    var oilChangeMonth = 0

    var oilChangeYear = 0

    var oilChangeDistance = 0

    var riderNotify = 0

    var riderDistance = 0

    /**
     * The defaults give modelID 255, which is neither INVALID_ID nor one of the IDs
     * getSupportedFeaturesFor accepts. All three notify modes are set to NOTIFY_UNKNOWN and every
     * date and distance field to 0.
     */
    constructor()
    {
        this.modelID = 255
        this.serviceNotify = NOTIFY_UNKNOWN
        this.serviceDay = 0
        this.serviceMonth = 0
        this.serviceYear = 0
        this.serviceDistance = 0
        this.oilChangeNotify = NOTIFY_UNKNOWN
        this.oilChangeDay = 0
        this.oilChangeMonth = 0
        this.oilChangeYear = 0
        this.oilChangeDistance = 0
        this.riderNotify = NOTIFY_UNKNOWN
        this.riderDistance = 0
    }

    /**
     * Assigns the values exactly as given, with no range or mode check, so a caller can store any
     * Int in a notify field.
     */
    constructor(
        modelID: Int,
        serviceNotify: Int,
        serviceDay: Int,
        serviceMonth: Int,
        serviceYear: Int,
        serviceDistance: Int,
        oilChangeNotify: Int,
        oilChangeDay: Int,
        oilChangeMonth: Int,
        oilChangeYear: Int,
        oilChangeDistance: Int,
        riderNotify: Int,
        riderDistance: Int
    ) {
        this.modelID = modelID
        this.serviceNotify = serviceNotify
        this.serviceDay = serviceDay
        this.serviceMonth = serviceMonth
        this.serviceYear = serviceYear
        this.serviceDistance = serviceDistance
        this.oilChangeNotify = oilChangeNotify
        this.oilChangeDay = oilChangeDay
        this.oilChangeMonth = oilChangeMonth
        this.oilChangeYear = oilChangeYear
        this.oilChangeDistance = oilChangeDistance
        this.riderNotify = riderNotify
        this.riderDistance = riderDistance
    }

    /**
     * Copies every field, including the ID, so the stored row is keyed by the source indicator's
     * own getIDValue.
     */
    constructor(indicator : ServiceIndicatorInterface) : this(
        indicator.getIDValue(),
        indicator.getServiceNotifyValue(),
        indicator.getServiceDayValue(),
        indicator.getServiceMonthValue(),
        indicator.getServiceYearValue(),
        indicator.getServiceDistanceValue(),
        indicator.getOilChangeNotifyValue(),
        indicator.getOilChangeDayValue(),
        indicator.getOilChangeMonthValue(),
        indicator.getOilChangeYearValue(),
        indicator.getOilChangeDistanceValue(),
        indicator.getRiderSettingNotifyValue(),
        indicator.getRiderSettingNotifyDistanceValue()
    )

    /**
     * Identical to the single-argument copy except that the key comes from the model. For example,
     * an indicator reporting ID 3 combined with a model whose ID is 5 yields a record with modelID
     * 5.
     */
    constructor(indicator : ServiceIndicatorInterface, model : VehicleModel) : this(
        model.getModelID(),
        indicator.getServiceNotifyValue(),
        indicator.getServiceDayValue(),
        indicator.getServiceMonthValue(),
        indicator.getServiceYearValue(),
        indicator.getServiceDistanceValue(),
        indicator.getOilChangeNotifyValue(),
        indicator.getOilChangeDayValue(),
        indicator.getOilChangeMonthValue(),
        indicator.getOilChangeYearValue(),
        indicator.getOilChangeDistanceValue(),
        indicator.getRiderSettingNotifyValue(),
        indicator.getRiderSettingNotifyDistanceValue()
    )

    /**
     * These getters map one to one onto the fields. Note that getRiderSettingNotifyValue returns
     * riderNotify and getRiderSettingNotifyDistanceValue returns riderDistance.
     */
    override fun getIDValue() : Int {
        return this.modelID
    }

    override fun getServiceNotifyValue() : Int  {
        return this.serviceNotify
    }

    override fun getServiceDayValue() : Int  {
        return this.serviceDay
    }

    override fun getServiceMonthValue() : Int  {
        return this.serviceMonth
    }

    override fun getServiceYearValue() : Int  {
        return this.serviceYear
    }

    override fun getServiceDistanceValue() : Int  {
        return this.serviceDistance
    }

    override fun getOilChangeNotifyValue() : Int  {
        return this.oilChangeNotify
    }

    override fun getOilChangeDayValue() : Int  {
        return this.oilChangeDay
    }

    override fun getOilChangeMonthValue() : Int  {
        return this.oilChangeMonth
    }

    override fun getOilChangeYearValue() : Int  {
        return this.oilChangeYear
    }

    override fun getOilChangeDistanceValue() : Int  {
        return this.oilChangeDistance
    }

    override fun getRiderSettingNotifyValue() : Int  {
        return this.riderNotify
    }

    override fun getRiderSettingNotifyDistanceValue() : Int  {
        return this.riderDistance
    }

    companion object {

        /**
         * Codes placed in the list returned by getSupportedFeaturesFor.
         */
        const val FEATURE_SERVICE = 17
        const val FEATURE_OIL = 18
        const val FEATURE_RIDER = 19

        const val INVALID_ID = 0
        /**
         * Same value the no-argument constructor writes into all three notify fields.
         */
        const val NOTIFY_UNKNOWN = 255
        private val TAG = ServiceIndicator::class.java.simpleName

        /**
         * Builds a new list on each call. Model IDs 0, 1 and 3 through 9 get service, oil and
         * rider in that order, so ID 4 yields [17, 18, 19]. Any other ID, such as 2 or 255, yields
         * an empty list.
         */
        fun getSupportedFeaturesFor(model: VehicleModel): ArrayList<Int> {
            val features = ArrayList<Int>()

            when (model.getModelID()) {
                0, 1, 3, 4, 5, 6, 7, 8, 9 -> {
                    features.add(ServiceIndicator.FEATURE_SERVICE)
                    features.add(ServiceIndicator.FEATURE_OIL)
                    features.add(ServiceIndicator.FEATURE_RIDER)
                }
                else -> {
                }
            }

            return features
        }

        /**
         * Notify modes stored in serviceNotify, oilChangeNotify and riderNotify, alongside
         * NOTIFY_UNKNOWN.
         */
        const val NOTIFY_OFF = 1
        const val NOTIFY_ON_KM = 2
        const val NOTIFY_ON_MILE = 3

    }
}
