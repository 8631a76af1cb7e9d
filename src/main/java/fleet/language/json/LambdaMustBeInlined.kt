/*
 * A shared lambda that does nothing when invoked and captures no state.
 */
package fleet.language.json

val lambdaMustBeInlined: () -> Unit = {}
