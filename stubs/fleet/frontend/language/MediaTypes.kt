// Stand-in for the host editor's API.
package fleet.frontend.language

import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.language.FileNameMatcher
import fleet.kernel.plugins.ContributionScope
import noria.model.ThemeKey

class MediaTypeRegistration(val matchers: Array<FileNameMatcher>, val mediaType: MediaType, val language: LanguageId, val name: String)

fun ContributionScope.registerMediaType(matchers: Array<FileNameMatcher>, mediaType: MediaType, language: LanguageId,
                                        icon: ThemeKey<String>, name: String, extension: String) =
  add("mediaType", language, MediaTypeRegistration(matchers, mediaType, language, name))
