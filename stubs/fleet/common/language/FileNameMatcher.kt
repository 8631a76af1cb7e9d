// Stand-in for the host editor's API.
package fleet.common.language

sealed class FileNameMatcher(val matches: (fileName: String) -> Boolean) {
  class Extension(extension: String) : FileNameMatcher({ it.endsWith(".$extension") })

  class Name(name: String) : FileNameMatcher({ it == name })
}
