// Stand-in for the host editor's API.
package fleet.ast

object CommentNodeAspect
