/*
 * Builds the route form from the intent extras and RouteFormViewModel. The view model's ids and
 * points are set on every creation, but the route is loaded only when there is no retained input.
 * Four tag grids are filled from the loaded route and report their selection back through
 * setHolds, setStyle, setSteepness and setOtherTags. Sector, genre and grade are picked in list
 * dialogs that write into the view model. Done is enabled by formValid; pressing it saves, queues
 * the crag when saveRoute returns true, and always finishes with RESULT_OK.
 */
package com.sollevik.sollevik.topomaker.routeform

import android.graphics.PointF
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.route.form.RouteFormViewModel
import app.route.form.TopoItemAdapter
import app.ui.binding.RouteFormBinding
import com.sollevik.sollevik.R
import com.sollevik.sollevik.topomaker.CragSyncService
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

/**
 * Form for a route of the crag "cragId" in the sector "sectorId": a new one, or the one with
 * "routeId". A new route drawn on the topo "topoId" gets the line "points". Saving queues the
 * route for upload and returns RESULT_OK.
 */
class ActivityRouteForm : AppCompatActivityLokalised() {

    private val viewModel: RouteFormViewModel by viewModels()
    private lateinit var binding: RouteFormBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value of 0, given when the extra is missing, means a new route and selects the add
        // title.
        val routeId = intent.getIntExtra("routeId", 0)
        viewModel.cragId = intent.getIntExtra("cragId", 0)
        viewModel.sectorId = intent.getIntExtra("sectorId", 0)
        viewModel.topoId = intent.getIntExtra("topoId", 0)
        // Is null when no points extra was passed, as when an existing route is edited from
        // elsewhere.
        viewModel.points = intent.getParcelableArrayListExtra<PointF>("points")
        // A recreated screen keeps the retained view model's input instead of reloading the route.
        if (savedInstanceState == null || viewModel.name.value == null) viewModel.loadRoute(routeId)
        // Runs after loadRoute, with the sectorId taken from the intent.
        viewModel.selectSector(viewModel.sectorId)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_route)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(if (routeId > 0) R.string.edit_route_info else R.string.action_add_route)

        // The route is read after loadRoute, so each tag's initial selection comes from the loaded
        // route; each Triple is icon, label and initial state.
        val route = viewModel.route
        // Each group has its own grid and callback, and the callback receives the BooleanArray
        // that TopoItemAdapter reports for that group.
        setupTags(R.id.holds_recycler, listOf(
            Triple(R.drawable.tag_crimpers, R.string.tag_crimpers, route.crimpers),
            Triple(R.drawable.tag_slopers, R.string.tag_slopers, route.slopers),
            Triple(R.drawable.tag_jugs, R.string.tag_jugs, route.jugs),
            Triple(R.drawable.tag_crack, R.string.tag_crack, route.crack),
            Triple(R.drawable.tag_pockets, R.string.tag_pockets, route.pockets),
            Triple(R.drawable.tag_tufas, R.string.tag_tufas, route.tufas)
        )) { viewModel.setHolds(it) }
        setupTags(R.id.style_recycler, listOf(
            Triple(R.drawable.tag_fingery, R.string.tag_fingery, route.fingery),
            Triple(R.drawable.tag_powerful, R.string.tag_powerful, route.powerful),
            Triple(R.drawable.tag_dyno, R.string.tag_dyno, route.dyno),
            Triple(R.drawable.tag_endurance, R.string.tag_endurance, route.endurance),
            Triple(R.drawable.tag_technical, R.string.tag_technical, route.technical),
            Triple(R.drawable.tag_mental, R.string.tag_mental, route.mental)
        )) { viewModel.setStyle(it) }
        setupTags(R.id.steepness_recycler, listOf(
            Triple(R.drawable.tag_roof, R.string.tag_roof, route.roof),
            Triple(R.drawable.tag_overhang, R.string.tag_overhang, route.overhang),
            Triple(R.drawable.tag_vertical, R.string.tag_vertical, route.vertical),
            Triple(R.drawable.tag_slab, R.string.tag_slab, route.slab),
            Triple(R.drawable.tag_traverse, R.string.tag_traverse, route.traverse)
        )) { viewModel.setSteepness(it) }
        setupTags(R.id.other_recycler, listOf(
            Triple(R.drawable.tag_sit_start, R.string.tag_sit_start, route.sitStart),
            Triple(R.drawable.tag_top_last_hold, R.string.tag_top_last_hold, route.topLastHold),
            Triple(R.drawable.tag_trad_gear, R.string.tag_trad_gear, route.tradGearRequired),
            Triple(R.drawable.tag_dangerous, R.string.tag_dangerous, route.dangerous)
        )) { viewModel.setOtherTags(it) }

        findViewById<View>(R.id.sector_name).setOnClickListener { pickSector() }
        findViewById<View>(R.id.genre).setOnClickListener { pickGenre() }
        findViewById<View>(R.id.grade).setOnClickListener { pickGrade() }

        viewModel.formValid.observe(this) { invalidateOptionsMenu() }
    }

    /**
     * Shows four tags per row; the list is copied into an ArrayList for the adapter, along with
     * the callback.
     */
    private fun setupTags(recyclerId: Int, tags: List<Triple<Int, Int, Boolean>>, onSelected: (BooleanArray) -> Unit) {
        findViewById<RecyclerView>(recyclerId).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = TopoItemAdapter(ArrayList(tags), context, true, onSelected)
        }
    }

    private fun pickSector() {
        val sectors = viewModel.getSectors()
        AlertDialog.Builder(this)
            .setTitle(R.string.route_sector_title)
            .setItems(sectors.map { it.name }.toTypedArray()) { _, which -> viewModel.selectSector(sectors[which].id) }
            .show()
    }

    private fun pickGenre() {
        val genres = resources.getStringArray(R.array.route_genres)
        AlertDialog.Builder(this)
            .setTitle(R.string.route_genre_title)
            .setItems(genres) { _, which -> viewModel.genre.value = genres[which] }
            .show()
    }

    private fun pickGrade() {
        val grades = viewModel.getGradeOptions()
        AlertDialog.Builder(this)
            .setTitle(R.string.route_grade_title)
            .setItems(grades) { _, which -> viewModel.grade.value = grades[which] }
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_form, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // A null formValid counts as invalid, so Done stays disabled.
        menu.findItem(R.id.action_done).isEnabled = viewModel.formValid.value == true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_done -> {
                // A false result only skips the upload queue; the screen still returns RESULT_OK
                // and finishes.
                if (viewModel.saveRoute()) CragSyncService.enqueueSync(viewModel.cragId)
                setResult(RESULT_OK)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
}
