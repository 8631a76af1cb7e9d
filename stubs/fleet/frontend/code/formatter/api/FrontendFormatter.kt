// Stand-in for the host editor's API.
package fleet.frontend.code.formatter.api

import fleet.api.workspace.document.LanguageId
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.LineBreakerAndSpacer
import fleet.frontend.lang.LocalFormatter
import fleet.kernel.plugins.ContributionScope

fun boringFormatterAdapter(spacer: LineBreakerAndSpacer, indenter: Indenter) = LocalFormatter.BoringFormatter(spacer, indenter)

fun ContributionScope.registerFleetFrontendFormatter(formatsLanguages: List<LanguageId>, formatsWholeProject: Boolean, formatter: LocalFormatter) =
  formatsLanguages.forEach { add("frontendFormatter", it, formatter) }
