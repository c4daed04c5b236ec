/*
 * Adds topo photos to one sector, with CragSectorViewModel holding the crag and the selected
 * sector and TopoViewModel holding the photos that FragmentTopoPhotos edits. Loading runs on every
 * creation; the sector picker result switches both view models to the new sector. Done is enabled
 * only with a selected sector and at least one photo waiting for upload. Saving passes the photo
 * list to saveTopoOrder, queues the crag when it returns true, and always finishes with RESULT_OK.
 */
package com.sollevik.sollevik.topomaker.topoform

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import app.crag.Constants
import app.crag.topos.TopoViewModel
import app.sector.manage.CragSectorViewModel
import app.ui.binding.SectorPhotosBinding
import com.sollevik.sollevik.R
import com.sollevik.sollevik.sectorselection.ActivitySectorSelectionDialog
import com.sollevik.sollevik.topomaker.CragSyncService
import com.sollevik.sollevik.topomaker.topophotos.FragmentTopoPhotos
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

/**
 * Adds topo photos to a sector of the crag "cragId", starting with "sectorId". The sector can be
 * changed through the sector picker. Saving places the new photos after the sector's topos,
 * queues them for upload and returns RESULT_OK.
 */
class ActivityTopoForm : AppCompatActivityLokalised() {

    private val viewModel: CragSectorViewModel by viewModels()
    private val topoViewModel: TopoViewModel by viewModels()
    private lateinit var binding: SectorPhotosBinding
    private var cragId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cragId = intent.getIntExtra("cragId", 0)

        // topoViewModel reads viewModel.sectorId, so it must run after loadCrag has set it.
        viewModel.loadCrag(cragId, intent.getIntExtra("sectorId", 0))
        topoViewModel.loadCrag(cragId, viewModel.sectorId)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_topo_form)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.action_add_topo_image)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.photos_fragment, FragmentTopoPhotos())
                .commit()
        }

        // Request code 1 is the one onActivityResult checks for the picked sector.
        findViewById<View>(R.id.sector_name).setOnClickListener {
            startActivityForResult(Intent(this, ActivitySectorSelectionDialog::class.java)
                .putExtra("cragId", cragId), 1)
        }

        // Free crags hold a limited number of topo images
        if (viewModel.crag.topoImageLimitReached(viewModel.topoCount)) {
            // The banner's button opens the publish_premium page under the API base URL in a
            // browser.
            findViewById<View>(R.id.limit_banner).visibility = View.VISIBLE
            findViewById<View>(R.id.banner_button).setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(Constants.ApiConfig.baseUrl + "/publish_premium")))
            }
        }

        viewModel.hasSelection.observe(this) { invalidateOptionsMenu() }
        // Both observers only make onPrepareOptionsMenu run again with the new values.
        topoViewModel.topos.observe(this) { invalidateOptionsMenu() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // A missing sectorId extra gives 0; the photo list then follows the sector that the
            // view model settled on.
            viewModel.selectSector(data.getIntExtra("sectorId", 0))
            topoViewModel.setSectorId(viewModel.sectorId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_form, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Only syncRequired equal to 1 counts: photos with values 0 and 2 leave Done disabled,
        // while any photo with 1 enables it.
        menu.findItem(R.id.action_done).isEnabled = viewModel.hasSelection.value == true &&
            topoViewModel.topos.value?.any { it.syncRequired == 1 } == true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_done -> {
                // The list is copied before it is passed; null topos pass null, and only a true
                // result queues the crag.
                if (viewModel.saveTopoOrder(topoViewModel.topos.value?.toMutableList())) {
                    CragSyncService.enqueueSync(cragId)
                }
                setResult(RESULT_OK)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
}
