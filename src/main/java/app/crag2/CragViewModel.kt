/*
 * Holds the state of a crag screen: the selected crag, sector, tab and route, plus approach paths
 * and a filtered route list, all read synchronously from AppDatabase. selectCrag loads the full
 * crag tree first, because loadRoutes reads currentCrag and otherwise posts a "Couldn't find crag"
 * message instead of querying. The filtered routes are recomputed from the current crag, sector,
 * sort order and search query whenever the sort order or query changes, or the sector id changes.
 * cragOverview rebuilds a one-sector summary crag whenever the current sector is reassigned.
 */
package app.crag2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.crag.loader.CragDownloadListener
import app.crag.loader.CragLoader
import app.database.AppDatabase
import app.grade.MapHelpers
import app.sync.TopoActionsSheet
import com.sollevik.sollevik.models.ApproachPath
import com.sollevik.sollevik.models.Ascent
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Route
import com.sollevik.sollevik.models.RouteListItem
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.models.TopoItem

class CragViewModel : ViewModel() {
    /**
     * Passed unchanged to routeListQuery.queryRoutes by loadRoutes; getSortOrder falls back to
     * SECTOR when no value is set.
     */
    enum class SortOrder {
        SECTOR,
        GRADES_ASC,
        GRADES_DESC,
        RATING,
        ASCENTS
    }

    var dataLoaded: Boolean = false
    /**
     * These ids are read by selectedRouteItem and selectedTopoItem, which query the database on
     * every access rather than caching a row.
     */
    var selectedTopoId: Int = 0
    var selectedRouteId: Int = 0
    var selectedTopoItemId: Int = 0

    private val currentCrag = MutableLiveData<Crag>()
    private var _selectedTab = MutableLiveData<Int>()
    val selectedTab: LiveData<Int>
        get() = _selectedTab
    private val _currentSector = MutableLiveData<Sector>()
    val currentSector: LiveData<Sector>
        get() = _currentSector
    private val _selectedRoute = MutableLiveData<RouteListItem>()
    val selectedRoute: LiveData<RouteListItem>
        get() = _selectedRoute
    private val _approachPaths = MutableLiveData<List<ApproachPath>>()
    val approachPaths: LiveData<List<ApproachPath>>
        get() = _approachPaths
    private val sortOrder = MutableLiveData<SortOrder>()
    private val searchQuery = MutableLiveData<String>()
    private val _filteredRoutes = MediatorLiveData<List<RouteListItem>>()
    val filteredRoutes: LiveData<List<RouteListItem>>
        get() = _filteredRoutes
    val deletedRouteId = MutableLiveData<Int>()
    val restoredRouteId = MutableLiveData<Int>()
    val deletedTopoItemId = MutableLiveData<Int>()
    val restoredTopoItemId = MutableLiveData<Int>()
    val sectorSelection = MutableLiveData<Pair<Boolean, Sector>>()

    private val _cragList = MutableLiveData<List<Crag>>()
    val cragList: LiveData<List<Crag>>
        get() = _cragList

    /**
     * Runs on every sector change. It overwrites that sector's routes and image url in place with
     * rows for the current crag (id 0 when no crag is set), then wraps the sector in a summary
     * crag.
     */
    val cragOverview: LiveData<Crag> = Transformations.map(_currentSector) { sec ->
        sec.routes = AppDatabase.routes.getRoutesByCragAndSector(this@CragViewModel.currentCrag.value?.id ?: 0, sec.id)
        sec.sectorImgUrl = AppDatabase.photos.getSectorTopoPhoto(sec.id)?.hugeUrl
        buildCragFromSector(sec)
    }

    /**
     * Carries a message text and an optional Int; loadRoutes sends ("Couldn't find crag", null)
     * when no crag is selected.
     */
    val messageEvents = MutableLiveData<Pair<String, Int?>>()

    init {
        // Starts on the in-memory pseudo-sector with id 0 named "all", matching what selectSector
        // builds for id 0.
        _currentSector.value = Sector().apply {
            this.id = 0
            this.name = "all"
        }
        sortOrder.value = SortOrder.SECTOR
        searchQuery.value = ""

        // Both sources already hold values, so once filteredRoutes gains an active observer each
        // one triggers loadRoutes; before selectCrag this produces the missing-crag message.
        this._filteredRoutes.run {
            addSource(sortOrder) {
                loadRoutes()
            }

            addSource(searchQuery) {
                loadRoutes()
            }
        }
    }

    val selectedRouteItem: RouteListItem?
        get() {
            return AppDatabase.routes.getRouteListItem(selectedRouteId)
        }

    val selectedTopoItem: TopoItem?
        get() {
            return AppDatabase.topoItems.getById(selectedTopoItemId)
        }

    val crag: Crag?
        get() = currentCrag.value

    val cragLiveData: LiveData<Crag>
        get() = currentCrag

    /**
     * Returns an empty list when the route id is not stored. topoId defaults to 0, and whatever
     * getById returns for it is handed to TopoActionsSheet.actionsFor.
     */
    fun getRouteActions(routeId: Int, topoId: Int =0): List<Triple<Int, Int, Boolean>> {
        val route = AppDatabase.routes.getRouteListItem(routeId)
        return if (route != null) {
            val topoItem = AppDatabase.topoItems.getById(topoId)
            TopoActionsSheet.actionsFor(route, topoItem)
        } else listOf()
    }

    fun getSortOrder(): SortOrder {
        return sortOrder.value ?: SortOrder.SECTOR
    }

    fun hasSearchQuery(): Boolean {
        return !searchQuery.value.isNullOrEmpty()
    }

    /**
     * Uses setValue, so it must run on the main thread. A null sector falls back to id 0.
     */
    fun loadRoutes() {
        val selectedCrag = currentCrag.value
        if (selectedCrag == null) {
            messageEvents.setValue(Pair("Couldn't find crag", null))
        } else {
            this._filteredRoutes.value = AppDatabase.routeListQuery.queryRoutes(selectedCrag.id, this._currentSector.value?.id ?: 0, sortOrder.value, searchQuery.value)
        }
    }

    fun isMaintainer(): Boolean {
        val teams = AppDatabase.teams.loadAllTeams()

        // Compares the crag's maintainer team id against each locally stored team; an empty team
        // list gives false.
        return teams.any { team -> currentCrag.value?.maintainerTeam?.id == team.id }
    }

    /**
     * Resets to the first tab, then sets currentCrag before loadRoutes, which reads it. The
     * current sector is kept as it was.
     */
    fun selectCrag(cragId: Int) {
        _selectedTab.value = 0
        currentCrag.value = loadCrag(cragId)

        _approachPaths.value = AppDatabase.approachPaths.getPathsForCrag(cragId)

        // Load the routes for this crag
        loadRoutes()
    }

    fun saveCrags(crags: List<Crag>) {
        _cragList.value = crags
    }

    fun setSelectedTab(tab: Int) {
        _selectedTab.value = tab
    }

    fun selectRoute(route: RouteListItem) {
        _selectedRoute.value = route
    }

    fun setSortOrder(order: SortOrder) {
        sortOrder.value = order
    }

    fun setSearchQuery(query: String) {
        searchQuery.value = query
    }

    /**
     * Ids 0 and -1 build the in-memory "all" and "unattached" sectors; other ids load from the
     * database. The sector is always reassigned, so cragOverview recomputes, but routes reload
     * only when the id differs: selecting 3 while on 3 skips loadRoutes.
     */
    fun selectSector(sectorId: Int) {
        val sector = this._currentSector.value
        val selectionChanged = sector == null || sector.id != sectorId
        this._currentSector.value = when (sectorId) {
            0 -> Sector().apply {
                this.id = 0
                this.name = "all"
            }
            -1 -> Sector().apply {
                this.id = -1
                this.name = "unattached"
            }
            else -> AppDatabase.sectors.getSector(sectorId)
        }

        if (selectionChanged) {
            loadRoutes()
        }
    }

    /**
     * Counts use exact genre strings, so other genres land in no count. For example, two Sport
     * routes and one Boulder route give sportCount 2, boulderCount 1, and zero for trad and DWS.
     */
    fun buildCragFromSector(sector: Sector): Crag {
        return Crag().apply {
            tradCount = sector.routes.filter { it.genre == "Traditional" }.count()
            sportCount = sector.routes.filter { it.genre == "Sport" }.count()
            boulderCount = sector.routes.filter { it.genre == "Boulder" }.count()
            dwsCount = sector.routes.filter { it.genre == "DWS" }.count()

            sectors = listOf(sector)
            groupedGradeCounts = MapHelpers.buildGradeHistogram(sector.routes, true)
        }
    }

    /**
     * The visibilities array is indexed by path position and needs at least one entry per path.
     * The path objects are changed in place and saved, then the list is reassigned so observers
     * fire; with no paths loaded, null is stored.
     */
    fun updateApproachVisibility(visibilities: BooleanArray) {
        val approachPaths = this._approachPaths.value?.mapIndexed { index, approachPath ->
            approachPath.apply {
                this.visible = visibilities[index]
            }
        }

        if (approachPaths != null) {
            AppDatabase.approachPaths.updateVisibility(approachPaths)
        }

        this._approachPaths.value = approachPaths
    }

    /**
     * Reduces the loader callbacks to a boolean: an error gives false and any completed load gives
     * true, ignoring the crag list.
     */
    class CragLoadListener(private val result: (success: Boolean) -> Unit) : CragDownloadListener {
        override fun onError() {
            result(false)
        }

        override fun onCragsLoaded(crags: MutableList<Crag>?) {
            result(true)
        }
    }

    fun refresh() {
        this.loadRoutes()
    }

    /**
     * Reloads the crag tree from the database without touching the tab, approach paths or route
     * list.
     */
    fun reselectCrag() {
        if (currentCrag.value == null) {
            throw Exception("Crag is not set")
        } else {
            currentCrag.value = loadCrag(currentCrag.value!!.id)
        }
    }

    fun canEdit(): Boolean {
        // Editing is allowed when updateSubscriptionStatus returns 1, or when a local team
        // maintains the crag.
        return AppDatabase.climbers.updateSubscriptionStatus() == 1 || this.isMaintainer()
    }

    /**
     * Returns an empty list without a crag. On pages other than 2, buildAddActions must return a
     * mutable list with at least two entries, or removeAt(1) throws.
     */
    fun getAddActions(page: Int): List<Triple<Int, Int, Boolean>> {
        val crag = this.currentCrag.value ?: return listOf()
        val addActions = TopoActionsSheet.buildAddActions(crag)

        // The second entry is only kept on page 2
        if (page != 2) {
            addActions.removeAt(1)
        }

        return addActions
    }

    fun getAscentForRoute(r: Route): Ascent? {
        val ascent = AppDatabase.ascents.findByRouteId(r.serverId)
        return if (ascent != null && ascent.syncRequired < 2) {
            ascent
        } else {
            val crag = AppDatabase.crags.getCragById(r.cragId)
            if (crag != null) {
                Ascent(r.serverId, r.name, crag.serverId, crag.name, r.genre, r.grade, r.gradeInt, r.rating, r.imageUrl).apply {
                    this.isTodo = r.done != null && r.done == "todo"
                }
            } else {
                ascent
            }
        }
    }

    /**
     * Calls result(true) at once when the crag is stored with dataLevel 3 or more. Otherwise it
     * starts a full load whose listener reports the outcome later.
     */
    fun downloadCragIfNeeded(context: Context, cragId: Int, result: (Boolean) -> Unit) {
        val crag = AppDatabase.crags.getCragById(cragId)
        if (crag != null && crag.dataLevel >= 3) {
            result(true)
        } else {
            CragLoader(CragLoadListener(result), context).loadFullCrag(cragId, false, false)
        }
    }

    /**
     * Fills the tree one level at a time: sectors and markers, then each sector's topos, then each
     * topo's routes and topo items. Returns null when the crag id is not stored.
     */
    fun loadCrag(cragId: Int): Crag? {
        var crag = AppDatabase.crags.getCragById(cragId)
        crag?.run {
            this.sectors = AppDatabase.sectors.loadSectorsByCrag(cragId)
            this.mapMarkers = AppDatabase.markers.getMarkersByCrag(cragId)
            for (sector in this.sectors) {
                sector.topos = AppDatabase.topos.getBySector(sector.id)
                for (topo in sector.topos) {
                    topo.routes = AppDatabase.routes.getRoutesByTopo(topo.id)
                    topo.topoItems = AppDatabase.topoItems.getByTopo(topo.id)

                }
            }
        }
        return crag
    }


    fun findRouteIdByServerId(routeServerId: Int): Int? {
        return AppDatabase.routes.findIdByServerId(routeServerId)
    }

    fun findSectorIdByServerId(sectorServerId: Int): Int? {
        return AppDatabase.sectors.findIdByServerId(sectorServerId)
    }

}
