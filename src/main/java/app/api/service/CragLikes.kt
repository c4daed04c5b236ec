package app.api.service

import app.database.ApiClient
import app.database.AppDatabase
import app.grade.RxSchedulers
import com.sollevik.sollevik.models.gson.LikeWrapper
import timber.log.Timber

object CragLikes {

    /**
     * This method likes a crag. It handles the request asynchronously and
     * calls the callback once completed
     *
     * @param cragId: the id of the crag to like
     */
    fun likeCrag(cragId: Int, result: (Boolean) -> Unit) {
        // A crag with no server id cannot be sent to the API, so the callback reports failure at
        // once without any request.
        val serverCragId = AppDatabase.crags.findServerIdById(cragId)
        if (serverCragId == null) {
            result(false)
            return
        }

        ApiClient.getDefaultService()
                .likeCrag(serverCragId)
                .compose(RxSchedulers.applySingleSchedulers<LikeWrapper>())
                .subscribe({

                    // The server's like count is stored against the local crag id, not the server
                    // id, so local lookups keep working.
                    AppDatabase.cragLikes.saveLikes(listOf(it.like), cragId)

                    result(true)

                }, { e ->
                    Timber.e(e)
                    result(false)
                })
    }

    /**
     * This method unlikes a crag. It handles the request asynchronously and
     * calls the callback once completed
     *
     * @param cragId: the id of the crag to unlike
     */
    fun unlikeCrag(cragId: Int, result: (Boolean) -> Unit) {
        val serverCragId = AppDatabase.crags.findServerIdById(cragId)
        if (serverCragId == null) {
            result(false)
            return
        }

        ApiClient.getDefaultService()
                .unlikeCrag(serverCragId)
                .compose(RxSchedulers.applyCompletableSchedulers())
                .subscribe({

                    // The current climber's like is removed locally, so the session must hold an
                    // API token when this succeeds.
                    val climber = AppDatabase.climbers.getApiToken()
                    AppDatabase.cragLikes.deleteLikes(cragId, climber.climberId)

                    result(true)

                }, { e ->
                    Timber.e(e)
                    result(false)
                })
    }
}
