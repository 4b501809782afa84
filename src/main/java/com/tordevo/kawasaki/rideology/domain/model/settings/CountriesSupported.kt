package com.tordevo.kawasaki.rideology.domain.model.settings

/**
 * The countries the contact form offers, as the codes ContactFragment names (0 Algeria to
 * 101 Zimbabwe), in code order.
 */
object CountriesSupported {
    private const val LAST_COUNTRY_CODE = 101

    fun getSupportedCountries(): List<Int> {
        return (0..LAST_COUNTRY_CODE).toList()
    }
}
