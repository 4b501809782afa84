// A small stand-in for Realm's Java API (io.realm), which can't run here: its native core only
// loads on Android devices and its annotation processor and bytecode transformer need the Android
// Gradle plugin. This stand-in keeps each configuration as a plain JSON file (see RealmStore.kt)
// and has only the members the app calls.
//
// A Realm is a handle on the store of one file. All handles of the same file share one store, so
// an object changed through one is seen through the others. Writes happen inside a transaction:
// commitTransaction writes the store to its file, cancelTransaction puts back what was last
// written. One transaction per file at a time: beginTransaction on another thread waits for it.
package io.realm

import android.content.Context
import java.io.File

class Realm internal constructor(
    /** The configuration this handle was opened with. */
    val configuration: RealmConfiguration,
    internal val store: RealmStore
) {
    private var closed = false

    /** Property form (realm.isInTransaction). */
    val isInTransaction: Boolean
        @JvmName("inTransactionProperty")
        get() = store.locked { !closed && store.writer === this }

    /** Call form (realm.isInTransaction()). */
    fun isInTransaction(): Boolean = isInTransaction

    /** Whether close() has been called on this handle. */
    val isClosed: Boolean
        get() = store.locked { closed }

    fun beginTransaction() {
        store.locked {
            checkOpen()
            check(store.writer !== this) { "This Realm is already in a write transaction." }
            while (store.writer != null) {
                // A second handle on this thread would wait for itself forever.
                check(store.writerThread !== Thread.currentThread()) {
                    "Another Realm of ${configuration.realmFileName} is in a write transaction on this thread."
                }
                store.writerDone.await()
            }
            store.writer = this
            store.writerThread = Thread.currentThread()
        }
    }

    fun commitTransaction() {
        store.locked {
            checkWriter()
            try {
                store.save()
            } catch (e: Exception) {
                store.revert()
                throw e
            } finally {
                store.endWrite()
            }
        }
    }

    fun cancelTransaction() {
        store.locked {
            checkWriter()
            try {
                store.revert()
            } finally {
                store.endWrite()
            }
        }
    }

    interface Transaction {
        fun execute(realm: Realm)
    }

    /** Runs the transaction and commits it; if it throws, cancels and rethrows. */
    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
            commitTransaction()
        } catch (e: Throwable) {
            if (isInTransaction) cancelTransaction()
            throw e
        }
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        store.locked { checkOpen() }
        return RealmQuery(this, clazz)
    }

    /** Stores a copy of the object and returns the stored one; a taken primary key is an error. */
    fun <E : RealmObject> copyToRealm(realmObject: E): E = store.locked {
        checkWriter()
        store.insert(realmObject, update = false)
    }

    /** Like copyToRealm, but an object with the same primary key is overwritten field by field. */
    fun <E : RealmObject> copyToRealmOrUpdate(realmObject: E): E = store.locked {
        checkWriter()
        store.insert(realmObject, update = true)
    }

    /** A detached deep copy of a stored object. Null or an object not stored throws. */
    fun <E : RealmObject> copyFromRealm(realmObject: E?): E = store.locked {
        checkOpen()
        requireNotNull(realmObject) { "Null objects cannot be copied from Realm." }
        require(realmObject.realmStore != null) { "Only objects held by a Realm can be copied from it." }
        Models.copy(realmObject)
    }

    /** Detached deep copies of stored objects, e.g. of a RealmResults. */
    fun <E : RealmObject> copyFromRealm(realmObjects: Iterable<E>?): List<E> = store.locked {
        checkOpen()
        requireNotNull(realmObjects) { "Null objects cannot be copied from Realm." }
        realmObjects.map { copyFromRealm(it) }
    }

    /** Ends this handle; an open transaction of it is cancelled. Calling it again does nothing. */
    fun close() {
        store.locked {
            if (closed) return@locked
            if (store.writer === this) cancelTransaction()
            closed = true
        }
    }

    internal fun checkOpen() {
        check(!closed) { "This Realm instance has already been closed." }
    }

    private fun checkWriter() {
        checkOpen()
        check(store.writer === this) { "Changing Realm data can only be done from inside a transaction." }
    }

    companion object {
        @Volatile
        private var filesDirectory: File? = null
        private val stores = HashMap<String, RealmStore>()

        /** Files of configurations built from now on go to context.filesDir. */
        fun init(context: Context) {
            filesDirectory = context.filesDir
        }

        internal fun filesDir(): File =
            filesDirectory ?: throw IllegalStateException("Call Realm.init(Context) before using Realm.")

        /**
         * Opens the file of the configuration: reads it (running the migration when it is at an
         * older schema version) or, if absent, creates it empty. The store is shared by every
         * handle of the same path and read again if the file was changed from outside.
         */
        fun getInstance(configuration: RealmConfiguration): Realm {
            val path = configuration.getPath()
            val store = synchronized(stores) {
                val store = stores[path]?.also { it.reloadIfChangedOnDisk(configuration) }
                    ?: RealmStore(File(path), configuration).also { it.open(); stores[path] = it }
                // Realm keeps a "<file>.lock" beside the file; the app deletes both together.
                File("$path.lock").createNewFile()
                store
            }
            return Realm(configuration, store)
        }
    }
}
