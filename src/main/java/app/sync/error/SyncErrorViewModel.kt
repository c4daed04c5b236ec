/*
 * Turns a failed sync into user feedback through the attached SyncErrorView. It takes the
 * exception's class name and the class name of the item that failed. view must be set before
 * handleSyncError is called. Nothing is shown when the crag isn't found locally, when the
 * exception name is null, or when it matches neither known exception.
 */
package app.sync.error

import androidx.lifecycle.ViewModel
import app.database.AppDatabase
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Route
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.models.Topo
import com.sollevik.sollevik.models.TopoItem
import com.sollevik.sollevik.topomaker.syncerror.NotFoundException
import com.sollevik.sollevik.topomaker.syncerror.PermissionException
import java.text.SimpleDateFormat
import java.util.Date

class SyncErrorViewModel : ViewModel() {

    lateinit var view: SyncErrorView

    fun handleSyncError(cragId: Int, exceptionName: String?, killerClassName: String?)
    {
        val crag = AppDatabase.crags.getCragById(cragId)
        if (crag != null && exceptionName != null) {
            if (exceptionName == PermissionException::class.java.name) {
                // The timestamp uses the device's default locale and time zone. The dialog message
                // adds the crag name and the current climber's id.
                val timeOfError = SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(Date())
                val climberId = AppDatabase.climbers.getClimber().id
                val message = "$timeOfError: When syncing items to ${crag.name}, topo image upload was interrupted with code 403. Climberid: ${climberId}"

                view.showErrorDialog("403 error on the sync - ${crag.name}", message)
            }
            else if (exceptionName == NotFoundException::class.java.name) {
                // Compares against fully qualified class names, so a failing Sector maps to the
                // sector text, while a null or unknown name gets the generic text.
                val messageId = when (killerClassName) {
                    Crag::class.java.name -> R.string.modal_404_crag_text
                    TopoItem::class.java.name -> R.string.modal_404_topo_item_text
                    Sector::class.java.name -> R.string.modal_404_sector_text
                    Topo::class.java.name -> R.string.modal_404_topo_text
                    Route::class.java.name -> R.string.modal_404_route_text
                    else -> R.string.modal_404_other_text
                }

                view.showMessage(messageId)
            }
        }
    }
}
