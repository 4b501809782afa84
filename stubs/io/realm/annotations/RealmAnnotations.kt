// A small stand-in for Realm's Java API (io.realm), which can't run here: its native core only
// loads on Android devices and its annotation processor and bytecode transformer need the Android
// Gradle plugin. This stand-in keeps each configuration as a plain JSON file (see RealmStore.kt)
// and has only the members the app calls.
//
// The model annotations. They are read by reflection at run time, so they are kept at run time.
package io.realm.annotations

import kotlin.reflect.KClass

/** Marks a model class. Informational only: any RealmObject subclass can be stored. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RealmClass

/** The field copyToRealmOrUpdate matches on; copyToRealm refuses a second object with the same value. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey

/** Put on a class passed to RealmConfiguration.Builder.modules: the model classes a file holds. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RealmModule(val classes: Array<KClass<*>> = [])
