// Stand-in for the host editor's API.
package fleet.frontend.code.completion

import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.code.completion.LocalCompletionResponse

interface LocalCompletionContributor {
  suspend fun collectCompletionItems(editor: EditorEntity, initialOffsetAnchor: LocalAnchor, smart: Boolean, autoPopup: Boolean): LocalCompletionResponse?
}

fun ContributionScope.localCompletion(name: String, contributor: LocalCompletionContributor) = add("localCompletion", null, contributor)
