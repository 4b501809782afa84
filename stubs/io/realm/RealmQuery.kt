// A small stand-in for Realm's Java API (io.realm), which can't run here: its native core only
// loads on Android devices and its annotation processor and bytecode transformer need the Android
// Gradle plugin. This stand-in keeps each configuration as a plain JSON file (see RealmStore.kt)
// and has only the members the app calls.
//
// Queries over the stored objects of one class. Results hold the stored (live) objects.
package io.realm

enum class Sort { ASCENDING, DESCENDING }

class RealmQuery<E : RealmObject> internal constructor(private val realm: Realm, private val clazz: Class<E>) {
    private val conditions = ArrayList<Pair<String, Any?>>()
    private var sortField: String? = null
    private var sortOrder = Sort.ASCENDING

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = apply {
        Models.field(clazz, fieldName)
        conditions.add(fieldName to value)
    }

    /** Orders by the field; nulls first when ascending, last when descending. */
    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> = apply {
        Models.field(clazz, fieldName)
        sortField = fieldName
        this.sortOrder = sortOrder
    }

    fun findAll(): RealmResults<E> = RealmResults(find())

    fun findFirst(): E? = find().firstOrNull()

    private fun find(): List<E> = realm.store.locked {
        realm.checkOpen()
        @Suppress("UNCHECKED_CAST")
        var found = realm.store.table(clazz).filter { obj ->
            conditions.all { (field, value) -> sameValue(Models.field(clazz, field).get(obj), value) }
        } as List<E>
        sortField?.let { name ->
            val field = Models.field(clazz, name)
            @Suppress("UNCHECKED_CAST")
            val ascending = Comparator<E> { a, b -> compareValues(field.get(a) as Comparable<Any>?, field.get(b) as Comparable<Any>?) }
            found = found.sortedWith(if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed())
        }
        found
    }

    private fun sameValue(stored: Any?, wanted: Any?): Boolean =
        if (stored is Number && wanted is Number) stored.toDouble() == wanted.toDouble() else stored == wanted
}

/** The objects a query found, in order: the stored instances themselves, not copies. */
class RealmResults<E : RealmObject> internal constructor(private val objects: List<E>) : AbstractList<E>() {
    override val size: Int get() = objects.size
    override fun get(index: Int): E = objects[index]
}
