// A small stand-in for Realm's Java API (io.realm), which can't run here: its native core only
// loads on Android devices and its annotation processor and bytecode transformer need the Android
// Gradle plugin. This stand-in keeps each configuration as a plain JSON file (see RealmStore.kt)
// and has only the members the app calls.
//
// Migrations. When a file's schemaVersion is lower than its configuration's, the configuration's
// RealmMigration runs over the file's raw contents (class name -> field types and rows of
// field name -> value), before they are turned into model objects; the file is then saved with
// the new version.
package io.realm

import java.util.Date

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

enum class RealmFieldType { INTEGER, BOOLEAN, STRING, FLOAT, DOUBLE, DATE }

enum class FieldAttribute { PRIMARY_KEY, REQUIRED }

/** One class as stored: its fields with their types (null: not known) and its rows. */
internal class RawClass(
    val fields: LinkedHashMap<String, RealmFieldType?> = LinkedHashMap(),
    val rows: MutableList<MutableMap<String, Any?>> = ArrayList()
)

class DynamicRealm internal constructor(classes: LinkedHashMap<String, RawClass>) {
    val schema = RealmSchema(classes)
}

class RealmSchema internal constructor(private val classes: LinkedHashMap<String, RawClass>) {
    operator fun get(className: String): RealmObjectSchema? =
        classes[className]?.let { RealmObjectSchema(className, it) }

    fun contains(className: String): Boolean = classes.containsKey(className)

    fun create(className: String): RealmObjectSchema {
        require(!classes.containsKey(className)) { "Class already exists: $className" }
        return RealmObjectSchema(className, RawClass().also { classes[className] = it })
    }

    /** Drops the class and its rows; a class that isn't there is ignored. */
    fun remove(className: String) {
        classes.remove(className)
    }
}

class RealmObjectSchema internal constructor(private val className: String, private val raw: RawClass) {
    /**
     * Adds the field to the class and to every row, with the type's default: 0, false, "" for a
     * String marked REQUIRED, null for a boxed type, a String or a Date.
     */
    fun addField(fieldName: String, fieldType: Class<*>?, vararg attributes: FieldAttribute): RealmObjectSchema {
        requireNotNull(fieldType) { "Missing type for field $className.$fieldName" }
        require(!hasField(fieldName)) { "Field already exists in $className: $fieldName" }
        val default: Any? = when {
            fieldType == String::class.java -> if (FieldAttribute.REQUIRED in attributes) "" else null
            !fieldType.isPrimitive -> null
            fieldType == Boolean::class.javaPrimitiveType -> false
            fieldType == Float::class.javaPrimitiveType || fieldType == Double::class.javaPrimitiveType -> 0.0
            else -> 0
        }
        raw.fields[fieldName] = Models.fieldType(fieldType)
        raw.rows.forEach { it[fieldName] = default }
        return this
    }

    fun hasField(fieldName: String): Boolean = raw.fields.containsKey(fieldName)

    fun removeField(fieldName: String): RealmObjectSchema {
        require(hasField(fieldName)) { "Field does not exist in $className: $fieldName" }
        raw.fields.remove(fieldName)
        raw.rows.forEach { it.remove(fieldName) }
        return this
    }

    fun renameField(currentFieldName: String, newFieldName: String): RealmObjectSchema {
        require(hasField(currentFieldName)) { "Field does not exist in $className: $currentFieldName" }
        require(!hasField(newFieldName)) { "Field already exists in $className: $newFieldName" }
        val renamed = LinkedHashMap<String, RealmFieldType?>()
        raw.fields.forEach { (name, type) -> renamed[if (name == currentFieldName) newFieldName else name] = type }
        raw.fields.clear()
        raw.fields.putAll(renamed)
        raw.rows.forEach { row -> if (row.containsKey(currentFieldName)) row[newFieldName] = row.remove(currentFieldName) }
        return this
    }

    /** Calls the function once for every row of the class. */
    fun transform(function: (DynamicRealmObject) -> Unit): RealmObjectSchema {
        raw.rows.forEach { function(DynamicRealmObject(className, raw, it)) }
        return this
    }
}

/** One row of a class during a migration. */
class DynamicRealmObject internal constructor(
    private val className: String,
    private val raw: RawClass,
    private val row: MutableMap<String, Any?>
) {
    fun getInt(fieldName: String): Int {
        val value = row[checked(fieldName)]
        check(value is Number) { "$className.$fieldName is not a number: $value" }
        return value.toInt()
    }

    fun setInt(fieldName: String, value: Int) { row[checked(fieldName)] = value }

    fun setLong(fieldName: String, value: Long) { row[checked(fieldName)] = value }

    fun setFloat(fieldName: String, value: Float) { row[checked(fieldName)] = value }

    fun setBoolean(fieldName: String, value: Boolean) { row[checked(fieldName)] = value }

    /** The field's stored type; for a file that doesn't list types, guessed from the value. */
    fun getFieldType(fieldName: String): RealmFieldType =
        raw.fields[checked(fieldName)] ?: when (val value = row[fieldName]) {
            is Boolean -> RealmFieldType.BOOLEAN
            is String -> RealmFieldType.STRING
            is Int, is Long -> RealmFieldType.INTEGER
            is Float -> RealmFieldType.FLOAT
            is Double -> RealmFieldType.DOUBLE
            is Date -> RealmFieldType.DATE
            else -> throw IllegalStateException("Type of $className.$fieldName is not known (value $value)")
        }

    private fun checked(fieldName: String): String {
        require(raw.fields.containsKey(fieldName)) { "Field does not exist in $className: $fieldName" }
        return fieldName
    }
}
