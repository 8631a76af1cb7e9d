// Stand-in for the host editor's API.
package fleet.api.workspace.document

data class LanguageId(val name: String)

data class MediaType(val type: String, val subtype: String)
