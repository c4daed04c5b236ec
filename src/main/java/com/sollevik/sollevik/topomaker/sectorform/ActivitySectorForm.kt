/*
 * Edits a sector through three view models: SectorEditViewModel for its fields, TopoViewModel for
 * its photos shown by FragmentTopoPhotos, and CragViewModel for the map preview. Positions are
 * picked on ActivityMap with request code 1 for the start and 2 for the end, and onActivityResult
 * updates the matching half of the position pair. Photo changes mark the form as saving through
 * updatePhotoChanges. Saving queues the crag when saveSector reports a change and brings the topo
 * screen forward with the sector before finishing.
 */
package com.sollevik.sollevik.topomaker.sectorform

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import app.crag.topos.TopoViewModel
import app.crag2.CragViewModel
import app.grade.MapHelpers
import app.sector.edit.SectorEditViewModel
import app.ui.binding.SectorDetailBinding
import com.mapbox.mapboxsdk.geometry.LatLng
import com.sollevik.sollevik.R
import com.sollevik.sollevik.mainmap.ActivityMap
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.topo.ActivityTopo
import com.sollevik.sollevik.topo.map.MapFragment
import com.sollevik.sollevik.topomaker.CragSyncService
import com.sollevik.sollevik.topomaker.topophotos.FragmentTopoPhotos
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

/**
 * Form for a sector or boulder of the crag "cragId": a new one, or the one with "sectorId". It
 * edits the name, the start and end positions (picked on the map) and the topo photos. Saving queues the changes
 * for upload and hands the sector to the topo screen; deleting returns "deleted".
 */
class ActivitySectorForm : AppCompatActivityLokalised(), MapFragment.MapFragmentListener {

    private val viewModel: SectorEditViewModel by viewModels()
    private val topoViewModel: TopoViewModel by viewModels()
    private val cragViewModel: CragViewModel by viewModels()
    private lateinit var binding: SectorDetailBinding
    /**
     * Taken from the intent; a sectorId of 0 means a new sector and is kept to set the title and
     * "isNew".
     */
    private var cragId = 0
    private var sectorId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cragId = intent.getIntExtra("cragId", 0)
        sectorId = intent.getIntExtra("sectorId", 0)

        // A recreated screen keeps the retained view models' input instead of reloading the sector.
        if (savedInstanceState == null || viewModel.name.value == null) {
            viewModel.loadCragAndSector(cragId, sectorId)
            topoViewModel.loadCrag(cragId, sectorId)
            // A new sector has no stored topos, so they are only loaded for an existing one.
            if (sectorId > 0) topoViewModel.loadTopos()
        }
        // The map preview shows the crag's other sectors
        cragViewModel.selectCrag(cragId)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_sector_form)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(if (sectorId > 0) R.string.edit_sector else R.string.action_add_sector)

        // The photos fragment is added once, and the fragment manager restores it after
        // recreation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_photos, FragmentTopoPhotos())
                .commit()
        }

        findViewById<View>(R.id.fragment_overlay).setOnClickListener { pickPosition() }
        // A sector also has an end position; a boulder has only the one point
        findViewById<View>(R.id.end_position).setOnClickListener { pickPosition(2) }
        // deletable is read once at creation, so both delete views keep this visibility for the
        // life of the screen.
        val deleteVisibility = if (viewModel.deletable) View.VISIBLE else View.GONE
        findViewById<View>(R.id.header_sector_delete).visibility = deleteVisibility
        findViewById<View>(R.id.delete_button).visibility = deleteVisibility
        findViewById<View>(R.id.delete_button).setOnClickListener { deleteSector() }

        viewModel.valid.observe(this) { invalidateOptionsMenu() }
        // Added, removed or reordered photos are a change to save
        topoViewModel.topos.observe(this) { updatePhotoChanges() }
        topoViewModel.hasChanges.observe(this) { updatePhotoChanges() }
    }

    private fun updatePhotoChanges() {
        // Pending photo changes or any topo with syncRequired above 0 mark the form as saving, and
        // null topos count as none; for example, syncRequired values 0, 0, 1 give true.
        viewModel.saving.value = topoViewModel.hasChanges.value == true ||
            topoViewModel.topos.value?.any { it.syncRequired > 0 } == true
    }

    private fun pickPosition(requestCode: Int = 1) {
        // Request 2 starts from the end position, then falls back to the start, then to the crag's
        // position; a new sector with no position opens the map at the crag.
        val position = (if (requestCode == 2) viewModel.position.value?.second else null)
            ?: viewModel.position.value?.first ?: viewModel.crag.mapboxPosition
        startActivityForResult(Intent(this, ActivityMap::class.java)
            .putExtra("lat", position.latitude)
            .putExtra("lng", position.longitude), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // A new start keeps the existing end, which may be null.
            viewModel.position.value = Pair(
                LatLng(data.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0)),
                viewModel.position.value?.second)
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            val end = LatLng(data.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0))
            // When there is no start yet, the picked end is used for both.
            viewModel.position.value = Pair(viewModel.position.value?.first ?: end, end)
        }
    }

    private fun deleteSector() {
        // The dialog runs the callback only when the delete is confirmed.
        MapHelpers.showConfirmDialog(this,
            "${getString(R.string.delete)} ${viewModel.sector.name}?",
            getString(R.string.delete),
            R.color.ascentRedpoint,
            {
                // A false result skips the upload queue, but the caller still gets "deleted".
                if (viewModel.removeSector()) CragSyncService.enqueueSync(cragId)
                setResult(RESULT_OK, Intent().putExtra("deleted", true))
                finish()
            })
    }

    private fun saveSector() {
        // A null result leaves the form open; true or false decides whether the crag is queued.
        val synced = viewModel.saveSector(topoViewModel.topos.value) ?: return
        if (synced) CragSyncService.enqueueSync(cragId)
        // A null position sends null start and end extras.
        val position = viewModel.position.value
        // The topo screen below takes the saved sector through onNewIntent
        startActivity(Intent(this, ActivityTopo::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("cragId", cragId)
            .putExtra("sectorId", viewModel.sector.id)
            .putExtra("isNew", sectorId == 0)
            .putExtra("name", viewModel.sector.name)
            .putExtra("startPosition", position?.first)
            .putExtra("endPosition", position?.second))
        // The form finishes after starting the topo screen, and CLEAR_TOP has already removed
        // anything above that screen.
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_form, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_done).isEnabled = viewModel.valid.value == true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_done -> {
                saveSector()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onSectorSelected(sector: Sector) {
        // The map is only a preview here
    }
}
