// Stand-in for the host editor's API.
package fleet.frontend.editor.typing

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.kernel.plugins.ContributionScope

class TypingAssistsBuilder {
  val names = mutableListOf<String>()
  val enterAssists = mutableListOf<(root: SyntaxNode, offset: Long) -> String?>()

  fun enter(assist: (root: SyntaxNode, offset: Long) -> String?) {
    enterAssists += assist
  }
}

fun assists(block: TypingAssistsBuilder.() -> Unit) = TypingAssistsBuilder().apply(block)

fun ContributionScope.typingAssists(language: LanguageId, assists: TypingAssistsBuilder) = add("typingAssists", language, assists)
