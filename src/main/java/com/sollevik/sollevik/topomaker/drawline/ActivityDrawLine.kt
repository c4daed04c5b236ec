/*
 * Draws or redraws one route line on a topo, with the state held in TopoDrawViewModel. The first
 * fragment depends on whether an existing line is redrawn. The Done item shows only while canUndo
 * is true. Saving a line whose route does not exist yet goes to ActivityRouteForm with request
 * code 1, and that form's RESULT_OK closes this screen with "routeCreated". Otherwise the crag is
 * queued for sync when the view model allows it, and the screen finishes.
 */
package com.sollevik.sollevik.topomaker.drawline

import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import app.drawline.routes.DrawLineFragment
import app.drawline.routes.DrawLineRoutesFragment
import app.drawline.routes.TopoDrawViewModel
import com.sollevik.sollevik.R
import com.sollevik.sollevik.topomaker.CragSyncService
import com.sollevik.sollevik.topomaker.routeform.ActivityRouteForm
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

/**
 * Draws a route line on the topo "topoId" of the crag "cragId" and sector "sectorId". A new line
 * starts with picking its route; "topoItemId" redraws an existing line. A line drawn for a new
 * route goes on to the route form, and "routeCreated" tells the caller about the new route.
 */
class ActivityDrawLine : AppCompatActivityLokalised() {

    private val viewModel: TopoDrawViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_line)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A value above 0 opens DrawLineFragment on that line directly; 0 starts with
        // DrawLineRoutesFragment so a route can be picked first.
        val topoItemId = intent.getIntExtra("topoItemId", 0)
        // The view model loads on every creation; only the fragment below is limited to the first
        // one.
        viewModel.load(
            intent.getIntExtra("cragId", 0),
            intent.getIntExtra("sectorId", 0),
            intent.getIntExtra("topoId", 0),
            topoItemId
        )

        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would put a second one in the frame.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content_frame, if (topoItemId > 0) DrawLineFragment() else DrawLineRoutesFragment())
                .commit()
        }

        // A line needs at least two points before it can be saved
        viewModel.canUndo.observe(this) { invalidateOptionsMenu() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_form, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The item is hidden rather than disabled, and a null canUndo hides it as well.
        menu.findItem(R.id.action_done).isVisible = viewModel.canUndo.value == true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_done -> {
                saveLine()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    private fun saveLine() {
        // A routeId of 0 means the line has no route yet, so the points go to the route form
        // instead of being finished here.
        if (viewModel.topoItem.routeId == 0) {
            // The line belongs to a route that does not exist yet
            startActivityForResult(Intent(this, ActivityRouteForm::class.java)
                .putExtra("cragId", viewModel.cragId)
                .putExtra("sectorId", viewModel.sectorId)
                .putExtra("topoId", viewModel.topo.id)
                .putParcelableArrayListExtra("points", ArrayList<PointF>(viewModel.points.value ?: emptyList())), 1)
        } else {
            // When canSync is false, nothing is queued, but the screen still finishes with
            // RESULT_OK.
            if (viewModel.canSync()) CragSyncService.enqueueSync(viewModel.cragId)
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled route form leaves this screen open with the drawn line, so Done can be
        // pressed again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent().putExtra("routeCreated", true))
            finish()
        }
    }
}
