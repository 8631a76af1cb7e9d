/*
 * Produces JSON completion items from the schema bound to the document's file location.
 * collectCompletionItems finds the schema, the AST root and the tree at the caret. With no tree,
 * it offers the whole root schema. Otherwise it finds the leaf at the caret and first asks a
 * dynamic provider registered for the enclosing property's key. Only when no provider or value
 * list applies does it shrink the root schema to the caret position. The private helpers walk the
 * syntax tree to read the property key and the bracketed context list.
 */
package fleet.language.json

import com.jetbrains.rhizomedb.lookupOne
import fleet.api.codeinsight.StandardProtocolIcons
import fleet.com.intellij.json.JsonElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.common.document.SourcePosition
import fleet.common.document.getLocationFileAddress
import fleet.frontend.code.completion.LocalCompletionContributor
import fleet.frontend.lang.astAtOffset
import fleet.language.json.parser.selectRootAt
import fleet.protocol.code.completion.CompletionEvent
import fleet.protocol.code.completion.CompletionItem
import fleet.protocol.code.completion.LocalCompletionResponse
import fleet.schema.common.DynamicSchemaProviderHolder
import fleet.schema.common.schemaFor
import fleet.schema.frontend.SchemaCheckingApi
import fleet.schema.frontend.Selection
import fleet.util.UID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

object SchemaBasedCompletionProvider : LocalCompletionContributor {

  override suspend fun collectCompletionItems(
    editor: EditorEntity,
    initialOffsetAnchor: LocalAnchor,
    smart: Boolean,
    autoPopup: Boolean,
  ): LocalCompletionResponse? {
    val initialOffset = initialOffsetAnchor.offset
    val loc = editor.document.getLocationFileAddress() ?: return null
    val rootSchema = loc.schemaFor() ?: return null

    // Lazy, so the empty response is built only when an early exit needs it, and every such exit
    // returns the same instance with the same UID.
    val emptyCompletion by lazy { LocalCompletionResponse(UID.random(), SourcePosition(editor.document, initialOffset), emptyFlow()) }

    val root = ensure("No AST root found!") {
      val ast = editor.document.astAtOffset(initialOffset) ?: return@ensure null
      ast.getActualAst()?.root()
    } ?: return emptyCompletion
    // A failed root selection yields the empty response instead of throwing. A successful null
    // result is handled below.
    val tree = root.selectRootAt(initialOffset).onFailure {
      return emptyCompletion
    }.getOrThrow()
    // With no tree at the caret, the whole root schema is offered, using an empty, unquoted
    // selection collapsed at the caret.
    if (tree == null) {
      return LocalCompletionResponse(UID.random(),
                                     SourcePosition(editor.document, initialOffset),
                                     rootSchema.asFlow(Selection("", initialOffset, initialOffset, false), null, loc))
    }

    val node = ensure("Can't locate the node at point") { tree.leafByOffset(initialOffset) } ?: return emptyCompletion
    val selection = node.asSelectionAt(initialOffset)
    // Dynamic provider values take precedence. A null result from dynamicSchemaItems falls through
    // to schema shrinking.
    val items = dynamicSchemaItems(selection, node) ?: run {
      // If shrinking fails, the message is logged at debug level and an empty flow is used, so the
      // response still arrives with no items.
      val (schema, textContext) = rootSchema.shrink(tree, node).getOrElse { throwable ->
        SchemaCheckingApi.logger.debug { throwable.message }
        return@run flow {}
      } // magic point: shrinking schema to the place within we want to produce a completion

      schema.asFlow(selection, textContext, loc)
    }

    // The position is the selection's end offset, which can differ from the initial caret offset.
    return LocalCompletionResponse(UID.random(), SourcePosition(editor.document, selection.endOffset), items)
  }

  // Offers the values of a dynamic schema provider registered for the key of the enclosing property
  private fun dynamicSchemaItems(selection: Selection, point: SyntaxNode): Flow<CompletionEvent>? {
    val node = point.parent()
    val propertyNode = point.suitableProperty()
    val key = propertyNode?.keyOfProperty()
    val provider = key?.let { key ->
      val normalizedKey = key.filter { it != '\"' && it != '\'' }
      lookupOne(DynamicSchemaProviderHolder::key, normalizedKey)?.provider
    } ?: return null

    val contexts = node?.contexts()
    // A provider that returns null values also falls back to the schema path.
    val candidates = provider.values(contexts) ?: return null
    return candidates.asFlow().map {
      // Values are double-quoted unless the caret is already inside quotes, so json becomes
      // "json". replaceableLookupLength makes the typed prefix get replaced.
      val text = if (selection.enquoted) it else "\"" + it + '\"'
      CompletionItem.Basic(
        uid = UID.random(),
        lookups = setOf(text),
        completionId = null,
        displayName = text,
        detail = null,
        tailInfo = "Formatter",
        icon = StandardProtocolIcons.type,
        showInAllTabs = true,
        forkSuffixes = emptySet(),
        replaceableLookupLength = selection.prefix.length,
        applicableOffsetsDelta = 0,
        matchingRating = 0,
        otherProps = emptyList(),
      )
    }
  }

  /**
   * Reads PROPERTY > STRING_LITERAL > quoted token, so the returned text still contains its
   * quotes.
   */
  private fun SyntaxNode.keyOfProperty(): String? =
    firstChild()?.takeIf { it.type == JsonElementTypes.STRING_LITERAL }
      ?.firstChild()?.takeIf { it.type == JsonElementTypes.DOUBLE_QUOTED_STRING || it.type == JsonElementTypes.SINGLE_QUOTED_STRING }
      ?.text?.toString()

  /**
   * Earlier siblings are searched first. Otherwise the parent, lifted past one STRING_LITERAL
   * level, is used if it is a PROPERTY.
   */
  private fun SyntaxNode.suitableProperty(): SyntaxNode? =
    siblings(forward = false).firstOrNull { it.type == JsonElementTypes.PROPERTY }
    ?: parent().let {
      if (it?.type == JsonElementTypes.STRING_LITERAL) it.parent()
      else it
    }?.takeIf { it.type == JsonElementTypes.PROPERTY }

  // Splits the bracketed key of the property that holds the enclosing object, e.g. "[a, b]"
  private fun SyntaxNode.contexts(): List<String>? {
    // The search includes this node itself.
    val parentOfObject = generateSequence(this) { it.parent() }.firstOrNull { it.type == JsonElementTypes.OBJECT }
      ?.parent()
    if (parentOfObject?.type != JsonElementTypes.PROPERTY) return null
    val langsRawString = parentOfObject
      .findFirstChild { it.type == JsonElementTypes.STRING_LITERAL }
      ?.findFirstChild { it.type == JsonElementTypes.DOUBLE_QUOTED_STRING }
      ?.text ?: ""
    // For example, the key "[a, b]" becomes [a, b], then a, b, then ["a", "", "b"], because the
    // space and the comma each split. A missing key gives [""].
    return langsRawString
      .filter { it != '\"' }
      .dropWhile { it == '[' }
      .dropLastWhile { it == ']' }
      .split(' ', ',')
      .takeIf { it.isNotEmpty() }
  }
}
