/*
 * Every upload goes through one of three senders: new, edit or delete. Each sender changes the
 * local Ascent table only in its success callback, so a failed request leaves the row pending for
 * syncAll. Rows that never reached the server have server id 0, and storeSynced swaps such a row
 * for one stored under the server's id. Rows are deleted by server id and route server id
 * together, which is why a local-only row is deleted with 0. The climber id for every request
 * comes from the stored API token.
 */
package com.sollevik.sollevik.services

import app.database.ApiClient
import app.database.AscentDao
import app.database.AppDatabase
import app.grade.RxSchedulers
import com.sollevik.sollevik.models.Ascent
import com.sollevik.sollevik.models.Route
import com.sollevik.sollevik.models.gson.AscentsWrapper
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Sends the climber's own ascents and todos to the server and keeps the local Ascent table in
 * step. Todo changes are written locally first (SyncRequired 1 = to send, 2 = to delete) and sent
 * at once; whatever could not be sent then goes with the next syncAll.
 */
object AscentsService {

    /**
     * Adds the route as a todo. The result is true once the todo is stored locally; the upload
     * follows, and a failed one is retried by syncAll.
     */
    @JvmStatic
    fun addTodo(route: Route, result: (Boolean) -> Unit) {
        val crag = AppDatabase.crags.getCragById(route.cragId)
        if (crag == null) {
            result(false)
            return
        }
        val todo = Ascent(route.serverId, route.name, crag.serverId, crag.name, route.genre,
                route.grade, route.gradeInt, route.rating, route.imageUrl)
        todo.isTodo = true
        todo.syncRequired = 1
        // A result of -1 from the insert means no row was stored, and then nothing is sent.
        val stored = AppDatabase.ascents.insertAscent(todo) != -1L
        // The result is reported before the upload starts, so the caller never waits on the
        // network.
        result(stored)
        if (stored) sendNew(todo)
    }

    /**
     * Removes an ascent or todo. It is marked for deletion at once, so lists stop showing it, and
     * the result tells whether it was found; the server is told afterwards.
     */
    @JvmStatic
    fun deleteAscent(ascent: Ascent, result: (Boolean) -> Unit) {
        // A server id of 0 means the ascent was never uploaded.
        if (ascent.serverId == 0) {
            // Never reached the server: only the local row has to go.
            result(AppDatabase.ascents.deleteAscent(0, ascent.routeServerId) > 0)
            return
        }
        // The count tells whether a row for this route was marked. A failed send leaves the mark
        // in place for syncAll.
        val found = AppDatabase.ascents.markForDeletion(ascent.routeServerId) > 0
        result(found)
        if (found) sendDeletion(ascent) {}
    }

    /**
     * Saves a logged or edited ascent on the server: a new one (server id 0) is posted, a known one
     * updated. On success the local row is replaced and the result is the saved ascent; on any
     * failure it is null and nothing changes locally.
     */
    @JvmStatic
    fun saveAscent(ascent: Ascent, result: (Ascent?) -> Unit) {
        val climberId = AppDatabase.climbers.getApiToken().climberId
        val service = ApiClient.getDefaultService()
        // Example: an ascent with server id 0 is posted as new, and one with server id 57 is sent
        // as an update of 57.
        val request = if (ascent.serverId == 0) service.addAscent(climberId, fields(ascent))
                else service.updateAscent(climberId, ascent.serverId, fields(ascent))
        request.compose(RxSchedulers.applySingleSchedulers<AscentsWrapper>())
                .subscribe({ wrapper ->
                    val saved = wrapper.ascents.firstOrNull()
                    // A success with no ascent in the body counts as a failure and leaves the
                    // local row alone.
                    if (saved == null) {
                        result(null)
                    } else {
                        // storeSynced writes the server's id and creation time into the passed
                        // ascent, so the result is that same object, updated.
                        storeSynced(ascent, saved)
                        result(ascent)
                    }
                }, { error ->
                    Timber.e(error, "saveAscent")
                    result(null)
                })
    }

    /**
     * Sends the removal of the ascent to the server right away (the ascent screen's delete); the
     * local row goes only when the server has taken it, so a failure leaves everything as it was.
     */
    @JvmStatic
    fun sendAscentDeletion(ascent: Ascent, result: (Boolean) -> Unit) {
        if (ascent.serverId == 0) {
            result(AppDatabase.ascents.deleteAscent(0, ascent.routeServerId) > 0)
            return
        }
        // Unlike deleteAscent, nothing is marked first, so on failure the row stays visible and
        // unchanged.
        sendDeletion(ascent, result)
    }

    /**
     * Sends every local change still waiting: new ascents, edits and deletions.
     */
    @JvmStatic
    fun syncAll() {
        // Deletions run last. A pending deletion of a row without a server id is only removed
        // locally, since the server never had it.
        AppDatabase.ascents.getPendingSync(AscentDao.SyncOperation.NEW).forEach { sendNew(it) }
        AppDatabase.ascents.getPendingSync(AscentDao.SyncOperation.EDIT).forEach { sendEdit(it) }
        AppDatabase.ascents.getPendingSync(AscentDao.SyncOperation.DELETE).forEach { ascent ->
            if (ascent.serverId == 0) AppDatabase.ascents.deleteAscent(0, ascent.routeServerId)
            else sendDeletion(ascent) {}
        }
    }

    private fun sendNew(ascent: Ascent) {
        val climberId = AppDatabase.climbers.getApiToken().climberId
        // On failure the row keeps SyncRequired 1 and is sent again by the next syncAll. A success
        // body without an ascent changes nothing.
        ApiClient.getDefaultService().addAscent(climberId, fields(ascent))
                .compose(RxSchedulers.applySingleSchedulers<AscentsWrapper>())
                .subscribe({ wrapper ->
                    wrapper.ascents.firstOrNull()?.let { storeSynced(ascent, it) }
                }, { error -> Timber.e(error, "addAscent") })
    }

    private fun sendEdit(ascent: Ascent) {
        val climberId = AppDatabase.climbers.getApiToken().climberId
        ApiClient.getDefaultService().updateAscent(climberId, ascent.serverId, fields(ascent))
                .compose(RxSchedulers.applySingleSchedulers<AscentsWrapper>())
                .subscribe({ AppDatabase.ascents.markSynced(ascent) },
                        { error -> Timber.e(error, "updateAscent") })
    }

    private fun sendDeletion(ascent: Ascent, result: (Boolean) -> Unit) {
        val climberId = AppDatabase.climbers.getApiToken().climberId
        ApiClient.getDefaultService().deleteAscent(climberId, ascent.serverId)
                .compose(RxSchedulers.applySingleSchedulers<ResponseBody>())
                .subscribe({
                    // The row is removed only after the server confirms, using its server id and
                    // route.
                    AppDatabase.ascents.deleteAscent(ascent.serverId, ascent.routeServerId)
                    result(true)
                }, { error ->
                    Timber.e(error, "deleteAscent")
                    result(false)
                })
    }

    /**
     * The local row of an ascent sent for the first time has server id 0; it is replaced by one
     * under the id the server gave.
     */
    private fun storeSynced(ascent: Ascent, saved: Ascent) {
        // The row must first be deleted by its old server id. For a new ascent that id is 0, and
        // inserting under the new id alone would leave the local-only row beside the new one.
        AppDatabase.ascents.deleteAscent(ascent.serverId, ascent.routeServerId)
        ascent.serverId = saved.serverId
        ascent.createdAt = saved.createdAt
        // Setting 0 takes the row out of every pending list.
        ascent.syncRequired = 0
        AppDatabase.ascents.insertAscent(ascent)
    }

    // Form fields under the ascent's JSON names.
    private fun fields(ascent: Ascent): Map<String, String> {
        val fields = HashMap<String, String>()
        fields["ascent[route_id]"] = ascent.routeServerId.toString()
        fields["ascent[todo]"] = ascent.isTodo.toString()
        ascent.ascentType?.let { fields["ascent[ascent_type]"] = it }
        ascent.date?.let { if (it.isNotEmpty()) fields["ascent[date]"] = it }
        ascent.gradeOpinionInt?.let { fields["ascent[grade_opinion_int]"] = it.toString() }
        ascent.details?.let { fields["ascent[details]"] = it }
        fields["ascent[rating]"] = ascent.rating.toString()
        ascent.firstAscent?.let { if (it.isNotEmpty()) fields["ascent[first_ascent]"] = it }
        return fields
    }
}
