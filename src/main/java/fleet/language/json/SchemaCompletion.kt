/*
 * Turns a JSON syntax tree and a schema into completion events. shrink walks from a root value
 * down to the caret node, stepping into array items and property schemas, and returns the narrowed
 * schema with a context describing where the caret sits; asFlow takes that pair and emits items by
 * the schema's kind. asSelectionAt supplies the typed prefix, and each item replaces exactly that
 * many characters. asCheckable converts the same tree into maps, lists and primitives for schema
 * checking, and the snippet builders render properties and whole objects as TextMate snippets with
 * numbered tab stops.
 */
package fleet.language.json

import fleet.com.intellij.json.JsonElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.FileAddress
import fleet.language.json.parser.asJsonString
import fleet.language.json.parser.isJsonObjectKey
import fleet.language.json.parser.jsonValueTypes
import fleet.language.json.parser.stringTokenTypes
import fleet.protocol.code.completion.*
import fleet.schema.common.*
import fleet.schema.frontend.*
import fleet.util.IndentingStringBuilder
import fleet.util.UID
import kotlinx.coroutines.flow.*

class SchemaCompletionContext(val description: NodeDescription?)

/**
 * Gives the block's result, or logs message at debug level and gives null when the block yields
 * null.
 */
internal inline fun <T> ensure(message: String, block: () -> T?): T? =
  block() ?: null.also { SchemaCheckingApi.logger.debug { message } }

/** The text typed before offset in this leaf, without a string's quote. */
internal fun SyntaxNode.asSelectionAt(offset: Long): Selection {
  // The leaf's characters up to the caret: for a string leaf at 10 with the caret at 12, typed is
  // the quote and one character.
  val typed = text.take((offset - startOffset).toInt())
  val prefix = when {
    // A caret past the leaf's end, as after a space, replaces nothing; this case comes before the
    // string case, so a caret past a closed string is not enquoted.
    offset > endOffset -> ""
    // Drops the opening quote and, once the caret is past the closing one, that quote too: a fully
    // typed "ab" gives ab, with the range starting just after the opening quote.
    type in stringTokenTypes -> return Selection(typed.drop(1).removeSuffix(typed.take(1)), startOffset + 1, offset, enquoted = true)
    // Other values replace their typed text, so 12 with the caret at its end gives prefix 12 and a
    // replace length of 2.
    type in jsonValueTypes -> typed
    else -> ""
  }
  return Selection(prefix, offset - prefix.length, offset, enquoted = false)
}

internal fun SyntaxNode.asCheckable(): Checkable<SyntaxNode> = Checkable(this, when (type) {
  // A lone key is dropped because its last child is also its first; a repeated key keeps its last
  // value in toMap.
  JsonElementTypes.OBJECT -> children.mapNotNull { property ->
    val value = property.lastChild()?.takeIf { it.type in jsonValueTypes && it !== property.firstChild() }
    // A property whose key is not a string is left out.
    property.firstChild()?.asJsonString()?.let { key -> value?.let { key to it.asCheckable() } }
  }.toMap()
  JsonElementTypes.ARRAY -> children.filter { it.type in jsonValueTypes }.map { it.asCheckable() }
  JsonElementTypes.STRING_LITERAL -> asJsonString()
  // Whole numbers become Long, the rest Double: 1 gives 1, while 2.5 and 1e5 give Doubles.
  JsonElementTypes.NUMBER_LITERAL -> text.toLongOrNull() ?: text.toDouble()
  JsonElementTypes.BOOLEAN_LITERAL -> text == "true"
  else -> null
})

/** PropertyOf(object) where a key goes, a plain description at a value, null at the top level. */
internal fun SyntaxNode.describe(): NodeDescription? {
  val containerTypes = setOf(JsonElementTypes.OBJECT, JsonElementTypes.ARRAY, JsonElementTypes.PROPERTY)
  // The first node on the way up, the receiver included, whose parent is an object, array or
  // property; none means the caret is at the top level.
  val node = generateSequence(this) { it.parent() }.firstOrNull { it.parent()?.type in containerTypes } ?: return null
  val parent = node.parent()!!
  return when {
    // Directly inside an object, between or after properties, a key is what can go here.
    parent.type == JsonElementTypes.OBJECT -> PropertyOf(parent)
    // On a key, suggestions are for the object holding the property; the parser builds properties
    // only inside objects, so the grandparent exists.
    isJsonObjectKey(node) -> PropertyOf(parent.parent()!!)
    else -> NodeDescription()
  }
}

/** A property's value takes the schema of its key, an array's element the items, a union's first fitting alternative. */
internal fun Schema.shrink(root: SyntaxNode, point: SyntaxNode): Result<Pair<Schema, SchemaCompletionContext?>> = runCatching {
  // Nodes from just below root down to point, outermost first; root itself keeps the receiver
  // schema.
  val path = generateSequence(point) { it.parent() }.takeWhile { it !== root }.toList().asReversed()
  // For an element inside {"server": {"tags": [ ]}}, the property nodes keep the schema, the inner
  // object takes properties["server"], the array properties["tags"] and the element the items; a
  // step that finds nothing throws, and runCatching turns that into a failure.
  val schema = path.fold(this) { schema, node ->
    val parent = node.parent()!!
    when {
      parent.type == JsonElementTypes.ARRAY -> schema.firstFitting { (it as? ArraySchema)?.items } ?: error("No schema for array items")
      parent.type == JsonElementTypes.PROPERTY && !isJsonObjectKey(node) -> {
        // A key that is not a string gives null, which matches no property.
        val key = parent.firstChild()?.asJsonString()
        schema.firstFitting { (it as? ObjectSchema)?.properties?.get(key) } ?: error("No schema for key $key")
      }
      else -> schema
    }
  }
  schema to SchemaCompletionContext(point.describe())
}

/**
 * Only one level of union is opened: an alternative that is itself a union is passed to step as it
 * is.
 */
private fun Schema.firstFitting(step: (Schema) -> Schema?): Schema? =
  (if (this is UnionSchema) alternatives else listOf(this)).firstNotNullOfOrNull(step)

internal fun Schema.asFlow(selection: Selection, context: SchemaCompletionContext?, loc: FileAddress) = flow {
  completionsOf(this@asFlow, selection, context ?: SchemaCompletionContext(null))
}

private suspend fun FlowCollector<CompletionEvent>.completionsOf(schema: Schema, selection: Selection, context: SchemaCompletionContext) {
  // Numbers and integers suggest 0 and strings an empty string; booleans, null and arrays add
  // nothing.
  when (schema) {
    is ObjectSchema -> allAsFlowObjectProperties(context.description, schema, context, selection)
    NumberSchema -> allAsFlowNumberLiteral(selection.prefix.length)
    IntegerSchema -> allAsFlowIntegerLiteral(selection.prefix.length)
    StringSchema -> allAsFlowStringLiteral(selection.prefix.length)
    BooleanSchema -> allAsFlowBooleanNoop()
    NullSchema -> allAsFlowNullNoop()
    is ArraySchema -> allAsFlowArrayNoop()
    is UnionSchema -> schema.alternatives.forEach { alternative ->
      completionsOf(alternative, selection, context)
      // After an object alternative's own items, each String value that unionSchemaCanBeExact puts
      // into a fresh context's exact map is offered as well.
      if (alternative is TypedObjectSchema) {
        val exact = UnionSchema.Context().apply(unionSchemaCanBeExact(alternative)).exact[String::class]?.invoke().orEmpty()
        // Quotes are added only when the caret is not already inside a string.
        exact.forEach { emit(toCompletionItem(if (selection.enquoted) "$it" else "\"$it\"", selection, "$it")) }
      }
    }
  }
}

internal fun toCompletionItem(snippet: String, selection: Selection, presentation: String) = basicItem(snippet, presentation, selection.prefix.length)

internal object ExampleOf {
  fun numberLiteral(prefixLength: Int) = basicItem("0", "0", prefixLength)

  fun stringLiteral(prefixLength: Int) = basicItem("\"\"", "\"\"", prefixLength)
}

/**
 * Every item gets a new random UID and a single lookup.
 */
private fun basicItem(lookup: String, displayName: String, replaceableLookupLength: Int) =
  CompletionItem.Basic(uid = UID.random(), lookups = setOf(lookup), displayName = displayName, replaceableLookupLength = replaceableLookupLength)

/**
 * For the key lang this gives "lang": ${1}.
 */
internal fun toTextMateSnippet(property: Map.Entry<String, Schema>, context: SchemaCompletionContext): String = "\"${property.key}\": \${1}"

/** Under a key the object is written on the key's line. */
internal fun toTextMateSnippet(schema: ObjectSchema, renderedInDotNotation: Boolean, context: SchemaCompletionContext): String {
  // Tab stops are numbered from 1 in property order.
  val vars = schema.properties.keys.mapIndexed { index, key -> VariableInformation(key, index + 1) }
  val snippet = IndentingStringBuilder().build(toTextMateSnippetBlock(schema, context, vars, skipTabStopFor = emptyArray()))
  // Dot notation trims each line and joins them with spaces, so a one-key object becomes a single
  // line such as { "side": ${1} }.
  return if (renderedInDotNotation) snippet.lines().joinToString(" ") { it.trim() } else snippet
}

internal fun IndentingStringBuilder.Context.toTextMateSnippet(
  schema: ObjectSchema,
  context: SchemaCompletionContext,
  vars: List<VariableInformation>,
  skipTabStopFor: Array<out String>,
  normalCompletionEnd: String,
) {
  line("{")
  indent {
    schema.properties.keys.forEachIndexed { index, key ->
      val value = vars.firstOrNull { it.name == key && key !in skipTabStopFor }?.let { "\${${it.index}}" } ?: "null"
      // Every property line except the last gets a trailing comma.
      line("\"$key\": $value" + if (index < schema.properties.size - 1) "," else "")
    }
  }
  // normalCompletionEnd follows the closing brace on the same line.
  line("}$normalCompletionEnd")
}
