package fleet.language.json.formatter

import fleet.com.intellij.json.JsonElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.LangPeculiarities
import fleet.frontend.lang.LineBreakerAndSpacer

private val containers = setOf(JsonElementTypes.OBJECT, JsonElementTypes.ARRAY)
private val openingBraces = setOf(JsonElementTypes.L_CURLY, JsonElementTypes.L_BRACKET)
private val closingBraces = setOf(JsonElementTypes.R_CURLY, JsonElementTypes.R_BRACKET)

/** One property or element a line; a line comment stays where it stands. */
object JsonLineBreakerAndSpacer : LineBreakerAndSpacer {
  // The first matching rule wins, so a comment after a comma keeps its place instead of moving to
  // a line of its own.
  override fun spacing(left: SyntaxNode, right: SyntaxNode): String? = when {
    right.type == JsonElementTypes.LINE_COMMENT -> null
    left.type == JsonElementTypes.LINE_COMMENT -> "\n"
    right.type == JsonElementTypes.COMMA || right.type == JsonElementTypes.COLON -> ""
    left.type == JsonElementTypes.COLON -> " "
    // An empty {} or [] stays closed up.
    left.type in openingBraces && right.type in closingBraces -> ""
    left.type in openingBraces || right.type in closingBraces -> "\n"
    // Only commas that separate the elements of an object or array break the line.
    left.type == JsonElementTypes.COMMA && left.parent()?.type in containers -> "\n"
    else -> null
  }
}

/** Children of an object or array sit 2 spaces in, their braces at the parent's level. */
object JsonIndenter : Indenter {
  /**
   * Counts each step up where the parent is an object or array and the child is not a brace: a key
   * in {"a": 1} gets 2, and the inner } of {"b": {}} also gets 2.
   */
  override fun indent(node: SyntaxNode): Int =
    2 * generateSequence(node) { it.parent() }.zipWithNext().count { (child, parent) ->
      parent.type in containers && child.type !in openingBraces && child.type !in closingBraces
    }
}

object JsonLangPeculiarities : LangPeculiarities("\"'")
