/*
 * Wraps team and crag maintainership calls to the default API service, each taking success and
 * error callbacks instead of returning a value. Every call is composed with the shared
 * RxSchedulers transformers and subscribed at once. Failures are logged through Timber and passed
 * on as their localized message. Revoking maintainership also clears the crag's maintainer columns
 * in the local database, and updateTeam reads the raw HTTP response to handle not-found and
 * conflict replies itself.
 */
package app.climber.addmember

import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Climber
import com.sollevik.sollevik.models.Team
import com.sollevik.sollevik.models.gson.ClimbersWrapper
import com.sollevik.sollevik.models.gson.SearchClimber
import com.sollevik.sollevik.models.gson.SearchClimbersWrapper
import com.sollevik.sollevik.models.gson.TeamWrapper
import com.google.gson.Gson

import app.database.ApiClient
import app.database.AppDatabase
import app.grade.RxSchedulers

import retrofit2.Response
import timber.log.Timber

object TeamService {

    fun addTeam(
        name: String,
        paymentPolicy: String,
        result: (Team) -> Unit,
        onError: (String) -> Unit
    ) {
        ApiClient.getDefaultService().addTeam(name, paymentPolicy)
            .compose(RxSchedulers.applySingleSchedulers())
            .subscribe({ teamWrapper: TeamWrapper ->
                result(teamWrapper.team)
            }, { throwable: Throwable ->
                Timber.d(throwable)
                onError(throwable.localizedMessage)
            }
            )
    }

    fun getTeam(
        teamId: Int,
        result: (Team) -> Unit,
        onError: (String) -> Unit
    ) {
        ApiClient.getDefaultService().getTeam(teamId)
            .compose(RxSchedulers.applySingleSchedulers())
            .subscribe({ teamWrapper: TeamWrapper ->
                result(teamWrapper.team)
            }, { throwable: Throwable ->
                Timber.d(throwable)
                onError(throwable.localizedMessage)
            }
            )
    }

    fun inviteMembers(
        teamId: Int,
        climberIds: IntArray,
        result: (List<Climber>) -> Unit,
        onError: (String) -> Unit
    ) {
        // All ids are sent in one request, and the reply's climbers go to result as received.
        ApiClient.getDefaultService().inviteMembers(teamId, climberIds)
            .compose(RxSchedulers.applySingleSchedulers())
            .subscribe({ clubWrapper: ClimbersWrapper ->
                result(clubWrapper.climbers)
            }, { throwable: Throwable ->
                Timber.d(throwable)
                onError(throwable.localizedMessage)
            }
            )
    }

    fun revokeMaintainership(
        cragId: Int,
        teamId: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Arguments go team first, then crag, the reverse of this method's own parameter order.
        val observable = ApiClient.getDefaultService().revokeCragMaintainership(
            teamId, cragId
        )
        observable
            .compose(RxSchedulers.applyCompletableSchedulers())
            .subscribe(//action to be performed if query executed successfully
                {
                    // The local crag is looked up by its server id; when none is found, 0 is
                    // passed to the update.
                    val team_id = AppDatabase.crags.findIdByServerId(cragId)
                    // Marks the crag as free and clears its maintainer team, with
                    // UserMaintainership set to the string "0".
                    AppDatabase.crags.updateRow(
                        team_id ?: 0,
                        mapOf(
                            "MaintenanceState" to Crag.MaintenanceState.FREE.toString(),
                            "MaintainerTeamId" to null,
                            "MaintainerTeamName" to null,
                            "UserMaintainership" to "0"
                        )
                    )
                    // onSuccess runs only after the local row update.
                    onSuccess()
                }) { error: Throwable ->
                Timber.d(error) //log an error
                onError(error.localizedMessage)
            }
    }

    fun searchClimbers(
        club_id: Int?,
        name: String?,
        result: (List<SearchClimber>) -> Unit,
        onError: (String) -> Unit
    ) {
        // club_id and name are passed through as given, null included.
        ApiClient.getDefaultService().searchClimbers(club_id, name)
            .compose(RxSchedulers.applySingleSchedulers())
            .subscribe({ searchClimbersWrapper: SearchClimbersWrapper ->
                result(searchClimbersWrapper.climbers)
            }, { throwable: Throwable ->
                Timber.d(throwable)
                onError(throwable.localizedMessage)
            }
            )
    }

    fun takeMaintainership(
        teamId: Int,
        cragId: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val observable = ApiClient.getDefaultService().takeCragMaintainership(
            teamId,
            cragId
        )
        observable
            .compose(RxSchedulers.applyCompletableSchedulers())
            .subscribe(//action to be performed if query executed successfully
                { onSuccess() }
            ) { error: Throwable ->  //in case of errors
                Timber.d(error)
                onError(error.localizedMessage)
            }
    }

    fun updateTeam(
        teamId: Int,
        name: String,
        updatedAt: Int,
        result: (Team) -> Unit,
        onError: (String) -> Unit
    ) {
        // HTTP failures arrive as a Response and are checked by status code; other errors,
        // including a 409 body that fails to parse, reach the error handler in subscribe.
        ApiClient.getDefaultService()
            .updateTeam(teamId, name, updatedAt)
            .compose(RxSchedulers.applySingleSchedulers())
            .subscribe({ response: Response<TeamWrapper> ->
                response.let {
                    // A successful body yields the team directly; only when it is missing are the
                    // status codes checked.
                    var team = it.body()?.team
                    val errorBody = it.errorBody()
                    if (team == null) {
                        if (it.code() == 404) {
                            // A 404 also removes the team row locally, by the id given here.
                            AppDatabase.teams.deleteRow(teamId)
                            onError("Error. Team not found.")
                        } else if (it.code() == 409 && errorBody != null) {
                            // On 409, the error body is parsed as a TeamWrapper and its team is
                            // passed to result as on success, with no onError call.
                            team = Gson().fromJson(errorBody!!.string(), TeamWrapper::class.java).team
                        } else {
                            // Any other failure code reports the HTTP status message.
                            onError(it.message())
                        }
                    }
                    // result runs only when a team came from the body or the conflict reply.
                    team?.let { team -> result(team) }
                }
            }, { throwable: Throwable ->
                Timber.d(throwable)
                onError(throwable.localizedMessage)
            })
    }
}
