// A small stand-in for Realm's Java API (io.realm), which can't run here: its native core only
// loads on Android devices and its annotation processor and bytecode transformer need the Android
// Gradle plugin. This stand-in keeps each configuration as a plain JSON file (see RealmStore.kt)
// and has only the members the app calls.
//
// A configuration names one file: <filesDir given to Realm.init>/<name>.
package io.realm

import io.realm.annotations.RealmModule
import java.io.File

class RealmConfiguration private constructor(
    /** The file's name, as given to Builder.name. */
    val realmFileName: String,
    private val directory: File,
    internal val schemaVersion: Long,
    internal val migration: RealmMigration?,
    /** The model classes listed by the modules; empty when no module was given (then any class). */
    internal val modelClasses: List<Class<out RealmObject>>
) {
    /** Absolute path of the file. Building a configuration or asking its path creates no file. */
    fun getPath(): String = File(directory, realmFileName).absolutePath

    class Builder {
        private val directory: File = Realm.filesDir()
        private var name = "default.realm"
        private var version = 0L
        private var migration: RealmMigration? = null
        private val classes = LinkedHashSet<Class<out RealmObject>>()

        fun name(filename: String): Builder = apply { name = filename }

        fun schemaVersion(schemaVersion: Long): Builder = apply {
            require(schemaVersion >= 0) { "Realm schema version numbers must be 0 or higher: $schemaVersion" }
            version = schemaVersion
        }

        fun migration(migration: RealmMigration): Builder = apply { this.migration = migration }

        /** Each module is an instance of a class annotated with @RealmModule(classes = [...]). */
        fun modules(baseModule: Any, vararg additionalModules: Any): Builder = apply {
            for (module in listOf(baseModule, *additionalModules)) {
                val annotation = module.javaClass.getAnnotation(RealmModule::class.java)
                    ?: throw IllegalArgumentException("${module.javaClass.name} is not annotated with @RealmModule")
                for (kClass in annotation.classes) {
                    val cls = kClass.java
                    require(RealmObject::class.java.isAssignableFrom(cls)) { "${cls.name} does not extend RealmObject" }
                    @Suppress("UNCHECKED_CAST")
                    classes.add(cls as Class<out RealmObject>)
                }
            }
        }

        fun build(): RealmConfiguration = RealmConfiguration(name, directory, version, migration, classes.toList())
    }
}
