// Stand-in for the host editor: loads JsonPlugin and runs what it registered on one file.
package fleet.host

import com.jetbrains.rhizomedb.entities
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.*
import fleet.frontend.code.completion.LocalCompletionContributor
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.lang.*
import fleet.frontend.language.MediaTypeRegistration
import fleet.kernel.plugins.*
import fleet.language.json.JsonPlugin
import fleet.protocol.code.completion.CompletionItem
import fleet.schema.common.*
import fleet.schema.frontend.CheckableBridge
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import noria.model.components.editor.TextAttributesKey

fun main(args: Array<String>) {
  try {
    println(File(args[1]).run { runCommand(args[0], name, readText(), args.getOrNull(2)) }.removeSuffix("\n"))
  }
  catch (refused: IllegalArgumentException) {
    System.err.println(refused.message)
    exitProcess(1)
  }
}

val exampleSchema = ObjectSchema(mapOf("port" to IntegerSchema, "lang" to StringSchema,
                                       "server" to ObjectSchema(mapOf("host" to StringSchema, "tags" to ArraySchema(StringSchema))),
                                       "shape" to UnionSchema(listOf(TypedObjectSchema("circle", mapOf()), TypedObjectSchema("square", mapOf("side" to NumberSchema))))))

fun runCommand(command: String, fileName: String, text: String, argument: String? = null): String {
  val scope = ContributionScope()
  with(JsonPlugin()) { scope.load(PluginScope()) }
  val type = scope.contributions.map { it.value }.filterIsInstance<MediaTypeRegistration>().firstOrNull { it.matchers.any { it.matches(fileName) } }
  requireNotNull(type) { "No registered file type takes $fileName" }
  @Suppress("UNCHECKED_CAST")
  fun <T> registered(kind: String) = scope.contributions.first { it.kind == kind && it.language in setOf(type.language, null) }.value as T
  val root = registered<(String) -> SyntaxNode>("parser")(text)
  val offset = argument?.toInt() ?: 0
  return when (command) {
    "highlight" -> root.descendants().mapNotNull { node ->
      registered<(SyntaxNode) -> TextAttributesKey?>("nodeHighlighter")(node)?.let { "${node.startOffset} ${node.text} ${it.name} ${it.kind}" }
    }.joinToString("\n")
    "structure" -> (sequenceOf("${type.name} ${type.mediaType}") + root.descendants().flatMap { node ->
      scope.aspects.filterKeys { it.type == node.type }.values.map { aspect ->
        "${node.startOffset}..${node.endOffset} " + aspect().let { if (it is PresentableNodeAspect) "${it.presentation(node)} ${it.icon(node).name}" else it }
      }
    }).joinToString("\n")
    "format" -> registered<LocalFormatter>("localFormatter").format(root)
    "comment" -> text.lines().toMutableList().apply { this[offset - 1] = registered<Commenter>("commenter").lineCommentPrefix + this[offset - 1] }.joinToString("\n")
    "enter" -> registered<TypingAssistsBuilder>("typingAssists").enterAssists.firstNotNullOfOrNull { it(root, offset.toLong()) }
      ?.let { text.substring(0, offset) + "\n" + it + text.substring(offset) } ?: "No Enter assist applies"
    "check" -> registered<CheckableBridge>("schemaLanguageBridge").run { singleOrNull(root)?.let(::asCheckable) }.toString()
    "complete" -> {
      registeredSchemas[FileAddress(fileName)] = exampleSchema
      entities.clear()
      entities += DynamicSchemaProviderHolder("lang") { contexts -> contexts?.filter { it.isNotEmpty() } ?: listOf("kotlin", "java") }
      runBlocking {
        registered<LocalCompletionContributor>("localCompletion").collectCompletionItems(
          EditorEntity(Document(FileAddress(fileName), root)), LocalAnchor(offset.toLong()), smart = false, autoPopup = false)?.items?.toList().orEmpty()
      }.joinToString("\n") { (it as CompletionItem.Basic).run { "$displayName -> ${lookups.single()} ($replaceableLookupLength)" } }
    }
    else -> throw IllegalArgumentException("Unknown command $command")
  }
}

private fun SyntaxNode.descendants(): Sequence<SyntaxNode> = sequenceOf(this) + children.asSequence().flatMap { it.descendants() }
