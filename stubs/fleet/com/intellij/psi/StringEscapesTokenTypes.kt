// Stand-in for the host editor's API.
package fleet.com.intellij.psi

import fleet.com.jetbrains.lang.syntax.ElementType

/**
 * Lacks IntelliJ's STRING_LITERAL_ESCAPES token set.
 */
object StringEscapesTokenTypes {
  val VALID_STRING_ESCAPE_TOKEN = ElementType("VALID_STRING_ESCAPE_TOKEN")
  val INVALID_CHARACTER_ESCAPE_TOKEN = ElementType("INVALID_CHARACTER_ESCAPE_TOKEN")
  val INVALID_UNICODE_ESCAPE_TOKEN = ElementType("INVALID_UNICODE_ESCAPE_TOKEN")
}
