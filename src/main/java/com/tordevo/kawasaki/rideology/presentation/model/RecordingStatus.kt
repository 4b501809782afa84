/*
 * Sealed set of recording states, each tagged with a fixed integer id; equality and hashing use
 * only that id, so separately created instances of one state compare equal.
 */
package com.tordevo.kawasaki.rideology.presentation.model

sealed class RecordingStatus(val id: Int) {
    class NotStarted: RecordingStatus(0)
    class Started: RecordingStatus(1)
    class Recording: RecordingStatus(2)
    class Paused: RecordingStatus(3)
    class ManualPaused: RecordingStatus(4)
    class PlayAfterManualPaused: RecordingStatus(5)

    override fun equals(other: Any?): Boolean {
        if (other is RecordingStatus) {
            return id == other.id
        }
        return false
    }

    override fun hashCode(): Int {
        return id
    }
}
