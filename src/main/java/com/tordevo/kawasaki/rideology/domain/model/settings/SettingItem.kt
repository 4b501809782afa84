/*
 * Settings menu entries, each carrying a fixed integer code from 1 to 6.
 */
package com.tordevo.kawasaki.rideology.domain.model.settings

enum class SettingItem(val value: Int) {
    VEHICLE_PAIRING(1),
    TERMS_CONDITIONS(2),
    PRIVACY_POLICY(3),
    ABOUT(4),
    CONTACT(5),
    MANUAL(6)
}
