/*
 * Identifies a motorcycle model by a small integer id and derives display facts from it. The
 * companion turns a part number string into a model, lists ids, instances and model years, and
 * maps an id to its commercial name. An instance stores only its id and answers every query
 * through those companion lookups. Unrecognised input never yields null: it becomes an instance
 * with id 0xFF named "UNKNOWN".
 */
package com.tordevo.kawasaki.rideology.data.entities.ble_connection

import java.util.ArrayList

/**
 * model is stored as given and never checked, so any Int can be wrapped, and the lookups treat
 * unlisted ids as unknown.
 */
class VehicleModel (private val model: Int) {

    /**
     * Chosen by getFuelLevelStyle, where only the Text style is tied to a single model.
     */
    enum class FuelLevelType {
        Segmented,
        Text
    }

    companion object {

        const val MODEL_ID_A = 0x00      // Ninja H2 SX
        const val MODEL_ID_B = 0x01      // VERSYS 1000
        const val MODEL_ID_C = 0x02      // Ninja H2
        const val MODEL_ID_D = 0x03      // Z900
        const val MODEL_ID_E = 0x04      // Z650/Ninja
        const val MODEL_ID_F = 0x05      // Z H2
        const val MODEL_ID_G = 0x06      // Ninja 1000SX
        const val MODEL_ID_H = 0x08      // Z H2
        const val MODEL_ID_I = 0x07      // Ninja ZX-10R
        const val MODEL_ID_J = 0x09      // VERSYS 1000

        const val MODEL_ID_UNKNOWN = 0xFF

        const val TAG = "VehicleModel"

        /**
         * Matches the whole string exactly, so different case, spacing or a missing hyphen all
         * fall to the else branch. Several part numbers give one id, and two ids share a name:
         * "6DE80-0243" gives MODEL_ID_F and "6DE81-0280" gives MODEL_ID_H, both named "Z H2".
         */
        fun getModelFromPartNumber(partNumber: String) : VehicleModel {
            when(partNumber) {
                "25031-0841", "25031-0842", "25031-0843", "25031-0890" -> {
                    // Ninja H2
                    return VehicleModel(MODEL_ID_C)
                }
                "25031-0838", "25031-0839", "25031-0840", "25031-0891" -> {
                    // Ninja H2 SX
                    return VehicleModel(MODEL_ID_A)
                }
                "25031-0818", "25031-0820", "25031-0833", "25031-0889" -> {
                    // VERSYS 1000
                    return VehicleModel(MODEL_ID_B)
                }
                "25031-0940" -> {
                    // VERSYS 1000
                    return VehicleModel(MODEL_ID_J)
                }
                "8D9B0-0272", "8D9B0-0273", "8D9B0-0274", "8D9B0-0275" -> {
                    // Ninja ZX-10R
                    return VehicleModel(MODEL_ID_I)
                }
                "E7FE0-0227", "E7FE0-0228", "E7FE0-0229" -> {
                    // Z900
                    return VehicleModel(MODEL_ID_D)
                }
                "6DE80-0243", "6DE80-0244", "6DE80-0245" -> {
                    // "Z H2",
                    return VehicleModel(MODEL_ID_F)
                }
                "6DE81-0280", "6DE81-0281", "6DE81-0282" -> {
                    // "Z H2",
                    return VehicleModel(MODEL_ID_H)
                }
                "89EF0-0240", "89EF0-0241", "89EF0-0242" -> {
                    // "Ninja 1000SX",
                    return VehicleModel(MODEL_ID_G)
                }
                "9AE60-0237", "9AE60-0238", "9AE60-0239" -> {
                    // "Z650/Ninja",
                    return VehicleModel(MODEL_ID_E)
                }
                else -> {
                    return VehicleModel(MODEL_ID_UNKNOWN)
                }
            }
        }

        /**
         * Builds a new array on each call holding eight ids; MODEL_ID_H and MODEL_ID_J, which
         * getArrayModels does return, are not among them.
         */
        fun getSupportedModels() : IntArray {
            val supportedModels = intArrayOf(MODEL_ID_A, MODEL_ID_B, MODEL_ID_C, MODEL_ID_D,
                    MODEL_ID_E, MODEL_ID_F, MODEL_ID_G, MODEL_ID_I)

            return supportedModels
        }

        fun getYears(): List<Int> {
            // The range is inclusive, so the list holds 2050 - 2019 + 1 = 32 years.
            return (2019..2050).toList()
        }

        /**
         * Returns a new mutable list of ten instances in letter order A to J, which puts id 0x08
         * before 0x07; changing it does not affect later calls.
         */
        fun getArrayModels(): ArrayList<VehicleModel> {
            val vehicleModels: ArrayList<VehicleModel> = ArrayList()
            vehicleModels.add(VehicleModel(MODEL_ID_A))
            vehicleModels.add(VehicleModel(MODEL_ID_B))
            vehicleModels.add(VehicleModel(MODEL_ID_C))
            vehicleModels.add(VehicleModel(MODEL_ID_D))
            vehicleModels.add(VehicleModel(MODEL_ID_E))
            vehicleModels.add(VehicleModel(MODEL_ID_F))
            vehicleModels.add(VehicleModel(MODEL_ID_G))
            vehicleModels.add(VehicleModel(MODEL_ID_H))
            vehicleModels.add(VehicleModel(MODEL_ID_I))
            vehicleModels.add(VehicleModel(MODEL_ID_J))
            return vehicleModels
        }

        /**
         * Names are not unique: B and J both give "VERSYS 1000", and F and H both give "Z H2", so
         * a name cannot be turned back into one id. Any other value, MODEL_ID_UNKNOWN included,
         * gives "UNKNOWN".
         */
        fun getCommercialNameByModel(model:Int): String {
            when(model){
                MODEL_ID_A -> {
                    return "Ninja H2 SX"
                }
                MODEL_ID_B -> {
                    return "VERSYS 1000"
                }
                MODEL_ID_C -> {
                    return "Ninja H2"
                }
                MODEL_ID_D -> {
                    return "Z900"
                }
                MODEL_ID_E -> {
                    return "Z650/Ninja"
                }
                MODEL_ID_F -> {
                    return "Z H2"
                }
                MODEL_ID_G -> {
                    return "Ninja 1000SX"
                }
                MODEL_ID_H -> {
                    return "Z H2"
                }
                MODEL_ID_I -> {
                    return "Ninja ZX-10R"
                }
                MODEL_ID_J -> {
                    return "VERSYS 1000"
                }
                else -> {
                    return "UNKNOWN"
                }
            }
        }
    }

    /**
     * Without JvmName these getters would compile to getModelID() and getCommercialName(),
     * clashing with the functions below; Java sees them as modelID() and commercialName().
     */
    @get:JvmName("modelID") val modelID: Int get() = getModelID()
    @get:JvmName("commercialName") val commercialName: String get() = getCommercialName()

    fun getModelID(): Int {
        return model
    }

    fun getCommercialName(): String {
        return getCommercialNameByModel(model)
    }

    /**
     * Only MODEL_ID_C gets Text; every other id, unknown ones included, gets Segmented.
     */
    fun getFuelLevelStyle(): FuelLevelType {
        when(model){
            MODEL_ID_C -> {
                return FuelLevelType.Text
            }
            else -> {
                return FuelLevelType.Segmented
            }
        }
    }
}
