// Stand-in for the host editor's API.
package fleet.schema.frontend

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.kernel.plugins.ContributionScope
import fleet.schema.common.Checkable
import fleet.schema.common.Schema

interface CheckableBridge {
  fun asCheckable(node: SyntaxNode): Checkable<SyntaxNode>

  fun singleOrNull(root: SyntaxNode): SyntaxNode?

  fun selectRootAt(node: SyntaxNode, offset: Long): Result<SyntaxNode?>

  fun shrink(schema: Schema, root: SyntaxNode, point: SyntaxNode): Result<Pair<Schema, Any?>>

  fun describe(point: SyntaxNode): NodeDescription?

  fun asString(node: SyntaxNode): String?
}

fun ContributionScope.schemaLanguageBridge(language: LanguageId, bridge: CheckableBridge) = add("schemaLanguageBridge", language, bridge)

open class NodeDescription

class PropertyOf(val parent: SyntaxNode) : NodeDescription()

class Selection(val prefix: String, val startOffset: Long, val endOffset: Long, val enquoted: Boolean)

object SchemaCheckingApi {
  object logger {
    fun debug(message: () -> Any?) = System.err.println(message())
  }
}
