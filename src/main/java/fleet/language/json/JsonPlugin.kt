/*
 * Registers JSON language support when the plugin is loaded: parsing, highlighting, file-name
 * matching, commenting, schema-based completion, formatting, indentation, typing assists and node
 * aspects. Each registration except node aspects and the final cleaner call is keyed by the same
 * jsonId, so JSON and JSON5 files share one parser, formatter and indenter. Schema checks reach
 * the syntax tree only through the anonymous CheckableBridge, which forwards each call to
 * extension functions on the node or schema.
 */
package fleet.language.json

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.language.FileNameMatcher
import fleet.frontend.code.completion.localCompletion
import fleet.frontend.code.formatter.api.boringFormatterAdapter
import fleet.frontend.code.formatter.api.registerFleetFrontendFormatter
import fleet.frontend.editor.typing.typingAssists
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.LocalFormatter
import fleet.frontend.lang.commenter
import fleet.frontend.lang.frontendMarkup
import fleet.frontend.lang.indenter
import fleet.frontend.lang.langPeculiarities
import fleet.frontend.lang.localFormatter
import fleet.frontend.lang.nodeAspects
import fleet.frontend.lang.nodeHighlighter
import fleet.frontend.lang.parser
import fleet.frontend.language.registerMediaType
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.lang.intellij.frontend.ijLangCleaner
import fleet.lang.intellij.frontend.intellijDefaultFrontendMarkupHighlighter
import fleet.language.json.formatter.JsonIndenter
import fleet.language.json.formatter.JsonLangPeculiarities
import fleet.language.json.formatter.JsonLineBreakerAndSpacer
import fleet.language.json.parser.asJsonString
import fleet.language.json.parser.jsonParser
import fleet.language.json.parser.selectRootAt
import fleet.language.json.parser.singleOrNull
import fleet.schema.common.Checkable
import fleet.schema.common.Schema
import fleet.schema.frontend.CheckableBridge
import fleet.schema.frontend.schemaLanguageBridge

class JsonPlugin : Plugin<Unit> {
  /**
   * The companion object is the plugin key, and the key getter returns it, so the class itself
   * identifies this plugin.
   */
  companion object : Plugin.Key<Unit>

  override val key: Plugin.Key<Unit>
    get() = JsonPlugin

  override fun ContributionScope.load(pluginScope: PluginScope) {
    parser(jsonId, jsonParser)
    nodeHighlighter(jsonId, ::jsonNodeHighlighter)
    frontendMarkup(jsonId, ::intellijDefaultFrontendMarkupHighlighter)

    // Matches by extension for json and har, and by exact file name for .prettierrc and
    // .swift-format, so those extensionless config files also open as JSON.
    registerMediaType(arrayOf(FileNameMatcher.Extension("json"), FileNameMatcher.Extension("har"), FileNameMatcher.Name(".prettierrc"), FileNameMatcher.Name(".swift-format")),
                      JsonMediaType, jsonId, IconKeys.FileTypes.json, "JSON", "json")
    // JSON5 gets its own media type but reuses jsonId and the JSON icon, so it inherits all
    // language contributions below.
    registerMediaType(arrayOf(FileNameMatcher.Extension("json5")),
                      Json5MediaType, jsonId, IconKeys.FileTypes.json, "JSON5", "json")

    commenter(jsonId, JsonCommenter())

    localCompletion("JSON-SchemaBasedCompletionProvider", SchemaBasedCompletionProvider)

    // Bridges the JSON syntax tree to the schema checking machinery
    schemaLanguageBridge(jsonId, object : CheckableBridge {
      override fun asCheckable(node: SyntaxNode): Checkable<SyntaxNode> = node.asCheckable()

      override fun singleOrNull(root: SyntaxNode): SyntaxNode? = root.singleOrNull()

      // The offset is a Long, matching the bridge's signature, and is passed through unchanged.
      override fun selectRootAt(node: SyntaxNode, offset: Long) = node.selectRootAt(offset)

      override fun shrink(schema: Schema, root: SyntaxNode, point: SyntaxNode) = schema.shrink(root, point)

      override fun describe(point: SyntaxNode) = point.describe()

      override fun asString(node: SyntaxNode): String? = node.asJsonString()
    })

    // The same JsonLineBreakerAndSpacer and JsonIndenter pair backs both the local formatter and
    // the frontend formatter adapter, so the two registrations apply identical rules.
    localFormatter(jsonId, LocalFormatter.BoringFormatter(JsonLineBreakerAndSpacer, JsonIndenter))
    // Registered for jsonId alone, with formatsWholeProject set to false.
    registerFleetFrontendFormatter(formatsLanguages = listOf(jsonId),
                                   formatsWholeProject = false,
                                   boringFormatterAdapter(JsonLineBreakerAndSpacer, JsonIndenter))

    // The JsonIndenter object the formatters use is also registered as the language indenter.
    indenter(jsonId, JsonIndenter)

    langPeculiarities(jsonId, JsonLangPeculiarities)

    typingAssists(jsonId, jsonTypingAssists)

    // Unlike the other registrations, this call takes no language id.
    nodeAspects(::jsonNodeAspects)

    ijLangCleaner()
  }
}
