// Stand-in for the host editor's API.
package fleet.com.jetbrains.lang.syntax

/** leafWithChildren: a leaf that holds nodes, like the escapes of a string. */
class ElementType(val name: String, val leafWithChildren: Boolean = false) {
  override fun toString() = name
}

class SyntaxNode(val type: ElementType, val startOffset: Long, val text: String, val children: List<SyntaxNode> = emptyList()) {
  private var parent: SyntaxNode? = null
  val endOffset get() = startOffset + text.length

  init {
    children.forEach { it.parent = this }
  }

  fun parent() = parent

  fun firstChild() = children.firstOrNull()

  fun lastChild() = children.lastOrNull()
}

fun SyntaxNode.findFirstChild(predicate: (SyntaxNode) -> Boolean) = children.firstOrNull(predicate)

fun SyntaxNode.siblings(forward: Boolean = true): Sequence<SyntaxNode> {
  val all = parent()?.children.orEmpty()
  val index = all.indexOf(this)
  return (if (forward) all.drop(index + 1) else all.take(index).asReversed()).asSequence()
}

fun SyntaxNode.tokens(): Sequence<SyntaxNode> =
  if (children.isEmpty() || type.leafWithChildren) sequenceOf(this) else children.asSequence().flatMap { it.tokens() }

/** The last leaf that starts before offset. */
fun SyntaxNode.leafByOffset(offset: Long) = tokens().lastOrNull { it.startOffset < offset }
