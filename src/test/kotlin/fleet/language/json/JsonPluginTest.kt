/*
 * Exercises the JSON plugin end to end through runCommand, which takes a command, a file name, the
 * text and an optional argument and returns text. The cases cover registration counts, media types
 * by file name, the tree for broken input, highlighting, commenting, formatting, Enter, structure,
 * the checking bridge and schema completion. In the texts a | marks the caret; run strips it
 * before the call.
 */
package fleet.language.json

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.host.runCommand
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.language.json.parser.jsonParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class JsonPluginTest {
  /**
   * Leaves print as TYPE@offset and other nodes as TYPE(children); a string token with escapes
   * prints with its escapes as children.
   */
  private fun SyntaxNode.dump(): String = if (children.isEmpty()) "$type@$startOffset" else "$type(${children.joinToString(" ") { it.dump() }})"

  /**
   * Every | is removed from the text; the caret offset is passed separately, and the index of a
   * single | in the marked text equals the caret offset in the stripped one.
   */
  private fun run(command: String, text: String, argument: Int? = null) = runCommand(command, "a.json", text.replace("|", ""), argument?.toString())

  @Test
  fun `load registers every contribution`() {
    val scope = ContributionScope().also { with(JsonPlugin()) { it.load(PluginScope()) } }
    // The counts are exact, so any added or removed registration must change them.
    assertEquals(listOf(12, 13), listOf(scope.contributions.count { it.language == jsonId }, scope.aspects.size))
  }

  @Test
  fun `file names pick the media type`() {
    // The first word of the structure output names the language; a file name that no matcher
    // accepts throws IllegalArgumentException.
    assertEquals(listOf("JSON", "JSON", "JSON", "JSON", "JSON5"),
                 listOf("a.json", "b.har", ".prettierrc", ".swift-format", "c.json5").map { runCommand("structure", it, "").substringBefore(" ") })
    assertThrows<IllegalArgumentException> { runCommand("structure", "d.txt", "") }
  }

  @Test
  fun `parses half-typed input`() {
    assertEquals("JSON_FILE(OBJECT(L_CURLY@0 PROPERTY(STRING_LITERAL(DOUBLE_QUOTED_STRING(INVALID_UNICODE_ESCAPE_TOKEN@2)) COLON@6 " +
                 "ARRAY(L_BRACKET@7 NUMBER_LITERAL@8 BLOCK_COMMENT@10)) R_CURLY@14) R_BRACKET@15 OBJECT(L_CURLY@16 " +
                 "PROPERTY(STRING_LITERAL(SINGLE_QUOTED_STRING@17) COLON@20 LINE_COMMENT@21) COMMA@24 PROPERTY(STRING_LITERAL(DOUBLE_QUOTED_STRING@25))))",
                 jsonParser("{\"\\u1\":[-1/**/}]{'c'://\n,\"e").dump())
  }

  @Test
  fun `highlights keys apart from strings`() {
    assertEquals("1 'k' key.json HyperLink\n5 \"\\q\\u1\\t\" string null\n6 \\q invalid null\n8 \\u1 invalid null\n11 \\t stringEscape null\n" +
                 "16 1 number null\n18 false boolean null\n24 null boolean null\n30 // comment null",
                 run("highlight", "{'k':\"\\q\\u1\\t\":[1,false,null]}//"))
  }

  @Test
  fun `comments out a line`() {
    // Offset 2 is the start of the middle line, which gets // in front.
    assertEquals("{\n//1\n}", run("comment", "{\n1\n}", 2))
  }

  @Test
  fun `formats a squeezed document and leaves a formatted one alone`() {
    // Expected layout: two-space indents, one space after each colon, the comment left after its
    // comma and the empty containers kept closed.
    val formatted = "{\n  \"a\": 1, // one\n  \"b\": [\n    {},\n    []\n  ]\n} /* end */"
    assertEquals(formatted, run("format", "{ \"a\" :1, // one\n\"b\":[{ },[ ]]} /* end */"))
    // Formatting already formatted text must change nothing.
    assertEquals(formatted, run("format", formatted))
  }

  @Test
  fun `enter indents after a comma and after a colon only`() {
    // Offset 6 lies after the comma and gets a newline with two spaces, offset 5 lies between 1
    // and the comma and gets no assist, and offset 7 lies after the colon.
    assertEquals(listOf("[\n  1,\n  \n2]", "No Enter assist applies", "{\n \"a\":\n    }"),
                 listOf(run("enter", "[\n  1,\n2]", 6), run("enter", "[\n  1,\n2]", 5), run("enter", "{\n \"a\":}", 7)))
  }

  @Test
  fun `gives structure entries, folds, brace pairs, comments and string values`() {
    // Ranges are start..end offsets in {'a':1}//, listed for the media type, the brace block, each
    // node's aspects and the trailing comment.
    assertEquals("JSON MediaType(type=text, subtype=json)\n0..7 BaseBraceBlock(opening=L_CURLY, closing=R_CURLY, allowSingleLine=true)\n" +
                 "0..7 object nodes.object\n0..1 BraceNodeAspect(pairedWith=R_CURLY, opening=true)\n1..6 'a' nodes.property\n" +
                 "1..4 BaseStringValueNodeAspect\n6..7 BraceNodeAspect(pairedWith=L_CURLY, opening=false)\n7..9 CommentNodeType",
                 run("structure", "{'a':1}//"))
  }

  @Test
  fun `the bridge sees the single root as a checkable`() {
    // The property "d" has no value and is left out; the escapes in the single-quoted string are
    // decoded.
    assertEquals("{a=[1, 2.5, \"x\nA'\"], b=true, c=null}", run("check", "{\"a\":[1,2.5,'x\\n\\u0041\\''],\"b\":true,\"c\":null,\"d\"}"))
    // Two top-level values give no single root.
    assertEquals("null", run("check", "1 2"))
  }

  @Test
  fun `completes keys, whole objects, union type keys, examples and provided values, nothing where no schema is`() {
    // Each key is a text with the caret marked by |, each value the items one per line as two
    // texts and, in brackets, the length replaced: after 12 that is 2, after 1 and a space 0 since
    // the caret is past the number, after r inside a string 1 with no quotes added, and an unknown
    // key gives nothing.
    val expected = mapOf(
      "{\"port\": 1, |}" to "lang -> \"lang\": \${1} (0)\nserver -> \"server\": \${1} (0)\nshape -> \"shape\": \${1} (0)",
      "{\"server\": {\"tags\": [], \"|\"}}" to "host -> \"host\": \${1} (0)",
      "|" to "object -> {\n  \"port\": \${1},\n  \"lang\": \${2},\n  \"server\": \${3},\n  \"shape\": \${4}\n}\${0} (0)",
      "{\"shape\": |}" to "object -> { }\${0} (0)\ncircle -> \"circle\" (0)\nobject -> { \"side\": \${1} }\${0} (0)\nsquare -> \"square\" (0)",
      "{\"port\": 12|}" to "0 -> 0 (2)",
      "{\"port\": 1 |}" to "0 -> 0 (0)",
      "{\"shape\": {\"side\": |}}" to "0 -> 0 (0)",
      "{\"server\": {\"tags\": [1, |]}}" to "\"\" -> \"\" (0)",
      "{\"lang\":|}" to "\"kotlin\" -> \"kotlin\" (0)\n\"java\" -> \"java\" (0)",
      "{\"[rust]\": {\"lang\": \"r|\"}}" to "rust -> rust (1)",
      "{\"nope\": |}" to "")
    assertEquals(expected, expected.mapValues { (text) -> run("complete", text, text.indexOf('|')) })
    // Offset 3 lies past the two-character text, so nothing is offered.
    assertEquals("", run("complete", "{}", 3))
  }
}
