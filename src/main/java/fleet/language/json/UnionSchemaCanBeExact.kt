package fleet.language.json

import fleet.schema.common.Schema
import fleet.schema.common.TypedObjectSchema
import fleet.schema.common.UnionSchema

/**
 * The cast sits inside the lambda, so a schema that is not a TypedObjectSchema fails only when
 * that lambda runs.
 */
internal fun unionSchemaCanBeExact(schema: Schema): UnionSchema.Context.() -> Unit = {
  // a string value can only match exactly the type key of the typed object schema
  canBeExact(String::class) { setOf((schema as TypedObjectSchema).typeKey) }
}
