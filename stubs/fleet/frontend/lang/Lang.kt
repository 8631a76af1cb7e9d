// Stand-in for the host editor's API.
package fleet.frontend.lang

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.ElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.tokens
import fleet.common.document.Document
import fleet.kernel.plugins.ContributionScope
import noria.model.ThemeKey
import noria.model.components.editor.TextAttributesKey

data object CommentNodeType

object ValueNodeAspect

data object BaseStringValueNodeAspect

object FoldableNodeAspect {
  object Id
}

data class NodeAspectKey(val aspect: Any, val type: ElementType)

interface AspectsRegistrar {
  val aspects: MutableMap<NodeAspectKey, () -> Any>

  fun register(key: NodeAspectKey, aspect: () -> Any) {
    aspects[key] = aspect
  }
}

data class BraceNodeAspect(val pairedWith: ElementType, val opening: Boolean) {
  object Id
}

data class BaseBraceBlock(val opening: ElementType, val closing: ElementType, val allowSingleLine: Boolean)

interface PresentableNodeAspect {
  object Id

  fun id(node: SyntaxNode): SyntaxNode?

  fun presentation(node: SyntaxNode): String

  fun icon(node: SyntaxNode): ThemeKey<String>

  fun canContainsPresentableChildren(node: SyntaxNode): Boolean
}

open class Commenter(val lineCommentPrefix: String, val blockCommentPrefix: String, val blockCommentSuffix: String)

open class LangPeculiarities(val quotes: String)

fun interface LineBreakerAndSpacer {
  fun spacing(left: SyntaxNode, right: SyntaxNode): String?
}

fun interface Indenter {
  fun indent(node: SyntaxNode): Int
}

fun interface LocalFormatter {
  fun format(root: SyntaxNode): String

  class BoringFormatter(private val spacer: LineBreakerAndSpacer, private val indenter: Indenter) : LocalFormatter {
    override fun format(root: SyntaxNode) = buildString {
      var previous: SyntaxNode? = null
      for (leaf in root.tokens()) {
        val gap = root.text.substring(previous?.endOffset?.toInt() ?: 0, leaf.startOffset.toInt())
        val space = if (previous == null || gap.isNotBlank()) gap else spacer.spacing(previous, leaf) ?: gap
        append(if ('\n' in space) "\n".repeat(space.count { it == '\n' }) + " ".repeat(indenter.indent(leaf)) else space)
        append(leaf.text)
        previous = leaf
      }
      append(root.text.substring(previous?.endOffset?.toInt() ?: 0))
    }
  }
}

class DocumentAst(private val root: SyntaxNode) {
  fun getActualAst(): DocumentAst? = this

  fun root() = root
}

fun Document.astAtOffset(offset: Long) = tree?.let(::DocumentAst)

fun ContributionScope.parser(language: LanguageId, parser: (String) -> SyntaxNode) = add("parser", language, parser)

fun ContributionScope.nodeHighlighter(language: LanguageId, highlighter: (SyntaxNode) -> TextAttributesKey?) = add("nodeHighlighter", language, highlighter)

fun ContributionScope.frontendMarkup(language: LanguageId, markup: (SyntaxNode) -> Unit) = add("frontendMarkup", language, markup)

fun ContributionScope.commenter(language: LanguageId, commenter: Commenter) = add("commenter", language, commenter)

fun ContributionScope.localFormatter(language: LanguageId, formatter: LocalFormatter) = add("localFormatter", language, formatter)

fun ContributionScope.indenter(language: LanguageId, indenter: Indenter) = add("indenter", language, indenter)

fun ContributionScope.langPeculiarities(language: LanguageId, peculiarities: LangPeculiarities) = add("langPeculiarities", language, peculiarities)

fun ContributionScope.nodeAspects(registrations: () -> Unit) = registrations()
