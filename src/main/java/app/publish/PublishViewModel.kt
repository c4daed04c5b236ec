/*
 * Holds the publish screen state for one crag. loadCrag reads the crag from the local database and
 * routes status and error callbacks into LiveData, and the status message, publish state and
 * header text are mapped from that LiveData. publish requests review and marks the stored crag as
 * in review. hasAccess and publish need crag to be set by loadCrag first.
 */
package app.publish

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Transformations
import app.database.AppDatabase
import timber.log.Timber
import androidx.lifecycle.MutableLiveData
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.PublishStatus

class PublishViewModel(application: Application) : AndroidViewModel(application) {

  lateinit var crag: Crag
  val publishStatus = MutableLiveData<PublishStatus>()
  val errorMessage = MutableLiveData<String>()
  val isLoading = MutableLiveData(false)
  val submitted = MutableLiveData(false)
  val statusMessage = Transformations.map(publishStatus, StatusMessageFunction(application))
  val publishState = Transformations.map(publishStatus, PublishStateFunction)
  val headerText = Transformations.map(publishStatus, HeaderTextFunction(application))

  /**
   * result is invoked only with false, and only when no crag with this id exists.
   */
  fun loadCrag(id: Int, result: (hasAccess: Boolean) -> Unit) {
    AppDatabase.crags.getCragById(id)?.also {
      Timber.i("access: ${it.accessInfo}")
      crag = it
      PublishRepository.pollPublishStatus(it.serverId, {
        publishStatus.value = it
      }, {
        errorMessage.value = it ?: "Error occurred"
      })
    } ?: result(false)
  }

  /**
   * Requires a non-null status. Any non-empty access info grants access, while empty info grants
   * it only with status "green", so empty info with "red" gives false.
   */
  fun hasAccess(): Boolean =
      when {
        crag.accessStatus == null -> false
        crag.accessInfo.isEmpty() && crag.accessStatus == "green" -> true
        crag.accessInfo.isNotEmpty() -> true
        else -> false
      }

  fun publish() {
    if (publishStatus.value?.readyToPublish == true) {
      isLoading.value = true
      PublishRepository.requestReviewAndNotify(crag.serverId, {
        AppDatabase.crags.updateRow(crag.id, mapOf("InReview" to "1"))
        submitted.value = true
      }, {
        isLoading.value = false
        errorMessage.value = it ?: "Error occurred"
      })
    }
  }
}
