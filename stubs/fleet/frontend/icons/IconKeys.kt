// Stand-in for the host editor's API.
package fleet.frontend.icons

import noria.model.ThemeKey

object IconKeys {
  object FileTypes {
    val json = ThemeKey<String>("fileTypes.json")
  }

  object Nodes {
    val `object` = ThemeKey<String>("nodes.object")
    val array = ThemeKey<String>("nodes.array")
    val property = ThemeKey<String>("nodes.property")
  }
}
