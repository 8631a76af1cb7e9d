/*
 * Emits no completion events for a null value; the body is empty.
 */
package fleet.language.json

import fleet.protocol.code.completion.CompletionEvent
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<CompletionEvent>.allAsFlowNullNoop() {
}
