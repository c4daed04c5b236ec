/*
 * Callbacks through which sync error handling shows a message or a dialog.
 */
package app.sync.error

interface SyncErrorView {
    fun showMessage(messageId: Int)
    fun showErrorDialog(title: String, message: String)
}
