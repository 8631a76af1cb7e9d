/*
 * Emits exactly one completion event for a number value, the same literal that integers get.
 */
package fleet.language.json

import fleet.protocol.code.completion.CompletionEvent
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<CompletionEvent>.allAsFlowNumberLiteral(prefixLength: Int) {
  emit(ExampleOf.numberLiteral(prefixLength))
}
