// Stand-in for the host editor's API.
package fleet.protocol.code.completion

import fleet.common.document.SourcePosition
import fleet.util.UID
import kotlinx.coroutines.flow.Flow

interface CompletionEvent

sealed interface CompletionItem : CompletionEvent {
  data class Basic(
    val uid: UID,
    val lookups: Set<String>,
    val completionId: String? = null,
    val displayName: String,
    val detail: String? = null,
    val tailInfo: String? = null,
    val icon: String? = null,
    val showInAllTabs: Boolean = false,
    val forkSuffixes: Set<String> = emptySet(),
    val replaceableLookupLength: Int,
    val applicableOffsetsDelta: Int = 0,
    val matchingRating: Int = 0,
    val otherProps: List<Any> = emptyList(),
  ) : CompletionItem
}

class LocalCompletionResponse(val uid: UID, val position: SourcePosition, val items: Flow<CompletionEvent>)

class VariableInformation(val name: String, val index: Int)
