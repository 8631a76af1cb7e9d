/*
 * Parses JSON with comments and single-quoted strings into a syntax tree. A regex splits the text
 * into lexemes; whitespace and anything without a token type is dropped, and string tokens carry
 * their escapes as child nodes. JsonTreeBuilder then reads the tokens with one shared cursor,
 * building objects, arrays, properties and string literals, and closes a container early at a
 * closer of the other kind, while tokens that fit nowhere stay as direct children of the file. The
 * remaining functions read keys, unescape strings and pick the top-level value at an offset.
 */
package fleet.language.json.parser

import fleet.com.intellij.json.JsonElementTypes
import fleet.com.intellij.psi.StringEscapesTokenTypes
import fleet.com.jetbrains.lang.syntax.ElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

val JSON_FILE = ElementType("JSON_FILE")

internal val jsonValueTypes = setOf(JsonElementTypes.OBJECT, JsonElementTypes.ARRAY, JsonElementTypes.STRING_LITERAL,
                                   JsonElementTypes.NUMBER_LITERAL, JsonElementTypes.BOOLEAN_LITERAL, JsonElementTypes.NULL_LITERAL)

internal val stringTokenTypes = setOf(JsonElementTypes.DOUBLE_QUOTED_STRING, JsonElementTypes.SINGLE_QUOTED_STRING)

private val commentTypes = setOf(JsonElementTypes.LINE_COMMENT, JsonElementTypes.BLOCK_COMMENT)

// An unterminated string ends with its line.
private val lexemes =
  Regex("""\s+|//[^\n]*|/\*[\s\S]*?(?:\*/|\z)|"[^"\\\n]*(?:\\.[^"\\\n]*)*+"?|'[^'\\\n]*(?:\\.[^'\\\n]*)*+'?|-?(?:\d+\.?\d*|\.\d+)(?:[eE][+-]?\d+)?|\w+|.""")

private val escapes = Regex("""\\(?:u[0-9a-fA-F]{0,4}|.)""")

/**
 * Maps escape letters to characters: b backspace, f form feed, n newline, r carriage return, t
 * tab.
 */
private val unescaped = "bfnrt".zip("\b\u000c\n\r\t").toMap()

/** Never throws: what starts no token is skipped, a missing piece left out. */
val jsonParser: (String) -> SyntaxNode = { text -> JsonTreeBuilder(text).file() }

/**
 * Lexemes are matched whole, and \w+ takes whole words, so a word like trueish gets no type and is
 * dropped.
 */
private val fixedTokens = mapOf("{" to JsonElementTypes.L_CURLY, "}" to JsonElementTypes.R_CURLY, "[" to JsonElementTypes.L_BRACKET,
                                "]" to JsonElementTypes.R_BRACKET, "," to JsonElementTypes.COMMA, ":" to JsonElementTypes.COLON,
                                "true" to JsonElementTypes.BOOLEAN_LITERAL, "false" to JsonElementTypes.BOOLEAN_LITERAL,
                                "null" to JsonElementTypes.NULL_LITERAL)

private fun tokenType(text: String) = fixedTokens[text] ?: when {
  text[0] == '"' -> JsonElementTypes.DOUBLE_QUOTED_STRING
  text[0] == '\'' -> JsonElementTypes.SINGLE_QUOTED_STRING
  text.startsWith("//") -> JsonElementTypes.LINE_COMMENT
  text.startsWith("/*") -> JsonElementTypes.BLOCK_COMMENT
  // A number needs a digit, so a lone - or . is dropped.
  text.any(Char::isDigit) && text[0] in "-.0123456789" -> JsonElementTypes.NUMBER_LITERAL
  else -> null
}

private fun escapeType(escape: String) = when {
  escape.length == 6 || escape[1] in "\"'\\/bfnrt" -> StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
  escape[1] == 'u' -> StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN
  else -> StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN
}

private class JsonTreeBuilder(private val source: String) {
  /**
   * Lexemes without a type, such as whitespace or stray symbols, produce no token.
   */
  private val tokens = lexemes.findAll(source).mapNotNull { lexeme ->
    val start = lexeme.range.first.toLong()
    tokenType(lexeme.value)?.let { type ->
      val escapeNodes = escapes.findAll(lexeme.value).takeIf { type.leafWithChildren }.orEmpty()
      SyntaxNode(type, start, lexeme.value, escapeNodes.map { SyntaxNode(escapeType(it.value), start + it.range.first, it.value) }.toList())
    }
  }.toList()
  /**
   * The single cursor shared by every parse method.
   */
  private var position = 0

  private fun peek() = tokens.getOrNull(position)?.type

  private fun next() = tokens[position++]

  /**
   * The text runs in the source from the first child's start to the last child's end, so
   * whitespace between them is kept; children must not be empty.
   */
  private fun composite(type: ElementType, children: List<SyntaxNode>) =
    SyntaxNode(type, children.first().startOffset, source.substring(children.first().startOffset.toInt(), children.last().endOffset.toInt()), children)

  /**
   * A top-level token that starts no value, such as a stray ], is kept as a direct child, so no
   * token is lost.
   */
  fun file() = SyntaxNode(JSON_FILE, 0, source, buildList { while (position < tokens.size) add(value() ?: next()) })

  private fun value(): SyntaxNode? = when (peek()) {
    // An object ends at its }, or unclosed just before a ], which is left for the caller.
    JsonElementTypes.L_CURLY -> container(JsonElementTypes.OBJECT, JsonElementTypes.R_CURLY, JsonElementTypes.R_BRACKET, ::property)
    // An array element is a value or, failing that, the raw token, such as a colon.
    JsonElementTypes.L_BRACKET -> container(JsonElementTypes.ARRAY, JsonElementTypes.R_BRACKET, JsonElementTypes.R_CURLY) { value() ?: next() }
    in stringTokenTypes -> composite(JsonElementTypes.STRING_LITERAL, listOf(next()))
    JsonElementTypes.NUMBER_LITERAL, JsonElementTypes.BOOLEAN_LITERAL, JsonElementTypes.NULL_LITERAL -> next()
    else -> null
  }

  // A closing brace of the other kind ends it unclosed.
  private fun container(type: ElementType, closing: ElementType, otherClosing: ElementType, element: () -> SyntaxNode) = composite(type, buildList {
    add(next())
    while (position < tokens.size && peek() != otherClosing && last().type != closing) {
      // Closers, commas and comments are taken as they are; anything else starts an element.
      add(if (peek() == closing || peek() == JsonElementTypes.COMMA || peek() in commentTypes) next() else element())
    }
  })

  // Starts at a value or a colon.
  private fun property() = composite(JsonElementTypes.PROPERTY, buildList {
    // Key, then optional comments, colon, comments and value, each of which may be missing, as in
    // 'c'://, which has no value.
    value()?.let(::add)
    while (peek() in commentTypes) add(next())
    if (peek() == JsonElementTypes.COLON) {
      add(next())
      while (peek() in commentTypes) add(next())
      value()?.let(::add)
    }
  })
}

/**
 * A key is a string literal that is the first child of its property; a property that starts with a
 * number has none.
 */
fun isJsonObjectKey(node: SyntaxNode) =
  node.type == JsonElementTypes.STRING_LITERAL && node.parent()?.type == JsonElementTypes.PROPERTY && node.parent()?.firstChild() === node

/**
 * Unescaped property keys, skipping keys that are not strings.
 */
fun SyntaxNode.jsonObjectKeys() =
  children.filter { it.type == JsonElementTypes.PROPERTY }.mapNotNull { it.firstChild()?.asJsonString() }

/** The text of a string literal or token, unquoted and unescaped, else null. */
fun SyntaxNode.asJsonString(): String? {
  val token = if (type == JsonElementTypes.STRING_LITERAL) firstChild() else this
  if (token == null || token.type !in stringTokenTypes) return null
  // Closed when longer than one character, ending in the opening quote, and that quote does not
  // end an escape: "a\" ends in an escaped quote and counts as unclosed.
  val closed = token.text.length > 1 && token.text.last() == token.text[0] && token.lastChild()?.endOffset != token.endOffset
  val body = token.text.substring(1, token.text.length - if (closed) 1 else 0)
  return escapes.replace(body) { escape ->
    val character = escape.value[1]
    when {
      escapeType(escape.value) != StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN -> escape.value
      character == 'u' -> escape.value.drop(2).toInt(16).toChar().toString()
      else -> (unescaped[character] ?: character).toString()
    }
  }
}

/** The top-level value holding offset, or null; a failure outside the text. */
fun SyntaxNode.selectRootAt(offset: Long): Result<SyntaxNode?> = runCatching {
  // An offset outside the node fails with IllegalArgumentException inside the Result.
  require(offset in startOffset..endOffset)
  // The start is excluded and the end included, so a caret right before { selects nothing and one
  // right after } selects that value.
  children.firstOrNull { it.type in jsonValueTypes && it.startOffset < offset && offset <= it.endOffset }
}

/**
 * Null when there is no value or more than one, as for the text 1 2.
 */
fun SyntaxNode.singleOrNull() = children.filter { it.type in jsonValueTypes }.singleOrNull()
