/*
 * Holds the ordered access statuses, each pairing a status name with its description.
 */
package app.access.status

object AccessStatusList {
    val STATUSES = listOf(
        Pair("unkown", ""),
        Pair("green", "No special access issues"),
        Pair("yellow", "The area is access sensitive"),
        Pair("red", "Climbing is completely prohibited")
    )
}
