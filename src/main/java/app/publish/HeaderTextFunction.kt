/*
 * Turns a PublishStatus into the HTML-styled header text. It picks the ready or not-ready string
 * and inserts the completion as a whole percentage, and a null status gives null.
 */
package app.publish

import android.app.Application
import android.text.Spanned
import androidx.arch.core.util.Function
import androidx.core.text.HtmlCompat
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.PublishStatus

class HeaderTextFunction(private val application: Application) : Function<PublishStatus?, Spanned?> {
  override fun apply(t: PublishStatus?): Spanned? =
      if (t != null && t.readyToPublish) {
        // completePercentage is scaled by 100 and then truncated by toInt, so 0.456 shows as 45.
        HtmlCompat.fromHtml(application.getString(R.string.publish_header_ready, (100 * t.completePercentage).toInt()), HtmlCompat.FROM_HTML_MODE_COMPACT)
      } else {
        if (t != null) HtmlCompat.fromHtml(application.getString(R.string.publish_header_not_ready, (100 * t.completePercentage).toInt()), HtmlCompat.FROM_HTML_MODE_COMPACT) else null
      }
}
