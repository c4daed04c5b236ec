/*
 * Shows a bottom sheet listing crag and route actions and, when one is tapped, either launches the
 * matching screen or changes the local database. Companion functions build action lists as Triples
 * of (string resource id, drawable id, divider flag). newInstance splits these into three parallel
 * arrays plus a title in the arguments bundle, and onViewCreated zips them back into Triples for
 * ActionAdapter. Each row remembers its string id, and onActionSelected dispatches on that id,
 * reading the selected crag, sector, route and topo item from the CragViewModel shared with the
 * host activity. Most branches dismiss the sheet at once, but the two confirm-dialog branches
 * dismiss it only when their dialog closes.
 */
package app.sync

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollevik.sollevik.MyApplication
import com.sollevik.sollevik.R
import com.sollevik.sollevik.ascentedit.ActivityAscentEdit
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.RouteListItem
import com.sollevik.sollevik.models.TopoItem
import com.sollevik.sollevik.routeinfo.ActivityRouteInfo
import com.sollevik.sollevik.services.AscentsService
import com.sollevik.sollevik.topomaker.CragSyncService
import com.sollevik.sollevik.topomaker.drawline.ActivityDrawLine
import com.sollevik.sollevik.topomaker.routeform.ActivityRouteForm
import com.sollevik.sollevik.topomaker.sectorform.ActivitySectorForm
import com.sollevik.sollevik.topomaker.topoform.ActivityTopoForm
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.crag.ViewIds
import app.crag2.CragViewModel
import app.database.AppDatabase
import app.grade.GradeTable
import app.grade.MapHelpers

class TopoActionsSheet: BottomSheetDialogFragment() {

    /**
     * activityViewModels gives this fragment the same CragViewModel instance as its host activity,
     * so selections made in the activity are readable here and LiveData values set here reach the
     * activity's observers.
     */
    private val viewModel: CragViewModel by activityViewModels()

    companion object TopoActionsFactory
    {
        // Starts the line-drawing screen with request code 5, passing the crag id, the current
        // sector id and the id of the allTopos entry found by selectedTopoId (0 when any part of
        // that chain is null). selectedTopoItemId is reset to 0 only after the intent is built;
        // the redraw branch in onActionSelected passes that id, and this one does not.
        fun openDrawLine(ed: Activity, viewModel: CragViewModel) {
            val intent = Intent(ed, ActivityDrawLine::class.java)
                .putExtra("cragId", viewModel.crag?.id)
                .putExtra("sectorId", viewModel.currentSector.value?.id)
                .putExtra("topoId", viewModel.crag?.allTopos?.get(viewModel.selectedTopoId)?.id ?: 0)
            ed.startActivityForResult(intent, 5)
            viewModel.selectedTopoItemId = 0
        }

        // Returns all four add actions only when the crag is addable or suggestable, and an empty
        // list otherwise. None of them shows a divider.
        fun buildAddActions(crag: Crag): MutableList<Triple<Int, Int, Boolean>> {
            return if (crag.addable || crag.suggestable)
                listOf(
                    Triple(R.string.action_add_route, R.drawable.ic_route, false),
                    Triple(R.string.action_draw_route, R.drawable.ic_draw, false),
                    Triple(R.string.action_add_topo_image, R.drawable.ic_topo_image, false),
                    Triple(R.string.action_add_sector, R.drawable.ic_sector, false),
                ).toMutableList()
            else
                ArrayList()
        }

        fun buildActions(doneState: Int, editable: Boolean, deletable: Boolean, syncRequired: Int, item: TopoItem?)
        : MutableList<Triple<Int,Int, Boolean>>
        {
            val actions = mutableListOf<Triple<Int, Int, Boolean>>()

            // The details entry and the ascent entry below are always added first, so the list
            // holds at least two entries before the index-based inserts further down.
            actions.add(
                Triple(
                    R.string.show_route_details,
                    R.drawable.ic_details,
                    false
                )
            )

            // Exactly one of these two entries is added: log an ascent when the route is not done,
            // or edit the ascent when it is.
            if (doneState != 1) // doneState: 1 = done, 2 = todo, 0 = neither
                actions.add(
                    Triple(
                        R.string.action_done,
                        R.drawable.ic_log_ascent_vector,
                        false
                    )
                )
            else
                actions.add(
                    Triple(
                        R.string.edit_ascent,
                        R.drawable.ic_log_edit_ascent_vector,
                        false
                    )
                )

            if (!(doneState == 1 || doneState == 2)) {
                actions.add(Triple(R.string.add_todo, R.drawable.ic_add_todo_list_vector, false))
            }

            if (doneState != 1) {// todo
                if (doneState == 2) {
                    actions.add(
                        Triple(
                            R.string.remove_todo,
                            R.drawable.ic_remove_todo_list_vector,
                            false
                        )
                    )
                }
            }

            if (editable) {
                actions.add(Triple(R.string.edit_route_info, R.drawable.ic_edit, false))
            }
            // The label depends on syncRequired: 2 offers to take the route out of the delete
            // queue, and any other value offers deletion. The divider shows only when a topo item
            // is given and that item is not deletable.
            if (deletable) {
                if (syncRequired == 2) { // flagged delete
                    actions.add(
                        Triple(
                            R.string.remove_route_from_delete_queue,
                            R.drawable.ic_delete,
                            item != null && !item.deletable
                        )
                    )
                } else {
                    actions.add(
                        Triple(
                            R.string.delete_route,
                            R.drawable.ic_delete,
                            item != null && !item.deletable
                        )
                    )
                }
            }
            // Redraw is inserted at index 2 when the route is editable and at index 1 otherwise.
            // Both indices are valid because the list already holds at least two entries.
            if (item != null && item.editable) actions.add(
                (if (editable) 2 else 1),

                Triple(R.string.action_redraw_route, R.drawable.ic_edit, false)
            )
            // When deletable, size-1 is the index of the route delete entry, which was appended
            // last, so topo removal lands just before it. Otherwise topo removal is appended at
            // the end. This entry always shows a divider, and its label switches to the restore
            // text when the item's syncRequired is 2.
            if (item != null && item.deletable) actions.add(
                if (deletable) actions.size - 1 else actions.size,
                Triple(
                    if (item.syncRequired == 2) R.string.action_remove_topo_item_from_delete_queue
                    else R.string.action_remove_route_from_topo,
                    R.drawable.ic_delete,
                    true
                )
            )
            return actions
        }

        // A Bundle cannot hold the Triples directly, so their parts go in as three arrays in the
        // same order. onViewCreated reads the same three keys and rejoins them by position. A null
        // title is stored as null, and the title view is made visible only when the title is
        // non-null.
        fun newInstance(actionResIds: List<Triple<Int, Int, Boolean>>, title: String?): TopoActionsSheet {
            val fragment = TopoActionsSheet()
            val bundle = Bundle()
            bundle.putIntArray("ACTION_TEXTS", actionResIds.map{it.first}.toIntArray())
            bundle.putIntArray("ACTION_IMAGES", actionResIds.map{it.second}.toIntArray())
            bundle.putBooleanArray("ACTION_DIVIDERS", actionResIds.map{it.third}.toBooleanArray())
            bundle.putString("TITLE", title)
            fragment.arguments = bundle
            return fragment
        }

        fun actionsFor(route: RouteListItem, item: TopoItem?): MutableList<Triple<Int, Int, Boolean>> {
            val route2 = app.database.AppDatabase.routes.getRouteByServerId(route.routeServerId)
            val ascent = app.database.AppDatabase.ascents.findByRouteId(route.routeServerId)
            if (ascent != null && ascent.syncRequired < 2 && route2 != null) {
                route2.done = if (ascent.isTodo) "todo" else "done"
            }
            val done = if (route2?.done != null) {
                if (route2.done == "done")
                    1
                else if (route2.done == "todo")
                    2
                else
                    0
            } else
                0
            return buildActions(done, route.editable, route.deletable, route.syncRequired, item)
        }
    }


    /**
     * actionRes holds the string id of the bound action and is overwritten on every bind, so a
     * recycled row reports the action it currently shows. As an inner class, the holder calls the
     * fragment's onActionSelected directly.
     */
    inner class ActionViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_topoaction_list_dialog_item, parent, false)) {

        var actionRes = 0
        val text: TextView = itemView.findViewById(ViewIds.text)
        val image: ImageView = itemView.findViewById(ViewIds.image)
        val divider: View = itemView.findViewById(ViewIds.divider)

        init {

            itemView.setOnClickListener {
                onActionSelected(actionRes)
            }
        }
    }

    /**
     * The first element of each Triple is used both as the visible label and as the key for
     * onActionSelected. The builders' string ids must therefore match the branches there, and an
     * unmatched id only dismisses the sheet.
     */
    inner class ActionAdapter(private val actions: List<Triple<Int, Int, Boolean>>) : RecyclerView.Adapter<ActionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
            return ActionViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
            holder.actionRes = actions[position].first
            holder.text.text = getString(actions[position].first)
            holder.image.setImageResource(actions[position].second)
            holder.divider.visibility = if (actions[position].third) View.VISIBLE else View.GONE
        }

        override fun getItemCount() = actions.size
    }

    /**
     * Builds the list only when all three arrays are present; otherwise no adapter is set and the
     * list stays empty. zip stops at the shortest array, so arrays of different lengths silently
     * drop their trailing entries.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { args ->
            args.getString("TITLE")?.let {
                requireView().findViewById<TextView>(ViewIds.title).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.title).text = it
            }
            val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.list).apply { layoutManager = LinearLayoutManager(context) }
            val texts = args.getIntArray("ACTION_TEXTS")
            val images = args.getIntArray("ACTION_IMAGES")
            val dividers = args.getBooleanArray("ACTION_DIVIDERS")
            if ((texts != null) && (images != null) && (dividers != null)) {
                val list = texts.zip(images.toList()).zip(dividers.toList())
                    .map { (textImage, divider) -> Triple(textImage.first, textImage.second, divider) }
                recyclerView.adapter = ActionAdapter(list)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottomsheet_topo_actions, container, false)
    }

    /**
     * Request codes used here: 3 route info, 4 route form, 5 draw line, 6 topo form, 7 sector
     * form, 8 ascent edit. Branches that finish normally reach dismiss() at the end, while the two
     * confirm-dialog branches return early.
     */
    fun onActionSelected(actionRes: Int) {
        when (actionRes) {
            R.string.action_draw_route -> {
                activity?.let { edx ->
                    TopoActionsFactory.openDrawLine(edx, viewModel)
                }
            }
            // Creates a new route in the current sector. Unlike edit_route_info further down, it
            // passes no routeId.
            R.string.action_add_route -> {
                activity?.let { edx ->
                    val intent = Intent(context, ActivityRouteForm::class.java)
                        .putExtra("cragId", viewModel.crag?.id)
                        .putExtra("sectorId", viewModel.currentSector.value?.id)
                    edx.startActivityForResult(intent, 4)
                }
            }
            R.string.action_add_sector -> {
                activity?.let { edx ->
                    val intent = Intent(context, ActivitySectorForm::class.java)
                        .putExtra("cragId", viewModel.crag?.id)
                    edx.startActivityForResult(intent, 7)
                }
            }
            R.string.action_add_topo_image -> {
                activity?.let { edx ->
                    val intent = Intent(context, ActivityTopoForm::class.java)
                        .putExtra("cragId", viewModel.crag?.id)
                        .putExtra("sectorId", viewModel.currentSector.value?.id)
                    edx.startActivityForResult(intent, 6)
                }
            }
            R.string.show_route_details -> {
                // The !! throws when no route item is selected. That check runs before activity is
                // tested, so it applies even when the fragment is detached.
                val item = viewModel.selectedRouteItem!!
                activity?.let { edx ->
                    val intent = Intent(context, ActivityRouteInfo::class.java)
                        .putExtra("routeId", item.routeId)
                        .putExtra("routeName", item.routeName)
                        .putExtra("sectorName", item.sectorName)
                        .putExtra("cragId", viewModel.crag?.id)
                    edx.startActivityForResult(intent, 3)
                }
            }
            R.string.action_done -> {
                // This branch and edit_ascent do the same thing: fetch the route by server id, ask
                // the view model for its ascent, and open the ascent editor with code 8. Either !!
                // throws if the route or the ascent is missing.
                val route = AppDatabase.routes.getRouteByServerId(viewModel.selectedRouteItem!!.routeServerId)!!
                val ascent = viewModel.getAscentForRoute(route)!!
                activity?.let { edx ->
                    val intent = Intent(context, ActivityAscentEdit::class.java)
                        .putExtra("ascent", ascent)
                    edx.startActivityForResult(intent, 8)
                }
            }
            R.string.edit_ascent -> {
                val route = AppDatabase.routes.getRouteByServerId(viewModel.selectedRouteItem!!.routeServerId)!!
                val ascent = viewModel.getAscentForRoute(route)!!
                activity?.let { edx ->
                    val intent = Intent(context, ActivityAscentEdit::class.java)
                        .putExtra("ascent", ascent)
                    edx.startActivityForResult(intent, 8)
                }
            }
            R.string.add_todo -> {
                val route = AppDatabase.routes.getRouteByServerId(viewModel.selectedRouteItem!!.routeServerId)!!
                if (route.done.isNullOrEmpty())
                    AscentsService.addTodo(route) {
                        if (it) {
                            viewModel.refresh()
                            viewModel.reselectCrag()
                        }
                    }
            }
            R.string.remove_todo -> {
                val route = AppDatabase.routes.getRouteByServerId(viewModel.selectedRouteItem!!.routeServerId)!!
                // This lookup uses route.serverId, while actionsFor uses the list item's
                // routeServerId. When no ascent is found, nothing is deleted and the sheet just
                // closes.
                val todo = app.database.AppDatabase.ascents.findByRouteId(route.serverId)
                todo?.let {
                    AscentsService.deleteAscent(it) { wasFound ->
                        if (wasFound) {
                            viewModel.refresh()
                            viewModel.reselectCrag()
                        }
                    }
                }
            }
            R.string.edit_route_info -> {
                val item = viewModel.selectedRouteItem!!

                activity?.let { edx ->
                    val intent = Intent(context, ActivityRouteForm::class.java)
                        .putExtra("cragId", viewModel.crag?.id)
                        .putExtra("sectorId", item.sectorId)
                        .putExtra("routeId", item.routeId)
                    edx.startActivityForResult(intent, 4)
                }
            }
            R.string.action_redraw_route -> {
                activity?.let { edx ->
                    val intent = Intent(context, ActivityDrawLine::class.java)
                        .putExtra("cragId", viewModel.crag?.id)
                        .putExtra("sectorId", viewModel.currentSector.value?.id)
                        .putExtra("topoId", viewModel.crag?.allTopos?.get(viewModel.selectedTopoId)?.id ?: 0)
                        .putExtra("topoItemId", viewModel.selectedTopoItemId)
                    edx.startActivityForResult(intent, 5)
                }
                viewModel.selectedTopoItemId = 0
            }
            R.string.delete_route -> {

                // The selected item is captured now, so the confirm callback acts on this route
                // even if the selection changes while the dialog is open.
                val item = viewModel.selectedRouteItem!!

                val context = requireContext()
                val myapp = MyApplication.getInstance()
                MapHelpers.showConfirmDialog(
                    context,
                    "${myapp.getString(R.string.delete)} ${item.routeName}?",
                    getString(R.string.delete),
                    R.color.ascentRedpoint,
                    {
                        val crag = viewModel.crag
                        if (crag != null) {
                            // When the grade maps to no category, the crag's grade counts are left
                            // unchanged. Otherwise they are adjusted with the extra true argument,
                            // which the restore branch below leaves out.
                            val points = GradeTable.pointsForGrade(item.grade)
                            val category = GradeTable.categoryForPoints(points)
                            if (category != null) {
                                AppDatabase.crags.adjustGradeCount(crag.id,
                                    category, item.genre, true)
                            }
                        }

                        // A route with a server id above 0 is only flagged and handed to
                        // CragSyncService, and deletedRouteId tells observers which route to hide.
                        // A local-only route (id 0 or below) is deleted outright and the view
                        // model refreshes.
                        if (item.routeServerId > 0) {
                            viewModel.deletedRouteId.value = item.routeId
                            AppDatabase.routes.markSyncRequired(item.routeId)
                            val intent = Intent(myapp, CragSyncService::class.java)
                                .putExtra("cragId", viewModel.crag?.id)
                            myapp.startService(intent)
                        } else {
                            AppDatabase.routes.deleteRow(item.routeId)
                            viewModel.refresh()
                        }

                    }).setOnDismissListener {
                    // Closing the dialog, whether by confirming or cancelling, is what dismisses
                    // the sheet.
                    dismiss()
                }
                // the dialog dismisses the sheet when it closes
                return
            }
            // Undoes a pending delete: re-adjusts the grade count without the true flag, clears
            // the route's sync flag and posts restoredRouteId. It uses selectedRouteId, whereas
            // the delete branch uses selectedRouteItem.routeId.
            R.string.remove_route_from_delete_queue -> {
                val crag = viewModel.crag
                if (crag != null) {
                    val item = viewModel.selectedRouteItem!!
                    val points = GradeTable.pointsForGrade(item.grade)
                    val category = GradeTable.categoryForPoints(points)
                    if (category != null)
                        AppDatabase.crags.adjustGradeCount(crag.id, category, item.genre)
                }

                AppDatabase.routes.clearSyncRequired(viewModel.selectedRouteId)
                viewModel.restoredRouteId.value = viewModel.selectedRouteId
            }
            R.string.action_remove_route_from_topo -> {
                val myapp = MyApplication.getInstance()
                val item = viewModel.selectedRouteItem!!
                // Both selections are captured before the dialog is shown, and either !! throws
                // here if nothing is selected.
                val topoItem = viewModel.selectedTopoItem!!
                MapHelpers.showConfirmDialog(
                    requireContext(),
                    "${myapp.getString(R.string.remove)} ${item.routeName} ${myapp.getString(R.string.from_this_topo)}?",
                    getString(R.string.remove),
                    R.color.ascentRedpoint,
                    {
                        // Same split as route deletion: a topo item with a server id is flagged
                        // and synced and its id posted, while a local-only item is deleted and the
                        // crag reselected to redraw it.
                        if (topoItem.serverId > 0) {
                            viewModel.deletedTopoItemId.value = topoItem.id
                            AppDatabase.topoItems.markSyncRequired(topoItem.id)
                            val intent = Intent(myapp, CragSyncService::class.java)
                                .putExtra("cragId", viewModel.crag?.id)
                            myapp.startService(intent)
                        } else {
                            AppDatabase.topoItems.deleteRow(topoItem.id)
                            viewModel.reselectCrag()
                        }
                    }).setOnDismissListener {
                    dismiss()
                }
                // the dialog dismisses the sheet when it closes
                return
            }
            R.string.action_remove_topo_item_from_delete_queue -> {

                // Clears the topo item's delete flag and posts its id, so observers can show the
                // item again.
                AppDatabase.topoItems.clearSyncRequired(viewModel.selectedTopoItemId)
                viewModel.restoredTopoItemId.value = viewModel.selectedTopoItemId
            }
        }
        // Reached by every branch except the two confirm-dialog branches, including ids that match
        // no branch.
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
