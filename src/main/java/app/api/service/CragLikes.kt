package app.api.service

import app.database.ApiClient
import app.database.UserSession
import app.grade.RxSchedulers
import com.sollevik.sollevik.models.gson.LikeWrapper
import h.p.k_2
import q.a.a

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
        val serverCragId = UserSession.crags.getServerId(cragId)
        if (serverCragId == null) {
            result(false)
            return
        }

        ApiClient.getDefaultService()
                .likeCrag(serverCragId)
                .c(RxSchedulers.applySingleSchedulers<LikeWrapper>())
                .E({

                    // The server's like count is stored against the local crag id, not the server
                    // id, so local lookups keep working.
                    UserSession.ascentSummaries.saveLikes(k_2.b(it.like), cragId)

                    result(true)

                }, { e ->
                    a.d(e)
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
        val serverCragId = UserSession.crags.getServerId(cragId)
        if (serverCragId == null) {
            result(false)
            return
        }

        ApiClient.getDefaultService()
                .unlikeCrag(serverCragId)
                .a(RxSchedulers.applyObservableSchedulers())
                .g({

                    // The current climber's like is removed locally, so the session must hold an
                    // API token when this succeeds.
                    val climber = UserSession.ascents.getApiToken()
                    UserSession.ascentSummaries.removeLike(cragId, climber.climberId)

                    result(true)

                }, { e ->
                    a.d(e)
                    result(false)
                })
    }
}
