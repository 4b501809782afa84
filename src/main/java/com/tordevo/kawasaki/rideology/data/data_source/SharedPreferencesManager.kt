/*
 * Wraps one private SharedPreferences file, which is opened through RideologyApp.instance the
 * first time this object is touched, so that first use must come after the application's onCreate.
 * All writes share one editor and commit synchronously. Reads go through the full preferences map
 * with unchecked casts.
 */
package com.tordevo.kawasaki.rideology.data.data_source

import android.content.Context
import android.content.SharedPreferences

import com.tordevo.kawasaki.rideology.RideologyApp

object SharedPreferencesManager {

    const val RIDEOLOGY_SHARED_PREFS = "rideology_shared_preferences"

    private var sharedPreferences : SharedPreferences
    private val editor : SharedPreferences.Editor

    init {
        sharedPreferences = RideologyApp.instance.applicationContext.getSharedPreferences(RIDEOLOGY_SHARED_PREFS, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
    }

    fun has(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    operator fun <T> get(key: String): T? {
        // Reads from the map returned by getAll(). The cast is unchecked, so a value stored with a
        // different type fails only where the caller uses it.
        return sharedPreferences.all[key] as T?
    }

    operator fun <T> get(key: String, defValue: T): T {
        val o = get<Any>(key)
        // defValue is returned when the key is missing or holds null. Because T is erased, the
        // cast does not replace a stored value of another type with the default.
        return o as? T ?: defValue
    }

    fun save(key: String, value: Any) {
        // Only Boolean, Int, Float, Long and String are written. Any other type puts nothing,
        // although commit still runs.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
        }
        // commit() writes to disk on the calling thread before returning.
        editor.commit()
    }

    fun delete(key: String) {
        if (has(key)) {
            editor.remove(key).commit()
        }
    }

    fun clearAllData() {
        editor.clear().commit()
    }
}
