// Stand-in for the host editor's API.
package fleet.frontend.lang.typingAssist

import fleet.frontend.editor.typing.TypingAssistsBuilder

/**
 * Each assist here ignores its arguments and only records its name, while Fleet's own assists
 * change editor behavior on typing.
 */
fun TypingAssistsBuilder.autoCloseBrace(vararg arguments: Any) { names += "autoCloseBrace" }
fun TypingAssistsBuilder.embraceBrace(vararg arguments: Any) { names += "embraceBrace" }
fun TypingAssistsBuilder.enterInBrace(vararg arguments: Any) { names += "enterInBrace" }
fun TypingAssistsBuilder.autoCloseQuote() { names += "autoCloseQuote" }
fun TypingAssistsBuilder.embraceQuotes() { names += "embraceQuotes" }
fun TypingAssistsBuilder.enterInSingleLineClikeComment(vararg arguments: Any) { names += "enterInSingleLineClikeComment" }
fun TypingAssistsBuilder.enterInMultilineClikeComment(vararg arguments: Any) { names += "enterInMultilineClikeComment" }
fun TypingAssistsBuilder.backspaceQuote() { names += "backspaceQuote" }
fun TypingAssistsBuilder.backspaceBraceInToken(vararg arguments: Any) { names += "backspaceBraceInToken" }
val TypingAssistsBuilder.enterIndentAware: Unit get() { names += "enterIndentAware" }
val TypingAssistsBuilder.backspaceBrace: Unit get() { names += "backspaceBrace" }
val TypingAssistsBuilder.backspaceSmart: Unit get() { names += "backspaceSmart" }
val TypingAssistsBuilder.backspaceSpace: Unit get() { names += "backspaceSpace" }
val TypingAssistsBuilder.backspaceDeindent: Unit get() { names += "backspaceDeindent" }
