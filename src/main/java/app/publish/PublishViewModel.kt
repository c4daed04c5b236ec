package app.publish

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Transformations
import app.database.AppDatabase
import c.p.v
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.PublishStatus

/**
 * Holds the crag being published and exposes its publish status, plus text and state derived from
 * it, for the publish screen.
 */
class PublishViewModel(application: Application) : AndroidViewModel(application) {

  lateinit var crag: Crag
  val publishStatus = v<PublishStatus>()
  val errorMessage = v<String>()
  val isLoading = v(false)
  val submitted = v(false)
  val statusMessage = Transformations.map(publishStatus, StatusMessageFunction(application))
  val publishState = Transformations.map(publishStatus, PublishStateFunction)
  val headerText = Transformations.map(publishStatus, HeaderTextFunction(application))

  /**
   * The callback is invoked only with false, and only when no crag exists for the id.
   */
  fun loadCrag(id: Int, result: (hasAccess: Boolean) -> Unit) {
    AppDatabase.getCragById(id)?.also {
      q.a.a.f("access: ${it.accessInfo}")
      crag = it
      PublishRepository.instance.pollPublishStatus(it.serverId, {
        publishStatus.m(it)
      }, {
        errorMessage.m(it ?: "Error occurred")
      })
    } ?: result(false)
  }

  /**
   * A crag with no access status never counts; with one, any access info is enough, otherwise the
   * status must be "green".
   */
  fun hasAccess(): Boolean =
      when {
        crag.accessStatus == null -> false
        crag.accessInfo.isEmpty() && crag.accessStatus == "green" -> true
        crag.accessInfo.isNotEmpty() -> true
        else -> false
      }

  fun publish() {
    // Does nothing until a status has arrived and marks the crag ready.
    if (publishStatus.d()?.readyToPublish == true) {
      isLoading.m(true)
      PublishRepository.instance.requestReviewAndNotify(crag.serverId, {
        // The local status is marked in review only after the server request succeeds.
        AppDatabase.updateTopoItemStatus(crag.id, mapOf("InReview" to "1"))
        submitted.m(true)
      }, { errorMessage.m(it ?: "Error occurred") })
    }
  }
}
