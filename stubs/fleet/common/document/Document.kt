// Stand-in for the host editor's API.
package fleet.common.document

import fleet.com.jetbrains.lang.syntax.SyntaxNode

data class FileAddress(val path: String)

class Document(val address: FileAddress?, val tree: SyntaxNode?)

class EditorEntity(val document: Document)

class LocalAnchor(val offset: Long)

class SourcePosition(val document: Document, val offset: Long)

fun Document.getLocationFileAddress() = address
