// Stand-in for the host editor's API.
package fleet.api.codeinsight

object StandardProtocolIcons {
  const val type = "type"
}
