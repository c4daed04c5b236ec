package app.publish

import androidx.arch.core.util.Function
import com.sollevik.sollevik.models.PublishStatus

// 0: ready and every drawn route can be published, 1: ready but some drawn routes can't, 2: not ready
object PublishStateFunction : Function<PublishStatus?, Int?> {
  /**
   * A null status falls through to 2, the same as not ready.
   */
  override fun apply(t: PublishStatus?): Int? =
      when {
        // Only the counts are compared, not the routes themselves.
        t != null && t.readyToPublish && t.drawnRoutesToPublish.size == t.drawnRoutes.size -> 0
        t != null && t.readyToPublish && t.drawnRoutesToPublish.size != t.drawnRoutes.size -> 1
        else -> 2
      }
}
