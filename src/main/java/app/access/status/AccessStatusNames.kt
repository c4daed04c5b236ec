/*
 * Lists the access status names in order, from unknown to red.
 */
package app.access.status

object AccessStatusNames {
    val NAMES = arrayOf("unknown", "green", "yellow", "red")
}
