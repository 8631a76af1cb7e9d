/*
 * Emits completion items for an object schema. A PropertyOf node gets one snippet per schema
 * property its parent object still lacks, each labelled by its key. Any other node gets a single
 * snippet for the whole object, labelled "object". Both branches cast to ObjectSchema, so any
 * other schema kind throws ClassCastException.
 */
package fleet.language.json

import fleet.language.json.parser.jsonObjectKeys
import fleet.protocol.code.completion.CompletionEvent
import fleet.schema.common.ObjectSchema
import fleet.schema.common.Schema
import fleet.schema.frontend.NodeDescription
import fleet.schema.frontend.PropertyOf
import fleet.schema.frontend.Selection
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<CompletionEvent>.allAsFlowObjectProperties(
  description: NodeDescription?,
  schema: Schema,
  context: SchemaCompletionContext,
  selection: Selection,
) {
  // Example: with schema properties a, b and c and a parent holding a, the items are b and c. A
  // parent holding all three yields none.
  if (description is PropertyOf) {
    // only suggest properties that are not yet present in the parent object
    (schema as ObjectSchema).properties
      .filter { property -> property.key !in description.parent.jsonObjectKeys() }
      .forEach { property ->
        emit(
          toCompletionItem(
            snippet = toTextMateSnippet(property, context),
            selection = selection,
            presentation = property.key
          ))
      }
  }
  else {
    // renderedInDotNotation is true only for a non-null description that is not a PropertyOf.
    emit(
      toCompletionItem(
        snippet = toTextMateSnippet(
          schema as ObjectSchema,
          renderedInDotNotation = description != null,
          context = context
        ),
        selection = selection,
        presentation = "object"
      ))
  }
}
