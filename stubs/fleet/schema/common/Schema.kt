// Stand-in for the host editor's API.
package fleet.schema.common

import fleet.common.document.FileAddress
import kotlin.reflect.KClass

interface Schema

open class ObjectSchema(val properties: Map<String, Schema>) : Schema

class TypedObjectSchema(val typeKey: String, properties: Map<String, Schema>) : ObjectSchema(properties)

class ArraySchema(val items: Schema) : Schema

object StringSchema : Schema

object NumberSchema : Schema

object IntegerSchema : Schema

object BooleanSchema : Schema

object NullSchema : Schema

class UnionSchema(val alternatives: List<Schema>) : Schema {
  class Context {
    val exact = mutableMapOf<KClass<*>, () -> Set<Any>>()

    fun <T : Any> canBeExact(type: KClass<T>, values: () -> Set<T>) {
      exact[type] = values
    }
  }
}

/** value: a literal's value, or an object's Map or an array's List of Checkables. */
class Checkable<T>(val origin: T, val value: Any?) {
  override fun toString() = if (value is String) "\"$value\"" else "$value"
}

fun interface DynamicSchemaProvider {
  fun values(contexts: List<String>?): List<String>?
}

class DynamicSchemaProviderHolder(val key: String, val provider: DynamicSchemaProvider)

val registeredSchemas = mutableMapOf<FileAddress, Schema>()

fun FileAddress.schemaFor() = registeredSchemas[this]
