// A small stand-in for Realm's Java API (io.realm), which can't run here: its native core only
// loads on Android devices and its annotation processor and bytecode transformer need the Android
// Gradle plugin. This stand-in keeps each configuration as a plain JSON file and has only the
// members the app calls.
//
// The store of one file and its file form. The file is plain JSON text, one row per line:
//
//   {
//   "schemaVersion": 6,
//   "schema": {
//    "RidingLogInfo": {"id":"INTEGER","position":"INTEGER","name":"STRING"}
//   },
//   "classes": {
//    "RidingLogInfo": [
//     {"id":0,"position":0,"name":"Odometer"},
//     {"id":1,"position":1,"name":"Trip"}
//    ]
//   }
//   }
//
// "classes" maps a model's simple class name to its objects, each a map of field name -> value
// (Int/Long/Float/Double/Boolean/String or null; a Date as epoch milliseconds; a non-finite
// Float/Double as "NaN"/"Infinity"/"-Infinity"). "schema" gives each field's RealmFieldType; it is
// written by the store and optional when a file is written by hand (types are then taken from
// the model class, or guessed from the values during a migration). A missing "schemaVersion" means
// the configuration's version. A field missing from a row keeps the value the model's no-argument
// constructor gives it; a field the model doesn't have is dropped on the next save.
//
// Objects are read from and written to the model classes by reflection over their fields
// (superclass fields too, up to RealmObject; static and transient fields are skipped). Each model
// class needs a constructor without arguments.
package io.realm

import io.realm.annotations.PrimaryKey
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

internal class RealmStore(private val file: File, private val config: RealmConfiguration) {
    val lock = ReentrantLock()
    /** Signalled when the write transaction ends. */
    val writerDone = lock.newCondition()
    /** The handle in a write transaction, if any, and its thread. */
    var writer: Realm? = null
    var writerThread: Thread? = null

    /** Stored objects of the model classes in use, by simple class name. */
    private val tables = LinkedHashMap<String, MutableList<RealmObject>>()
    private val tableClasses = HashMap<String, Class<out RealmObject>>()
    /** Classes of the file not (yet) bound to a model class, as raw rows. */
    private var raw = LinkedHashMap<String, RawClass>()
    private var version = config.schemaVersion
    /** The text last read from or written to the file, and the file's (date, length) then. */
    private var savedText: String? = null
    private var savedStamp: Pair<Long, Long>? = null

    inline fun <T> locked(block: () -> T): T {
        lock.lock()
        try {
            return block()
        } finally {
            lock.unlock()
        }
    }

    fun open() = locked { load(readFile()) }

    /** Reads the file again if it changed since it was last read or written (not during a write). */
    fun reloadIfChangedOnDisk(other: RealmConfiguration) = locked {
        require(other.schemaVersion == config.schemaVersion) {
            "${config.realmFileName} is open with schema version ${config.schemaVersion}, not ${other.schemaVersion}"
        }
        if (writer == null && stamp() != savedStamp) load(readFile())
    }

    /** Puts back the state last read from or written to the file. */
    fun revert() = load(savedText)

    fun save() {
        val text = toText()
        if (text != savedText || !file.exists()) {
            file.parentFile?.mkdirs()
            file.writeText(text)
            savedText = text
        }
        savedStamp = stamp()
    }

    fun endWrite() {
        writer = null
        writerThread = null
        writerDone.signalAll()
    }

    /** The stored objects of the class (bound from the file's rows on first use). */
    fun table(cls: Class<out RealmObject>): MutableList<RealmObject> {
        val name = cls.simpleName
        tables[name]?.let { return it }
        require(config.modelClasses.isEmpty() || cls in config.modelClasses) {
            "$name is not part of the schema of ${config.realmFileName}"
        }
        val objects = ArrayList<RealmObject>()
        raw.remove(name)?.rows?.forEach { row -> objects.add(Models.fromRow(cls, row).also { it.realmStore = this }) }
        tables[name] = objects
        tableClasses[name] = cls
        return objects
    }

    fun <E : RealmObject> insert(obj: E, update: Boolean): E {
        if (obj.realmStore === this) return obj
        val objects = table(obj.javaClass)
        val key = Models.primaryKey(obj.javaClass)
        if (key == null) {
            require(!update) { "${obj.javaClass.simpleName} has no @PrimaryKey, so it can't be updated by key" }
        } else {
            val value = key.get(obj)
            val existing = objects.firstOrNull { key.get(it) == value }
            if (existing != null) {
                require(update) { "Primary key value already exists: ${obj.javaClass.simpleName}.${key.name} = $value" }
                Models.assign(existing, obj)
                @Suppress("UNCHECKED_CAST")
                return existing as E
            }
        }
        val stored = Models.copy(obj)
        stored.realmStore = this
        objects.add(stored)
        return stored
    }

    fun remove(obj: RealmObject) {
        tables[obj.javaClass.simpleName]?.removeIf { it === obj }
        obj.realmStore = null
    }

    private fun readFile(): String? = if (file.exists()) file.readText() else null

    private fun stamp(): Pair<Long, Long>? = if (file.exists()) file.lastModified() to file.length() else null

    private fun load(text: String?) {
        tables.values.forEach { objects -> objects.forEach { it.realmStore = null } }
        tables.clear()
        tableClasses.clear()
        raw = LinkedHashMap()
        val fileVersion = if (text.isNullOrBlank()) config.schemaVersion else parse(text)
        require(fileVersion <= config.schemaVersion) {
            "${config.realmFileName} has schema version $fileVersion, newer than the configuration's ${config.schemaVersion}"
        }
        val migrate = fileVersion < config.schemaVersion
        if (migrate) config.migration?.migrate(DynamicRealm(raw), fileVersion, config.schemaVersion)
        version = config.schemaVersion
        savedText = text
        config.modelClasses.forEach { table(it) }
        if (text == null || migrate) save() else savedStamp = stamp()
    }

    /** Fills raw from the file's text; returns the file's schema version. */
    private fun parse(text: String): Long {
        val json = JSONObject(text)
        val schema = json.optJSONObject("schema") ?: JSONObject()
        val classes = json.optJSONObject("classes") ?: JSONObject()
        for (name in schema.keys()) {
            val types = schema.getJSONObject(name)
            val rawClass = raw.getOrPut(name) { RawClass() }
            for (field in types.keys()) {
                rawClass.fields[field] = if (types.isNull(field)) null else RealmFieldType.valueOf(types.getString(field))
            }
        }
        for (name in classes.keys()) {
            val rows = classes.getJSONArray(name)
            val rawClass = raw.getOrPut(name) { RawClass() }
            for (i in 0 until rows.length()) {
                val stored = rows.getJSONObject(i)
                val row = LinkedHashMap<String, Any?>()
                for (field in stored.keys()) {
                    row[field] = if (stored.isNull(field)) null else stored.get(field)
                    if (!rawClass.fields.containsKey(field)) rawClass.fields[field] = null
                }
                rawClass.rows.add(row)
            }
        }
        return json.optLong("schemaVersion", config.schemaVersion)
    }

    private fun toText(): String {
        val schema = LinkedHashMap<String, Map<String, RealmFieldType?>>()
        val rows = LinkedHashMap<String, List<Map<String, Any?>>>()
        for ((name, objects) in tables) {
            val cls = tableClasses.getValue(name)
            schema[name] = Models.fields(cls).associate { it.name to Models.fieldType(it.type) }
            rows[name] = objects.map { Models.toRow(it) }
        }
        for ((name, rawClass) in raw) {
            schema[name] = rawClass.fields
            rows[name] = rawClass.rows
        }
        val out = StringBuilder("{\n\"schemaVersion\": ").append(version).append(",\n\"schema\": {")
        var first = true
        for ((name, fields) in schema) {
            out.append(if (first) "\n " else ",\n ").append(JSONObject.quote(name)).append(": ")
            out.append(JSONObject().apply { fields.forEach { (field, type) -> put(field, type?.name ?: JSONObject.NULL) } })
            first = false
        }
        out.append("\n},\n\"classes\": {")
        first = true
        for ((name, objects) in rows) {
            out.append(if (first) "\n " else ",\n ").append(JSONObject.quote(name)).append(": [")
            objects.forEachIndexed { i, row -> out.append(if (i == 0) "\n  " else ",\n  ").append(jsonRow(row)) }
            out.append(if (objects.isEmpty()) "]" else "\n ]")
            first = false
        }
        return out.append("\n}\n}\n").toString()
    }

    private fun jsonRow(row: Map<String, Any?>): JSONObject {
        val json = JSONObject()
        for ((field, value) in row) {
            json.put(field, when {
                value == null -> JSONObject.NULL
                value is Date -> value.time
                (value is Double || value is Float) && !(value as Number).toDouble().isFinite() -> value.toString()
                else -> value
            })
        }
        return json
    }
}

/** Reflection over the model classes. */
internal object Models {
    private val fieldCache = ConcurrentHashMap<Class<*>, List<Field>>()

    /** The stored fields: declared fields of the class and its superclasses below RealmObject. */
    fun fields(cls: Class<*>): List<Field> = fieldCache.getOrPut(cls) {
        generateSequence(cls) { it.superclass }
            .takeWhile { it != RealmObject::class.java && it != Any::class.java }
            .toList().asReversed()
            .flatMap { it.declaredFields.asList() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach {
                try {
                    fieldType(it.type)
                } catch (e: IllegalArgumentException) {
                    throw IllegalArgumentException("${cls.simpleName}.${it.name}: ${e.message}")
                }
                it.isAccessible = true
            }
    }

    fun field(cls: Class<*>, name: String): Field =
        fields(cls).firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("${cls.simpleName} has no field '$name'")

    fun primaryKey(cls: Class<*>): Field? = fields(cls).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

    fun fieldType(type: Class<*>): RealmFieldType = when (type) {
        Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Short::class.javaPrimitiveType, Short::class.javaObjectType,
        Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> RealmFieldType.INTEGER
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> RealmFieldType.BOOLEAN
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> RealmFieldType.FLOAT
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> RealmFieldType.DOUBLE
        String::class.java -> RealmFieldType.STRING
        Date::class.java -> RealmFieldType.DATE
        else -> throw IllegalArgumentException("type ${type.name} can't be stored")
    }

    fun <E : Any> newInstance(cls: Class<E>): E =
        try {
            cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        } catch (e: NoSuchMethodException) {
            throw IllegalArgumentException("${cls.name} needs a constructor without arguments", e)
        }

    /** A detached copy (a stored Date is copied too). */
    fun <E : RealmObject> copy(source: E): E = newInstance(source.javaClass).also { assign(it, source) }

    fun assign(target: RealmObject, source: RealmObject) {
        for (field in fields(source.javaClass)) {
            val value = field.get(source)
            field.set(target, if (value is Date) Date(value.time) else value)
        }
    }

    fun toRow(obj: RealmObject): Map<String, Any?> =
        fields(obj.javaClass).associateTo(LinkedHashMap()) { it.name to it.get(obj) }

    fun <E : RealmObject> fromRow(cls: Class<E>, row: Map<String, Any?>): E {
        val obj = newInstance(cls)
        for (field in fields(cls)) {
            if (!row.containsKey(field.name)) continue
            val value = row[field.name]
            if (value == null) {
                if (!field.type.isPrimitive) field.set(obj, null)
                continue
            }
            field.set(obj, when (field.type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> integer(value).toInt()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> integer(value)
                Short::class.javaPrimitiveType, Short::class.javaObjectType -> integer(value).toShort()
                Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> integer(value).toByte()
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> decimal(value).toFloat()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> decimal(value)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value as? Boolean ?: value.toString().toBoolean()
                Date::class.java -> Date(integer(value))
                else -> value as? String ?: value.toString()
            })
        }
        return obj
    }

    private fun integer(value: Any): Long = if (value is Number) value.toLong() else value.toString().toLong()

    private fun decimal(value: Any): Double = if (value is Number) value.toDouble() else value.toString().toDouble()
}
