/*
 * Lists Realm schema versions as consecutive numbers from 0 to 6. REALM_LAST_VERSION is the
 * current version that configurations set and that the migrations step toward.
 */
package com.tordevo.kawasaki.rideology.data.data_source.migrations

/**
 * Constantes de migración de realm
 */
object MigrationConstants {

    const val REALM_FOR_VERSION_9_4: Long = 0

    const val REALM_FOR_VERSION_9_6: Long = 1

    const val REALM_FOR_VERSION_9_7: Long = 2

    const val REALM_FOR_VERSION_9_9: Long = 3

    const val REALM_FOR_VERSION_9_11: Long = 4

    const val REALM_FOR_VERSION_10_5: Long = 5

    const val REALM_FOR_VERSION_10_8: Long = 6

    const val REALM_LAST_VERSION: Long = REALM_FOR_VERSION_10_8

}
