// Stand-in for the host editor's API.
package com.jetbrains.rhizomedb

import kotlin.reflect.KProperty1

val entities = mutableListOf<Any>()

inline fun <reified E : Any, V> lookupOne(attribute: KProperty1<E, V>, value: V): E? =
  entities.filterIsInstance<E>().firstOrNull { attribute.get(it) == value }
