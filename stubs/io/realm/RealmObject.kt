// A small stand-in for Realm's Java API (io.realm), which can't run here: its native core only
// loads on Android devices and its annotation processor and bytecode transformer need the Android
// Gradle plugin. This stand-in keeps each configuration as a plain JSON file (see RealmStore.kt)
// and has only the members the app calls.
//
// The base class of the app's models. An object returned by findFirst/findAll/copyToRealm is
// "managed": it is the very instance the store holds and writes to its file on commit.
package io.realm

abstract class RealmObject {
    /** The store holding this object, or null for an object that is not (or no longer) stored. */
    @Transient
    internal var realmStore: RealmStore? = null

    /** Removes this managed object from its store; allowed only inside a write transaction. */
    fun deleteFromRealm() {
        val store = realmStore
            ?: throw IllegalStateException("Only objects held by a Realm can be deleted (this one is not, or was already deleted).")
        store.locked {
            check(store.writer != null) { "Changing Realm data can only be done from inside a transaction." }
            store.remove(this)
        }
    }
}
