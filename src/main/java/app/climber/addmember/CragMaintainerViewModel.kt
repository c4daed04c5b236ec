/*
 * Holds the state for picking or creating a team, adding climbers to it and, when required, making
 * that team the maintainer of a crag. Call initCrag first, because it sets the crag id and the
 * signed-in climber's id that later calls use. The member, invited and search lists are held as id
 * lists, and the exposed climber lists look those ids up in the shared climbers map, so the map is
 * filled before ids are posted. Saving runs saveTeam, then saveSelectedMembers, then
 * ensureMaintainer, and each step reports through the result callback and the status text.
 */
package app.climber.addmember

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.database.AppDatabase
import com.sollevik.sollevik.models.Climber
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Team
import com.sollevik.sollevik.models.gson.SearchClimber

class CragMaintainerViewModel : ViewModel() {
    var editable = false
    private var maintainerRequired = false
    var invitationRequired = false
    var pendingSave = true
    var teamLoaded = false
    var climberId = 0
        private set
    var cragId = 0
        private set
    var teamId = 0
    private var teamUpdatedAt = 0
    var currentTeamName: String? = null
        private set

    private val _cragName = MutableLiveData<String>()
    val cragName: LiveData<String>
        get() = _cragName
    private val _paymentPolicy = MutableLiveData<Pair<String, String>>()
    val paymentPolicy: LiveData<Pair<String, String>>
        get() = _paymentPolicy
    val teamName = MutableLiveData<String?>()
    val status = MutableLiveData<String?>()

    /**
     * Runs computeCanSave again whenever teamName or paymentPolicy emits; teamId is only read at
     * that moment, so setting it alone does not re-run the check.
     */
    val canSave = MediatorLiveData<Boolean>().apply {
        addSource(teamName) { value = computeCanSave() }
        addSource(paymentPolicy) { value = computeCanSave() }
    }

    /**
     * For example, name "Crew" with teamId 0 and no policy gives false; once a policy is set it
     * gives true, and an existing team needs no policy.
     */
    private fun computeCanSave(): Boolean {
        val name = teamName.value
        val hasTeam = teamId > 0
        val hasPaymentPolicy = paymentPolicy.value != null
        return !name.isNullOrEmpty() && (hasTeam || hasPaymentPolicy)
    }

    private val memberIds = MutableLiveData<List<Int>?>()
    val selectedMembers = mutableMapOf<Int, Boolean>() //memberId, checked
    /**
     * Ids that have no entry in climbers are dropped, and null ids give an empty list; the lookup
     * happens each time the source ids emit.
     */
    val memberClimbers: LiveData<List<SearchClimber>> = Transformations.map(memberIds) { ids ->
        ids?.mapNotNull { id -> climbers[id] } ?: emptyList()
    }

    private val invitedIds = MutableLiveData<List<Int>?>()
    val invitedClimbers: LiveData<List<SearchClimber>> = Transformations.map(invitedIds) { ids ->
        ids?.mapNotNull { id -> climbers[id] } ?: emptyList()
    }

    private val searchResultIds = MutableLiveData<List<Int>?>()
    /**
     * Unlike the member and invited lists, this keeps null so observers can tell a cleared search
     * from an empty result.
     */
    val searchResults: LiveData<List<SearchClimber>?> = Transformations.map(searchResultIds) {
        it?.mapNotNull { id -> climbers[id] }
    }
    private val climbers = mutableMapOf<Int, SearchClimber>()

    var teams: List<Team> = emptyList()
        private set
    var currentMembers = emptyList<SearchClimber>()

    fun initCrag(cragId: Int, cragName: String, maintainerRequired: Boolean) {
        this.maintainerRequired = maintainerRequired
        this.cragId = cragId
        _cragName.value = cragName
        // The token's climber id is later used to leave the current user out of search results.
        climberId = AppDatabase.climbers.getApiToken().climberId
    }

    fun clearClimbersSelection() {
        selectedMembers.clear()
    }

    fun clearSearchResults() {
        searchResultIds.value = null
    }

    fun setMemberSelected(id: Int, isChecked: Boolean) {
        selectedMembers[id] = isChecked
    }

    fun setTeamId(teamId: Int, processing: (() -> Unit)? = null) {
        this.teamId = teamId
        val name = AppDatabase.teams.getTeam(teamId)?.name
        if (name != null) {
            teamName.value = name
            currentTeamName = name
        } else {
            teamName.value = null
            currentTeamName = null
        }
        // Clears the lists before loading, so the previous team's climbers do not stay on screen.
        memberIds.value = null
        invitedIds.value = null

        // A team id of zero or less stands for a team not yet created, so there is nothing to
        // fetch.
        if (teamId > 0) {
            // teamLoaded becomes true only after both the team fetch and the crag climber search
            // succeed; if either fails, processing is not called.
            loadTeam(teamId) {
                addClimbersToTeam(cragId, processing = {
                    teamLoaded = true
                    processing?.invoke()
                })
            }
        } else {
            teamLoaded = true
            processing?.invoke()
        }
    }

    fun setPaymentPolicy(policy: Pair<String, String>) {
        _paymentPolicy.value = policy
    }

    fun loadTeams() {
        teams = AppDatabase.teams.loadAllTeams()
    }

    fun updateMemberIds() {
        // Takes every selected key, checked or not, except those already members, invited or in
        // currentMembers. Example: selected {3, 5, 7} with member 3 and current member 7 gives
        // [5].
        searchResultIds.value = selectedMembers.keys.filter { !(memberIds.value?.contains(it) ?: false) && !(invitedIds.value?.contains(it) ?: false) && !currentMembers.any { cm -> cm.id == it } }.toList()
    }

    private fun saveSelectedMembers(processIfEditable: ((Boolean) -> Unit)) {
        // Only checked ids are sent; a map holding only false values skips the invite call.
        if (selectedMembers.containsValue(true)) {
            TeamService.inviteMembers(teamId, selectedMembers.filter { it.value }.keys.toIntArray(), { _ ->
                if (editable)
                    processIfEditable(true)
                else
                    ensureMaintainer(processIfEditable)
            }, { message ->
                message?.also { status.value = message }
                processIfEditable(false)
            })
            return
        }

        if (editable)
            processIfEditable(true)
        else
            ensureMaintainer(processIfEditable)
    }

    fun loadTeam(teamId: Int, processing: () -> Unit) {
        // The fetched team is cached locally, and its updatedAt is kept so a later updateTeam can
        // send it back.
        TeamService.getTeam(teamId, { team ->
            AppDatabase.teams.saveTeam(team)
            teamName.value = team.name
            teamUpdatedAt = team.updatedAt

            // Each climber is stored in climbers before its id is posted, so the mapped lists can
            // resolve it.
            memberIds.value = team.members.map { climber ->
                climbers[climber.id] = toSearchClimber(climber)
                climber.id
            }
            invitedIds.value = team.invitedMembers.map { climber ->
                climbers[climber.id] = toSearchClimber(climber)
                climber.id
            }

            processing()
        }, { message ->
            message?.also { status.value = it }
        })
    }

    fun addClimbersToTeam(cragId: Int? = null, searchString: String? = null, processing: (() -> Unit)? = null, failed: (() -> Unit)? = null) {
        // A null crag id is looked up as 0.
        val cragServerId = AppDatabase.crags.findServerIdById(cragId ?: 0)
        TeamService.searchClimbers(
                club_id = cragServerId,
                name = searchString?.trim(),
                result = { cl ->
                    processing?.invoke()
                    // Leave out the current climber and everyone already in or invited to the team
                    val found = cl.filter { climber ->
                        climber.id != climberId &&
                                (memberIds.value?.none { it == climber.id } ?: true) &&
                                (invitedIds.value?.none { it == climber.id } ?: true)
                    }
                    if (cragId != null) {
                        // Search by crag fills currentMembers and empties the shown results; these
                        // climbers are not put into the climbers map.
                        currentMembers = found
                        searchResultIds.value = emptyList()
                    } else {
                        // Name search results are cached and then posted as ids, in list order.
                        searchResultIds.value = found.map { climber: SearchClimber ->
                            climbers[climber.id] = climber
                            climber.id
                        }
                    }
                },
                onError = { message ->
                    failed?.invoke()
                    message?.also { status.value = it }
                }
        )
    }

    fun saveTeam(result: (Boolean) -> Unit) {
        // With no team name it returns without calling result or changing status.
        if (teamName.value == null) return
        status.value = "Saving..."

        if (teamId == 0) {
            // A new team needs paymentPolicy to be set; the first part of the pair is what is
            // sent.
            TeamService.addTeam(teamName.value!!, paymentPolicy.value!!.first, { team ->
                AppDatabase.teams.saveTeam(team)
                // The new id is stored before inviting, so invites and maintainership target the
                // created team.
                teamId = team.id

                saveSelectedMembers(result)

            }, { message ->
                message?.also { status.value = it }
                result(false)
            })
        } else {
            // Sends the updatedAt taken from loadTeam along with the new name.
            TeamService.updateTeam(teamId, teamName.value!!, teamUpdatedAt, { team ->
                AppDatabase.teams.saveTeam(team)
                saveSelectedMembers(result)
            }, { message ->
                message?.also { status.value = it }
                result(false)
            })
        }

    }

    private fun ensureMaintainer(processIfEditable: (Boolean) -> Unit) {
        // When maintainership is not needed, the save counts as done at once.
        if (!maintainerRequired) {
            processIfEditable(true)
            return
        }

        TeamService.takeMaintainership(
            teamId = teamId,
            cragId = AppDatabase.crags.findServerIdById(cragId) ?: 0,
            onSuccess = {
                if (maintainerRequired) this.submitCragMaintainer()
                else AppDatabase.crags.updateRow(cragId, mapOf("MaintainerTeamName" to teamName.value!!))
                processIfEditable(true)
            },
            onError = { message ->
                message?.also { status.value = message }
                processIfEditable(false)
            }
        )
    }

    private fun submitCragMaintainer() {
        // Writes the crag row locally with every value as a string; a null team name is stored as
        // an empty string.
        AppDatabase.crags.updateRow(
            cragId, mapOf(
                "MaintainerTeamId" to teamId.toString(),
                "MaintainerTeamName" to (teamName.value ?: ""),
                "UserMaintainership" to "1",
                "MaintenanceState" to Crag.MaintenanceState.PREMIUM_UNDER_CONSTRUCTION.toString(),
                "Suggestable" to "0",
                "Editable" to "1",
                "Addable" to "1",
                "LocalUpdatedAt" to "0"
            )
        )
    }

    private fun toSearchClimber(climber: Climber) = climber.let {
        // The display name is first and last name joined by one space; the counts are zero and the
        // photo uses the "small" image.
        SearchClimber(
            id = climber.id,
            name = "${climber.firstName} ${climber.lastName}",
            photoUrl = climber.photo?.getGsonImageUrl("small"),
            topoImages = 0,
            routes = 0,
            lines = 0,
            details = ""
        )
    }

}
