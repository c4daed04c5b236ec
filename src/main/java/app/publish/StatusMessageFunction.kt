/*
 * Builds one status text from a PublishStatus by joining sentences with spaces: counts of topo
 * items to hide and of undrawn routes, plus a required-items note when not ready. It returns null
 * when nothing applies.
 */
package app.publish

import android.app.Application
import androidx.arch.core.util.Function
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.PublishStatus

class StatusMessageFunction(private val application: Application) : Function<PublishStatus?, String?> {
  override fun apply(t: PublishStatus?): String? {
    val lines = ArrayList<String>()
    if (t?.topoItemsToHide?.isNotEmpty() == true) {
      // The size is passed twice, once to choose the plural form and once as the format argument.
      lines.add(application.resources.getQuantityString(R.plurals.topo_items_to_hide,
          t.topoItemsToHide.size,
          t.topoItemsToHide.size))
    }
    if (t?.undrawnRoutes?.isNotEmpty() == true) {
      lines.add(application.resources.getQuantityString(R.plurals.topo_items_missing,
          t.undrawnRoutes.size,
          t.undrawnRoutes.size))
    }
    if (t != null && !t.readyToPublish) {
      lines.add(application.getString(R.string.topo_items_required))
    }
    return if (lines.isNotEmpty()) lines.joinToString(separator = " ") else null
  }
}
