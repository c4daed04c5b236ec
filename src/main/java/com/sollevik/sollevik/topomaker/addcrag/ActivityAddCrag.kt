/*
 * Holds the crag form, whose state lives in CragEditViewModel and survives recreation. The map
 * round trip starts ActivityMap with REORDER_TO_FRONT, and the new position comes back through
 * onNewIntent, which replaces only the coordinates and keeps the rest of the input. The Done item
 * follows saveEnabled through invalidateOptionsMenu and onPrepareOptionsMenu. Saving calls the
 * view model, queues the returned id with CragSyncService and finishes with the result extras.
 */
package com.sollevik.sollevik.topomaker.addcrag

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.crag2.CragViewModel
import app.crag3.CragEditViewModel
import app.ui.binding.CragDetailsBinding
import com.mapbox.mapboxsdk.geometry.LatLng
import com.sollevik.sollevik.R
import com.sollevik.sollevik.mainmap.ActivityMap
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.topo.map.MapFragment
import com.sollevik.sollevik.topomaker.CragSyncService
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

/**
 * Form for a new crag at the map position "lat", "lng", with the nearby crags "cragIds" shown on
 * the map preview. Tapping the preview goes back to the map to move the position; the map brings
 * this screen back with the new "lat", "lng". Saving stores the crag, queues it for upload and
 * returns its "id", "name", "lat" and "lng".
 */
class ActivityAddCrag : AppCompatActivityLokalised(), MapFragment.MapFragmentListener {

    private val viewModel: CragEditViewModel by viewModels()
    private val cragViewModel: CragViewModel by viewModels()
    private lateinit var binding: CragDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The crag page passes the crag to edit; the map opens an empty form
        if (savedInstanceState == null || viewModel.coordinates.value == null) {
            viewModel.loadCrag(intent.getIntExtra("cragId", 0), intent.getStringExtra("cragName") ?: "")
            viewModel.setCragIds(intent.getIntArrayExtra("cragIds"))
            cragViewModel.saveCrags(viewModel.crags)
            // Missing lat or lng extras give 0.0.
            setCoordinates(intent)
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_crag)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A cragId of 0, which is also what a missing extra gives, selects the add title.
        setTitle(if (viewModel.cragId > 0) R.string.edit_crag else R.string.add_crag)

        // The overlay lies over the map preview and catches its taps, which start the position
        // picker.
        findViewById<View>(R.id.fragment_overlay).setOnClickListener { pickPosition() }
        binding.locationValue.setOnClickListener { pickTeam() }

        // The value itself is ignored; invalidating makes onPrepareOptionsMenu read saveEnabled
        // again.
        viewModel.saveEnabled.observe(this) { invalidateOptionsMenu() }
        viewModel.visibility.observe(this) { visibility ->
            // A team crag needs the team that maintains it
            if (visibility == Crag.Visibility.TEAM && viewModel.teamName.value == null) pickTeam()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the coordinates change here; the name, team and visibility already entered stay in
        // the view model.
        setCoordinates(intent)
    }

    private fun setCoordinates(intent: Intent) {
        viewModel.coordinates.value = LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0))
    }

    private fun pickPosition() {
        // Without coordinates there is no position to centre the map on, so the tap does nothing.
        val coordinates = viewModel.coordinates.value ?: return
        startActivity(Intent(this, ActivityMap::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            .putExtra("lat", coordinates.latitude)
            .putExtra("lng", coordinates.longitude)
            .putExtra("fromCragForm", true))
    }

    private fun pickTeam() {
        val teams = viewModel.getTeams()
        AlertDialog.Builder(this)
            .setTitle(R.string.select_team)
            .setItems(teams.map { it.name }.toTypedArray()) { _, which -> viewModel.selectTeam(teams[which].id) }
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_form, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // A null saveEnabled counts as false, so Done stays disabled until the view model reports
        // true.
        menu.findItem(R.id.action_done).isEnabled = viewModel.saveEnabled.value == true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_done -> {
                saveCrag()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    private fun saveCrag() {
        val coordinates = viewModel.coordinates.value ?: return
        // A null id means the crag was not saved: nothing is queued and the form stays open.
        val id = viewModel.saveCrag() ?: return
        // The crag is queued for upload before the result goes back, so the caller gets an id that
        // is already queued.
        CragSyncService.enqueueSync(id)
        setResult(RESULT_OK, Intent()
            .putExtra("id", id)
            .putExtra("name", viewModel.name.value)
            .putExtra("lat", coordinates.latitude)
            .putExtra("lng", coordinates.longitude))
        finish()
    }

    override fun onSectorSelected(sector: Sector) {
        // The map is only a preview here
    }
}
