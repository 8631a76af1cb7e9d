/*
 * Sets up JSON editing support: a language id, media types, an editor color scheme, typing
 * assists, a token highlighter and node aspects for comments, braces, folding, string values and
 * presentation. The highlighter maps each token type to a scheme key, and gives object keys their
 * own hoverable color. The two JSON-specific Enter assists both go through enterRightAfter. It
 * acts only when the caret sits exactly at the end of a comma or colon leaf, and turns an indent
 * computed with JsonIndenter into a run of spaces.
 */
package fleet.language.json

import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.ast.CommentNodeAspect
import fleet.com.intellij.json.JsonElementTypes
import fleet.com.intellij.json.JsonParserDefinition
import fleet.com.intellij.psi.StringEscapesTokenTypes
import fleet.com.jetbrains.lang.syntax.ElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.editor.typing.assists
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.BaseStringValueNodeAspect
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.Commenter
import fleet.frontend.lang.CommentNodeType
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.ValueNodeAspect
import fleet.frontend.lang.typingAssist.autoCloseBrace
import fleet.frontend.lang.typingAssist.autoCloseQuote
import fleet.frontend.lang.typingAssist.backspaceBrace
import fleet.frontend.lang.typingAssist.backspaceBraceInToken
import fleet.frontend.lang.typingAssist.backspaceDeindent
import fleet.frontend.lang.typingAssist.backspaceQuote
import fleet.frontend.lang.typingAssist.backspaceSmart
import fleet.frontend.lang.typingAssist.backspaceSpace
import fleet.frontend.lang.typingAssist.embraceBrace
import fleet.frontend.lang.typingAssist.embraceQuotes
import fleet.frontend.lang.typingAssist.enterInBrace
import fleet.frontend.lang.typingAssist.enterIndentAware
import fleet.frontend.lang.typingAssist.enterInMultilineClikeComment
import fleet.frontend.lang.typingAssist.enterInSingleLineClikeComment
import fleet.language.json.formatter.JsonIndenter
import fleet.language.json.parser.isJsonObjectKey
import noria.model.EditorSchemeGenerator
import noria.model.components.editor.HoverableKind
import noria.model.components.editor.TextAttributesKey

/**
 * Its name also names the editor scheme generator below.
 */
val jsonId: LanguageId = LanguageId("Json")
internal val JsonMediaType = MediaType("text", "json")

/**
 * JSON5 gets a media type of its own, separate from plain JSON.
 */
internal val Json5MediaType = MediaType("application", "json5")

/**
 * Adds a key used only for object property names; the string, boolean, number, comment, escape and
 * invalid keys used by the highlighter come from the EditorSchemeGenerator base.
 */
private val jsonEditorScheme = object : EditorSchemeGenerator(jsonId.name) {
  val key = createKey("key.json", 20)
}

/**
 * Combines shared assists, configured with JSON's brace pairs, quote styles and comment tokens,
 * with the two JSON-specific Enter assists defined at the end of this file.
 */
val jsonTypingAssists: TypingAssistsBuilder = assists {
  autoCloseBrace("{([", "])}")
  embraceBrace("{([")
  enterInBrace(JsonElementTypes.L_CURLY, JsonElementTypes.R_CURLY)
  enterInBrace(JsonElementTypes.L_BRACKET, JsonElementTypes.R_BRACKET)
  autoCloseQuote()
  embraceQuotes()
  enterInSingleLineClikeComment(JsonElementTypes.LINE_COMMENT)
  enterInMultilineClikeComment(JsonElementTypes.BLOCK_COMMENT)
  // reading these properties registers the assists on the builder
  jsonEnterAfterComma
  jsonEnterValue
  enterIndentAware
  backspaceQuote()
  // Lists the comment and quoted-string token types that backspaceBraceInToken handles.
  backspaceBraceInToken(JsonElementTypes.LINE_COMMENT, JsonElementTypes.BLOCK_COMMENT, JsonElementTypes.DOUBLE_QUOTED_STRING, JsonElementTypes.SINGLE_QUOTED_STRING)
  backspaceBrace
  backspaceSmart
  backspaceSpace
  backspaceDeindent
}

/**
 * Returns null for any type not listed, so that node gets no JSON color.
 */
internal fun jsonNodeHighlighter(node: SyntaxNode): TextAttributesKey? =
  when (node.type) {
    // Only strings that isJsonObjectKey accepts get the key color, copied with the HyperLink hover
    // kind; all other strings use the plain string color.
    JsonElementTypes.STRING_LITERAL -> if (isJsonObjectKey(node)) jsonEditorScheme.key.copy(kind = HoverableKind.HyperLink) else jsonEditorScheme.string
    JsonElementTypes.BOOLEAN_LITERAL -> jsonEditorScheme.boolean
    // null is shown in the same color as true and false.
    JsonElementTypes.NULL_LITERAL -> jsonEditorScheme.boolean
    JsonElementTypes.NUMBER_LITERAL -> jsonEditorScheme.number
    JsonElementTypes.LINE_COMMENT -> jsonEditorScheme.comment
    JsonElementTypes.BLOCK_COMMENT -> jsonEditorScheme.comment
    // Escape tokens inside strings: valid escapes get the escape color, while both
    // invalid-character and invalid-unicode escapes get the invalid color.
    StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN -> jsonEditorScheme.stringEscape
    StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN -> jsonEditorScheme.invalid
    StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN -> jsonEditorScheme.invalid
    else -> null
  }

fun AspectsRegistrar.jsonNodeAspects() {
  // Every commentary token type from the parser definition is marked as a comment node, so both
  // line and block comments are covered.
  for (type in JsonParserDefinition.JSON_COMMENTARIES.types) {
    register(NodeAspectKey(CommentNodeAspect, type)) { CommentNodeType }
  }
  // Each brace aspect records its partner token and direction, as set in the LBrace to RBracket
  // values below.
  register(NodeAspectKey(BraceNodeAspect.Id, JsonElementTypes.L_CURLY)) { LBrace }
  register(NodeAspectKey(BraceNodeAspect.Id, JsonElementTypes.R_CURLY)) { RBrace }
  register(NodeAspectKey(BraceNodeAspect.Id, JsonElementTypes.L_BRACKET)) { LBracket }
  register(NodeAspectKey(BraceNodeAspect.Id, JsonElementTypes.R_BRACKET)) { RBracket }
  // Objects and arrays fold between their own delimiters, and allowSingleLine lets them fold even
  // when they fit on one line.
  register(NodeAspectKey(FoldableNodeAspect.Id, JsonElementTypes.OBJECT)) { BaseBraceBlock(JsonElementTypes.L_CURLY, JsonElementTypes.R_CURLY, allowSingleLine = true) }
  register(NodeAspectKey(FoldableNodeAspect.Id, JsonElementTypes.ARRAY)) { BaseBraceBlock(JsonElementTypes.L_BRACKET, JsonElementTypes.R_BRACKET, allowSingleLine = true) }
  // Double- and single-quoted strings share the same value aspect.
  register(NodeAspectKey(ValueNodeAspect, JsonElementTypes.DOUBLE_QUOTED_STRING)) { BaseStringValueNodeAspect }
  register(NodeAspectKey(ValueNodeAspect, JsonElementTypes.SINGLE_QUOTED_STRING)) { BaseStringValueNodeAspect }
  register(NodeAspectKey(PresentableNodeAspect.Id, JsonElementTypes.PROPERTY)) { JsonProperty }
  register(NodeAspectKey(PresentableNodeAspect.Id, JsonElementTypes.OBJECT)) { JsonObject }
  register(NodeAspectKey(PresentableNodeAspect.Id, JsonElementTypes.ARRAY)) { JsonArray }
}

class JsonCommenter : Commenter("//", "/*", "*/")

/**
 * Each value stores the token on the other side: LBrace points at R_CURLY with opening = true, and
 * RBrace points back at L_CURLY with opening = false.
 */
internal val LBrace = BraceNodeAspect(JsonElementTypes.R_CURLY, opening = true)
internal val RBrace = BraceNodeAspect(JsonElementTypes.L_CURLY, opening = false)
internal val LBracket = BraceNodeAspect(JsonElementTypes.R_BRACKET, opening = true)
internal val RBracket = BraceNodeAspect(JsonElementTypes.L_BRACKET, opening = false)

/** Enter right after a comma: the new line is indented like the element before it. */
val TypingAssistsBuilder.jsonEnterAfterComma: Unit
  get() = enterRightAfter(JsonElementTypes.COMMA) { comma ->
    comma.siblings(forward = false).firstOrNull { it.type !in JsonParserDefinition.JSON_COMMENTARIES.types }?.let(JsonIndenter::indent)
  }

/** Enter right after a property's colon: the new line is one level deeper than the key. */
val TypingAssistsBuilder.jsonEnterValue: Unit
  get() = enterRightAfter(JsonElementTypes.COLON) { colon -> colon.parent()?.takeIf { it.type == JsonElementTypes.PROPERTY }?.let { JsonIndenter.indent(it) + 2 } }

/**
 * Looks up the leaf at the caret and continues only if it has the given type and ends exactly at
 * the caret. The indentation function then gives a column count, which is turned into that many
 * spaces. For example, a property whose key JsonIndenter indents by 2 gives 4 after its colon, so
 * the result is "    ". If there is no leaf, the type or end offset does not match, or the
 * function returns null, the result is null.
 */
private fun TypingAssistsBuilder.enterRightAfter(type: ElementType, indentation: (SyntaxNode) -> Int?) = enter { root, offset ->
  root.leafByOffset(offset)?.takeIf { it.type == type && it.endOffset == offset }?.let(indentation)?.let(" "::repeat)
}
