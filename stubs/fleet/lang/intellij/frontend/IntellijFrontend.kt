// Stand-in for the host editor's API.
package fleet.lang.intellij.frontend

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.kernel.plugins.ContributionScope

fun ContributionScope.ijLangCleaner() {}

fun intellijDefaultFrontendMarkupHighlighter(node: SyntaxNode) {}
