/*
 * Supplies presentation aspects for JSON nodes. A property is labelled by the text of its first
 * child, and its icon comes from the type of its last child. Objects and arrays use a fixed label
 * and icon. Every aspect reports that it can hold presentable children, so nested properties can
 * be shown beneath their parents.
 */
package fleet.language.json

import fleet.com.intellij.json.JsonElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.PresentableNodeAspect
import noria.model.ThemeKey

internal object JsonProperty : PresentableNodeAspect {
  /**
   * Returns null when the node has no children.
   */
  override fun id(node: SyntaxNode): SyntaxNode? {
    return node.firstChild()
  }

  override fun presentation(node: SyntaxNode): String {
    return id(node)?.text.toString()
  }

  override fun icon(node: SyntaxNode): ThemeKey<String> {
    // The last child's type picks the icon: for "a": {} it is OBJECT and gives the object icon, an
    // ARRAY gives the array icon, and any other type or a missing child gives the property icon.
    return when (node.lastChild()?.type) {
      JsonElementTypes.OBJECT -> IconKeys.Nodes.`object`
      JsonElementTypes.ARRAY -> IconKeys.Nodes.array
      else -> IconKeys.Nodes.property
    }
  }

  override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true
}

internal class JsonValuePresentation(private val kind: String, private val icon: ThemeKey<String>) : PresentableNodeAspect {
  /**
   * Value nodes are identified by themselves, since they have no key child.
   */
  override fun id(node: SyntaxNode) = node

  override fun presentation(node: SyntaxNode) = kind

  override fun icon(node: SyntaxNode) = icon

  override fun canContainsPresentableChildren(node: SyntaxNode) = true
}

/**
 * Shared instances, one per container kind, each pairing a fixed label with its icon.
 */
internal val JsonObject = JsonValuePresentation("object", IconKeys.Nodes.`object`)

internal val JsonArray = JsonValuePresentation("array", IconKeys.Nodes.array)
