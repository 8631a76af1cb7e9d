/*
 * Returns a builder lambda that calls toTextMateSnippet with the completion end set to the final
 * tab stop ${0}. Nothing is written until the lambda runs on an IndentingStringBuilder.Context.
 */
package fleet.language.json

import fleet.protocol.code.completion.VariableInformation
import fleet.schema.common.ObjectSchema
import fleet.util.IndentingStringBuilder

internal fun toTextMateSnippetBlock(
  schema: ObjectSchema,
  context: SchemaCompletionContext,
  vars: List<VariableInformation>,
  skipTabStopFor: Array<out String>,
): IndentingStringBuilder.Context.() -> Unit = {
  toTextMateSnippet(schema, context, vars, skipTabStopFor,
                    normalCompletionEnd = "\${0}")
}
