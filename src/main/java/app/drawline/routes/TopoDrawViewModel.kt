/*
 * Holds the state of one line-drawing session, shared across the activity: the topo with its
 * items, the item being edited or created, the routes not yet plotted, and the live points list.
 * load must run first, because topo and topoItem are lateinit. addPoint and undoPoint replace the
 * list, so observers fire and canUndo is recomputed. canSync copies the points into the item and
 * saves it.
 */
package app.drawline.routes

import android.graphics.PointF
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.crag2.CragViewModel
import app.database.AppDatabase
import com.sollevik.sollevik.models.RouteListItem
import com.sollevik.sollevik.models.Topo
import com.sollevik.sollevik.models.TopoItem

class TopoDrawViewModel: ViewModel() {
    var cragId = 0
        private set
    var sectorId = 0
        private set
    /**
     * Stays null when the crag is not found or sets no limit.
     */
    var topoItemLimit: Int? = null
        private set
    var topoCount = 0
        private set
    lateinit var topo: Topo
        private set
    lateinit var topoItem: TopoItem
        private set
    var routeItems = listOf<RouteListItem>()
        private set
    var routeName: String? = null
    val points = MutableLiveData<List<PointF>>()
    val canUndo = MediatorLiveData<Boolean>()

    init {
        canUndo.addSource(points, LinePointsObserver(canUndo))
    }

    fun addPoint(point: PointF) {
        val pnts = points.value?: emptyList()
        // Assigns a new list, so observers see the change.
        points.value = pnts + point
    }

    fun load(cragId: Int, sectorId: Int, topoId: Int, topoItemId: Int) {
        this.cragId = cragId
        this.sectorId = sectorId

        val crag = AppDatabase.crags.getCragById(cragId)
        topoItemLimit = crag?.topoItemLimit
        topoCount = AppDatabase.topoItems.countByCrag(cragId)

        topo = AppDatabase.topos.getById(topoId)!!
        topo.topoItems = AppDatabase.topoItems.getByTopo(topo.id)

        val items = AppDatabase.routeListQuery.queryRoutes(cragId, sectorId,
            CragViewModel.SortOrder.GRADES_ASC, "")
        // Remove routes that have already been plotted
        routeItems = items.filterNot { item -> topo.topoItems.any { it.routeId == item.routeId } }

        // A positive id edits an existing item, marked for sync. Otherwise a new item is made;
        // with limit 5 it is public only while topoCount is under 5, and with no limit isPublic
        // keeps its default.
        if (topoItemId > 0) {
            topoItem = AppDatabase.topoItems.getById(topoItemId)!!.apply {
                syncRequired = 1
            }
            val route = AppDatabase.routes.findRouteDetails(cragId, topoItem.routeId)
            routeName = route?.name
        } else {
            topoItem = TopoItem().apply {
                this.topoId = topoId
                editable = true
                deletable = true
                syncRequired = 1
                ours = true
                topoItemLimit?.let { isPublic = topoCount < it }
            }
        }
    }

    fun undoPoint() {
        val pnts = points.value
        // On an empty list the value stays empty; a null value stays null.
        points.value = pnts?.dropLast(1)
    }

    fun canSync(): Boolean {
        topoItem.points = points.value?: emptyList()

        // The save runs first, so it happens even when the method returns false; true needs a
        // saved item, a topo server id and a route server id.
        return AppDatabase.topoItems.save(topoItem) != null &&
                topo.serverId > 0 &&
                AppDatabase.routes.findServerIdById(topoItem.routeId) != null
    }

    fun setRoute(route: RouteListItem) {
        routeName = route.routeName
        topoItem.routeId = route.routeId
    }

    class LinePointsObserver(val canUndo: MediatorLiveData<Boolean>): Observer<List<PointF>> {
        override fun onChanged(t: List<PointF>?) {
            // Needs two or more points; null counts as zero.
            canUndo.value = (t?.count() ?: 0) > 1
        }
    }


}
