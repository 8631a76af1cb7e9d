// Stand-in for the host editor's API.
package noria.model.components.editor

enum class HoverableKind { HyperLink }

data class TextAttributesKey(val name: String, val kind: HoverableKind? = null)
