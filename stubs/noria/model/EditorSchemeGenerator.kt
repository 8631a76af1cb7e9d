// Stand-in for the host editor's API.
package noria.model

import noria.model.components.editor.TextAttributesKey

data class ThemeKey<T>(val name: String)

open class EditorSchemeGenerator(val language: String) {
  val string = TextAttributesKey("string")
  val boolean = TextAttributesKey("boolean")
  val number = TextAttributesKey("number")
  val comment = TextAttributesKey("comment")
  val stringEscape = TextAttributesKey("stringEscape")
  val invalid = TextAttributesKey("invalid")

  fun createKey(name: String, priority: Int) = TextAttributesKey(name)
}
