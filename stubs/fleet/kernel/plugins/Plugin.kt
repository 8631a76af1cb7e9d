// Stand-in for the host editor's API.
package fleet.kernel.plugins

import fleet.api.workspace.document.LanguageId
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.NodeAspectKey

interface Plugin<T> {
  interface Key<T>

  val key: Key<T>

  fun ContributionScope.load(pluginScope: PluginScope)
}

class PluginScope

class Contribution(val kind: String, val language: LanguageId?, val value: Any)

class ContributionScope : AspectsRegistrar {
  val contributions = mutableListOf<Contribution>()
  override val aspects = mutableMapOf<NodeAspectKey, () -> Any>()

  fun add(kind: String, language: LanguageId?, value: Any) {
    contributions += Contribution(kind, language, value)
  }
}
