// Stand-in for the host editor's API.
package fleet.util

import java.util.UUID

data class UID(val id: String) {
  companion object {
    fun random() = UID(UUID.randomUUID().toString())
  }
}

class IndentingStringBuilder {
  private val lines = mutableListOf<String>()

  inner class Context(private val indentation: String) {
    fun line(text: String) {
      lines += indentation + text
    }

    fun indent(block: Context.() -> Unit) = Context("$indentation  ").block()
  }

  fun build(block: Context.() -> Unit) = Context("").block().let { lines.joinToString("\n") }
}
