/*
 * Backs a form that creates or edits a route: each field is a LiveData, formValid is recomputed
 * whenever any of them changes, and saveRoute copies the fields into the Route, upserts it and
 * optionally stores a topo item from points. Set cragId and sectorId before loadRoute, because it
 * reads both. Call loadRoute before any other method that touches route and before formValid is
 * observed.
 */
package app.route.form

import android.graphics.PointF
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.AppDatabase
import app.grade.GradeTable
import com.sollevik.sollevik.models.Route
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.models.TopoItem

class RouteFormViewModel : ViewModel() {

    /**
     * Assigned only by loadRoute. Reading it earlier throws UninitializedPropertyAccessException,
     * and that includes validate, hasChanges, saveRoute and the tag setters.
     */
    lateinit var route: Route

    var cragId = 0
    var sectorId = 0
    /**
     * When non-null, saveRoute saves these points as an editable, deletable topo item linked to
     * the saved route's id under topoId.
     */
    var points: ArrayList<PointF>? = null
    var topoId = 0

    val sectorName = MutableLiveData<String>()
    val name = MutableLiveData<String>()
    val genre = MutableLiveData<String>()
    val grade = MutableLiveData<String>("")
    val gradeInfo = MutableLiveData<String>()
    val info = MutableLiveData<String>()
    val beta = MutableLiveData<String>()
    val routeSetter = MutableLiveData<String>()
    val settingYear = MutableLiveData<String>()
    val edited = MutableLiveData<Boolean>()
    val formValid = MediatorLiveData<Boolean>()

    /**
     * A MediatorLiveData listens to its sources only while it has an active observer. Because
     * grade starts as "", validate runs as soon as formValid is observed, so route must already be
     * loaded by then.
     */
    init {
        formValid.addSource(sectorName) { validate() }
        formValid.addSource(name) { validate() }
        formValid.addSource(genre) { validate() }
        formValid.addSource(grade) { validate() }
        formValid.addSource(gradeInfo) { validate() }
        formValid.addSource(info) { validate() }
        formValid.addSource(beta) { validate() }
        formValid.addSource(routeSetter) { validate() }
        formValid.addSource(settingYear) { validate() }
        formValid.addSource(edited) { validate() }
    }

    /**
     * The form is valid only with a chosen sector, a non-empty name, a genre and a non-empty
     * grade, and only if hasChanges reports a difference. An unchanged form therefore cannot be
     * saved.
     */
    fun validate() {
        formValid.value = sectorId > 0
                && !name.value.isNullOrEmpty()
                && genre.value != null
                && !grade.value.isNullOrEmpty()
                && hasChanges()
    }

    fun saveRoute(): Boolean {
        if (formValid.value != true) return false

        route.cragId = cragId
        route.sectorId = sectorId
        route.name = name.value
        route.genre = genre.value
        // The !! cannot fail here, because the guard above requires a non-empty grade.
        route.gradeInt = GradeTable.pointsForGrade(grade.value!!)
        route.gradeInfo = gradeInfo.value
        route.info = info.value
        route.beta = beta.value
        route.routeSetter = routeSetter.value
        route.settingYear = settingYear.value?.toIntOrNull()
        // Setting this marks the route as needing sync, and the topo item below is marked the same
        // way.
        route.syncRequired = 1

        // A null result from upsertRoute makes saveRoute return false, and then no topo item is
        // saved.
        AppDatabase.routes.upsertRoute(route)?.let { routeId ->
            if (route.id == 0) {
                GradeTable.categoryForPoints(route.gradeInt)?.toInt()?.let { gradeCategory ->
                    AppDatabase.crags.adjustGradeCount(cragId, gradeCategory, genre.value!!)
                }
            }

            points?.let {
                val topoItem = TopoItem().apply {
                    this.routeId = routeId
                    this.topoId = this@RouteFormViewModel.topoId
                    this.editable = true
                    this.deletable = true
                    this.syncRequired = 1
                    this.points = it.toList()
                }

                AppDatabase.topoItems.save(topoItem)
            }

            // Reports success only when the route's sector already has a server id.
            return AppDatabase.sectors.findServerIdById(route.sectorId) != null
        }

        return false
    }

    /**
     * The array order must match the fields: 0 crimpers through 5 tufas. A shorter array throws
     * ArrayIndexOutOfBoundsException. The setters below follow the same pattern.
     */
    fun setHolds(holds:BooleanArray) {
        edited.value = true
        route.apply {
            crimpers = holds[0]
            slopers = holds[1]
            jugs = holds[2]
            crack = holds[3]
            pockets = holds[4]
            tufas = holds[5]
        }
    }

    fun setOtherTags(otherTags:BooleanArray) {
        edited.value = true
        route.apply {
            sitStart = otherTags[0]
            topLastHold = otherTags[1]
            tradGearRequired = otherTags[2]
            dangerous = otherTags[3]
        }
    }

    fun selectSector(selectedId:Int) {
        // An id of 0 means no sector was picked. A sector is chosen automatically only when the
        // crag has exactly one; otherwise sectorId and sectorName are left as they were.
        if (selectedId == 0) {
            val sectors = AppDatabase.sectors.loadSectorsByCrag(cragId)

            if (sectors.size == 1) {
                sectorId = sectors[0].id
                sectorName.value = sectors[0].name
            }

        } else {
            sectorId = selectedId
            // If no sector has this id, sectorName becomes null while sectorId still takes the new
            // value.
            sectorName.value = AppDatabase.sectors.getSector(selectedId)?.name
        }
    }

    fun setSteepness(steepness:BooleanArray) {
        edited.value = true
        route.apply {
            roof = steepness[0]
            overhang = steepness[1]
            vertical = steepness[2]
            slab = steepness[3]
            traverse = steepness[4]
        }
    }

    fun setStyle(style:BooleanArray) {
        edited.value = true
        route.apply {
            fingery = style[0]
            powerful = style[1]
            dyno = style[2]
            endurance = style[3]
            technical = style[4]
            mental = style[5]
        }
    }

    // True when the form differs from the loaded route or a tag was edited
    fun hasChanges() =
        !(name.value == route.name
                && ((if (route.sectorId == -1) 0 else route.sectorId) == sectorId)
                && genre.value == route.genre
                && grade.value == route.grade
                && gradeInfo.value == route.gradeInfo
                && info.value == route.info
                && beta.value == route.beta
                && routeSetter.value == route.routeSetter
                && settingYear.value == route.settingYear?.toString()
                && edited.value != true)

    fun getGradeOptions(): Array<String> {
        // Falls back to the "Sport" grade list while no genre is set.
        return GradeTable.gradesForType(genre.value ?: "Sport").toTypedArray()
    }

    fun isSuggestable(): Boolean {
        return AppDatabase.crags.getCragById(cragId)?.suggestable ?: false
    }

    fun loadRoute(routeId:Int) {
        // For a new route only the Route object is created, and the form LiveData keep their
        // current values.
        if (routeId == 0) {
            route = Route().apply {
                editable = true
                deletable = true
                sectorId = this@RouteFormViewModel.sectorId
            }
        } else {
            // The !! throws if no route with this id exists for the crag. The loaded sectorId is
            // then replaced by the view model's sectorId.
            route = AppDatabase.routes.getRouteDetails(cragId, routeId)!!
            route.sectorId = sectorId
            name.value = route.name
            genre.value = route.genre
            grade.value = route.grade
            gradeInfo.value = route.gradeInfo
            info.value = route.info
            beta.value = route.beta
            routeSetter.value = route.routeSetter
            settingYear.value = route.settingYear?.toString()
        }
    }

    fun getSectors(): List<Sector> {
        return AppDatabase.sectors.loadSectorsByCrag(cragId)
    }
}
