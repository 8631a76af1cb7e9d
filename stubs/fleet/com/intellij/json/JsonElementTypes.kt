// Stand-in for the host editor's API.
package fleet.com.intellij.json

import fleet.com.jetbrains.lang.syntax.ElementType

object JsonElementTypes {
  val OBJECT = ElementType("OBJECT")
  val ARRAY = ElementType("ARRAY")
  val PROPERTY = ElementType("PROPERTY")
  val STRING_LITERAL = ElementType("STRING_LITERAL")
  val NUMBER_LITERAL = ElementType("NUMBER_LITERAL")
  val BOOLEAN_LITERAL = ElementType("BOOLEAN_LITERAL")
  val NULL_LITERAL = ElementType("NULL_LITERAL")
  val DOUBLE_QUOTED_STRING = ElementType("DOUBLE_QUOTED_STRING", true)
  val SINGLE_QUOTED_STRING = ElementType("SINGLE_QUOTED_STRING", true)
  val L_CURLY = ElementType("L_CURLY")
  val R_CURLY = ElementType("R_CURLY")
  val L_BRACKET = ElementType("L_BRACKET")
  val R_BRACKET = ElementType("R_BRACKET")
  val COMMA = ElementType("COMMA")
  val COLON = ElementType("COLON")
  val LINE_COMMENT = ElementType("LINE_COMMENT")
  val BLOCK_COMMENT = ElementType("BLOCK_COMMENT")
}

/**
 * Only keeps its types and has no membership test, unlike IntelliJ's TokenSet, which answers
 * contains.
 */
class TokenSet(vararg val types: ElementType)

object JsonParserDefinition {
  val JSON_COMMENTARIES = TokenSet(JsonElementTypes.LINE_COMMENT, JsonElementTypes.BLOCK_COMMENT)
}
