/*
 * Holds the state of a crag edit form and saves it: name, coordinates, visibility and team name
 * are LiveData the UI writes to, and saveEnabled is recomputed whenever any of them changes.
 * loadCrag must run before getCrag or saveCrag, because it initializes the lateinit crag. saveCrag
 * replaces a crag whose id is 0 with a fresh Crag that carries the chosen visibility and data
 * level. It then writes the name, coordinates, sync flag and any pending team request, and saves
 * through AppDatabase. summary turns the coordinates into display text.
 */
package app.crag3

import android.view.View
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.database.AppDatabase
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Crag.Visibility
import com.sollevik.sollevik.models.Crag.Visibility.DEMO
import com.sollevik.sollevik.models.Crag.Visibility.PUBLIC
import com.sollevik.sollevik.models.Crag.Visibility.TEAM
import com.sollevik.sollevik.models.Team
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Locale

class CragEditViewModel : ViewModel() {

    private lateinit var crag: Crag
    /**
     * Set by selectTeam or setPendingTeamId; when it is non-null at save time, saveCrag passes it
     * to setPendingTeamMaintainership.
     */
    private var pendingTeamId: Int? = null
    var crags = emptyList<Crag>()
        private set

    var cragId = 0
        private set

    val name = MutableLiveData<String>()
    val coordinates = MutableLiveData<LatLng>()
    val visibility = MutableLiveData<Visibility>()
    val teamName = MutableLiveData<String?>()
    val saveEnabled = MediatorLiveData<Boolean>()

    /**
     * Transformations.map applies CoordinateFormatter to each new coordinates value, so
     * LatLng(59.9, 10.75) shows as "59.900000, 10.750000".
     */
    val summary: LiveData<String> = Transformations.map(coordinates, CoordinateFormatter)

    /**
     * Every source runs the same check, so saveEnabled stays current whichever field changes.
     */
    init {
        with(saveEnabled) {
            addSource(name) { updateSaveEnabled() }
            addSource(coordinates) { updateSaveEnabled() }
            addSource(visibility) { updateSaveEnabled() }
            addSource(teamName) { updateSaveEnabled() }
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if called before loadCrag.
     */
    fun getCrag(): Crag = crag

    fun updateSaveEnabled() {
        // Save needs a non-empty name and coordinates. When cragId is 0 (a new crag), a
        // visibility is needed too, and TEAM also needs a team name.
        saveEnabled.value = name.value?.isNotEmpty() ?: false &&
            coordinates.value != null &&
            (
             // An existing crag needs no visibility
              cragId > 0 ||

             // Otherwise a visibility is needed, and a team name for team crags
             (visibility.value != null &&
                 (visibility.value != TEAM || teamName.value != null)))
    }

    fun loadCrag(cragId: Int, name: String) {
        // An id not found in the database falls back to a new Crag, and saveCrag rebuilds that
        // crag when its id is 0.
        crag = AppDatabase.crags.getCragById(cragId) ?: Crag()
        // Any positive id counts as an existing crag in updateSaveEnabled.
        this.cragId = cragId
        this.name.value = name
    }

    /**
     * Each label and its radio button map to the same visibility, so tapping either one selects
     * it; any other view sets visibility to null, which keeps save disabled for a new crag.
     */
    fun onVisibilityChecked(view: View) {
        visibility.value = when (view.id) {
            R.id.demo_text, R.id.radioButton_demo -> DEMO
            R.id.free_text, R.id.radioButton_free -> PUBLIC
            R.id.premium_text, R.id.radioButton_premium -> TEAM
            else -> null
        }
    }

    fun saveCrag(): Int? {
        // Only a crag with id 0 is rebuilt; an existing crag keeps its flags, timestamp and
        // visibility.
        if (crag.id == 0) {
            crag = Crag().apply {
                addable = true
                editable = true
                deletable = true
                // Milliseconds are divided down to whole seconds and stored as Int, so
                // 1,700,000,000,123 ms becomes 1,700,000,000.
                updatedAt = (System.currentTimeMillis()/1000).toInt()
                setVisibility(this@CragEditViewModel.visibility.value)

                // The data level is 4 when updateSubscriptionStatus returns 1, and 3 for any other
                // result.
                setDataLevel(
                    if (AppDatabase.climbers.updateSubscriptionStatus() == 1) 4
                    else 3)
            }
        }

        crag.apply {
            setName(this@CragEditViewModel.name.value)
            // When coordinates is null, both latitude and longitude are passed as null.
            setCoordinates(this@CragEditViewModel.coordinates.value?.latitude, this@CragEditViewModel.coordinates.value?.longitude)

            syncRequired =  1

            // Request maintainership for the chosen team
            pendingTeamId?.let { setPendingTeamMaintainership(it) }
        }

        // Returns the nullable Int from the crags saveCrag call unchanged.
        return AppDatabase.crags.saveCrag(crag)
    }

    fun selectTeam(teamId: Int) {
        // An unknown team id leaves pendingTeamId and teamName as they were; setting teamName
        // re-runs updateSaveEnabled through the mediator.
        AppDatabase.teams.getTeam(teamId)?.also {
            this.pendingTeamId = teamId
            this.teamName.value = it.name
        }
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, and each
     * value is printed with six decimals.
     */
    object CoordinateFormatter : Function<LatLng, String> {
        override fun apply(input: LatLng) =
            String.format(Locale.ENGLISH, "%.6f", input.latitude) +
                ", " +
                String.format(Locale.ENGLISH, "%.6f", input.longitude)
    }

    fun setCragIds(cragIds: IntArray?) {
        // A null or empty array leaves the earlier crags list in place.
        if (cragIds != null && cragIds.isNotEmpty()) {
            crags = AppDatabase.crags.getCragsByIds(cragIds.toList())
        }
    }

    fun getTeams(): List<Team> = AppDatabase.teams.loadAllTeams()

    /**
     * Unlike selectTeam, this does not look up the team or set teamName, so saveEnabled is not
     * recomputed.
     */
    fun setPendingTeamId(pendingTeamId: Int?) {
        this.pendingTeamId = pendingTeamId
    }
}
