/*
 * Shows one crag in a three-page pager, with page 2 as the topo page, all driven by a shared
 * CragViewModel. onCreate reads the intent extras into fields, sets up the toolbar and asks the
 * view model to download the crag. Only after a successful download does it run setupSelection and
 * setupPager, both of which assume viewModel.crag is loaded. Local broadcasts reload the crag
 * after a sync and pass sync errors to SyncErrorViewModel. Child screens report back through
 * onActivityResult by request code, and a stack of visited page indices makes Back step through
 * pages before the activity closes.
 */
package com.sollevik.sollevik.topo

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import app.sync.TopoActionsSheet
import app.sync.error.SyncErrorView
import app.sync.error.SyncErrorViewModel
import app.crag2.CragPagerAdapter
import app.crag2.CragViewModel
import app.routes.list.RoutesFragment
import com.sollevik.sollevik.R
import com.sollevik.sollevik.cragdetails.ActivityCrag
import com.sollevik.sollevik.models.RouteListItem
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.sectorselection.ActivitySectorSelectionDialog
import com.sollevik.sollevik.store.ActivityStore
import com.sollevik.sollevik.topo.map.MapFragment
import com.sollevik.sollevik.topomaker.sectorform.ActivitySectorForm
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.mapbox.mapboxsdk.geometry.LatLng

class ActivityTopo : AppCompatActivityLokalised(), RoutesFragment.RoutesFragmentListener,
    MapFragment.MapFragmentListener, SyncErrorView {
    /**
     * Assigned only in registerSyncReceiver; onDestroy reads it unconditionally, so
     * registerSyncReceiver must run in onCreate before the activity can be destroyed.
     */
    private lateinit var syncReceiver: BroadcastReceiver
    private val syncErrorViewModel: SyncErrorViewModel by viewModels()
    // Sync errors of the shown crag that need the user's attention (CragSyncService's SHOW_ERROR_MODAL)
    private val errorModalReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Compares with the cragId field taken from the launching intent, not with
            // viewModel.crag, so it works before the download ends; a broadcast without the extra
            // yields -1 and is ignored.
            if (intent.getIntExtra("cragId", -1) == cragId) {
                syncErrorViewModel.handleSyncError(cragId, intent.getStringExtra("syncError"), intent.getStringExtra("itemClass"))
            }
        }
    }
    /**
     * Zero means "not given" for all these ids; setupSelection may overwrite sectorId and routeId
     * from server ids or hidden items.
     */
    private var cragId = 0
    private var sectorId = 0
    private var sectorServerId = 0
    private var routeId = 0
    private var routeServerId = 0
    private var navigation = false
    private var sectorEditable = false
    private var showHiddenTopos = false
    private var showHiddenTopoItems = false
    /**
     * Set only by a sector-dialog result (request 1) and cleared on the next filteredRoutes
     * emission, so the jump to page 0 for an empty route list happens at most once per change.
     */
    private var sectorChanged = false
    private lateinit var pagerAdapter: CragPagerAdapter
    /**
     * Remembers the last snackbar from messageEvents so that a blank message can dismiss it.
     */
    private var sectorSnackbar: Snackbar? = null
    private val viewModel: CragViewModel by viewModels()
    /**
     * Visited page indices, seeded with 0. Selecting 0, then 2, then 1 gives [0, 2, 1]; Back goes
     * to 2, then to 0, then closes the activity.
     */
    private val backStack = ArrayDeque<Int>(listOf(0))

    private fun registerSyncReceiver() {
        syncReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val cragId = intent.getIntExtra("cragId", -1)
                // Matches against the loaded crag, so while viewModel.crag is null no sync
                // broadcast triggers a reload.
                if (cragId == viewModel.crag?.id && intent.getBooleanExtra("syncComplete", false)) {
                    // Sync finished for this crag: reload it
                    viewModel.reselectCrag()
                    viewModel.refresh()
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, IntentFilter("SYNC_BROADCAST"))
        // Hands this activity to the error view model as its SyncErrorView before the error
        // receiver is registered.
        syncErrorViewModel.view = this
        LocalBroadcastManager.getInstance(this).registerReceiver(errorModalReceiver, IntentFilter("SHOW_ERROR_MODAL"))
    }

    override fun showMessage(messageId: Int) {
        AlertDialog.Builder(this)
            .setMessage(messageId)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun showErrorDialog(title: String, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * For a premium crag the user can't edit, a route without an image opens the store (request
     * 2); otherwise only routes with an image select their sector and route and switch to page 2.
     * Nothing happens while no crag is loaded.
     */
    override fun onRouteSelected(sectorId: Int, route: RouteListItem) {
        if (viewModel.crag?.let {crag ->
                if(crag.isPremium && !viewModel.canEdit() && !route.hasImage()) {
                    startActivityForResult(Intent(this, ActivityStore::class.java), 2)
                } else {
                    if (route.hasImage()) {
                        viewModel.selectSector(sectorId)
                        viewModel.selectRoute(route)
                        val pager = findViewById<TopoViewPager>(R.id.view_pager)
                        pager.currentItem = 2
                    }
                }
                true
            } == null
        ) {
        }
    }

    /**
     * Needs viewModel.crag loaded, which the download callback ensures. The route branch wins over
     * the sector branch when both kinds of target are present. The observers are then registered
     * once per call.
     */
    private fun setupSelection() {
        if (viewModel.crag == null) {
            viewModel.selectCrag(cragId)
        }
        if (routeId != 0 || routeServerId != 0 || showHiddenTopoItems) {
            if (routeServerId != 0) {
                // serverId has priority
                viewModel.findRouteIdByServerId(routeServerId)?.let { id ->
                    routeId = id
                }
            }
            // Reads the current value only once; if filteredRoutes has no value yet, the route
            // target is skipped.
            viewModel.filteredRoutes.value?.let { routes ->
                var firstTopoIndex: Int? = null
                // Scans topos in order for the first one with an item whose ours is false, and
                // overwrites routeId with that item's route as a side effect. For topos [A all
                // ours, B with route 12 not ours], routeId becomes 12 and firstTopoIndex becomes
                // 1. With no such item, firstTopoIndex stays null.
                if (showHiddenTopoItems) {
                    // find first topo linked to the hidden item
                    firstTopoIndex = viewModel.crag!!.allTopos.indexOfFirst { topo ->
                        topo.topoItems.firstOrNull { topoItem ->
                            if(!topoItem.ours) {
                                routeId = topoItem.routeId
                                true
                            } else {
                                false
                            }
                        } != null
                    }.takeIf { it != -1 }
                }
                // A route without an image selects the tab of the first topo in its sector, which
                // is -1 when none has it, and shows a snackbar. A drawn route uses the hidden-item
                // topo index or the first topo containing the route.
                routes.find { it.routeId == routeId }?.let { route ->
                    if (!route.hasImage()) {
                        val tabIndex = viewModel.crag!!.allTopos.indexOfFirst { topo ->
                            topo.sectorId == route.sectorId
                        }
                        viewModel.setSelectedTab(tabIndex)
                        Snackbar.make(
                            findViewById<CoordinatorLayout>(R.id.coordinator),
                            getString(R.string.route_not_drawn),
                            Snackbar.LENGTH_LONG
                        ).show()
                    } else {
                        viewModel.selectRoute(route)
                        val tabIndex = firstTopoIndex ?: viewModel.crag!!.allTopos.indexOfFirst { topo ->
                            topo.hasRoute(viewModel.selectedRouteId)
                        }
                        viewModel.setSelectedTab(tabIndex)
                    }
                    // The sector is selected after the tab in both cases.
                    viewModel.selectSector(route.sectorId)
                }
            }
        } else if (sectorId != 0 || sectorServerId != 0 || showHiddenTopos) {
            if (showHiddenTopos) {
                // The first topo not marked ours supplies sectorId; if there is none, sectorId
                // keeps its intent value and no tab is set.
                val hiddenIndex = viewModel.crag!!.allTopos.indexOfFirst { topo ->
                    if (!topo.ours) {
                        sectorId = topo.sectorId
                        true
                    } else {
                        false
                    }
                }
                if (hiddenIndex != -1) {
                    viewModel.setSelectedTab(hiddenIndex)
                }
            } else {
                // If the server id is not found, the sectorId from the intent is used; the tab
                // index is -1 when no topo has that sector.
                if (sectorServerId != 0) {
                    // serverId has priority
                    viewModel.findSectorIdByServerId(sectorServerId)?.let { id ->
                        sectorId = id
                    }
                }

                viewModel.setSelectedTab(
                    viewModel.crag!!.allTopos.indexOfFirst { topo -> topo.sectorId == sectorId }
                )
            }
            viewModel.selectSector(sectorId)
        }


        viewModel.filteredRoutes.observe(this) {
            // Only after a sector change from the selection dialog does an empty route list send
            // the pager back to page 0.
            if (it.isEmpty() && sectorChanged) {
                val pager = findViewById<TopoViewPager>(R.id.view_pager)
                pager.currentItem = 0
            }
            sectorChanged = false
        }

        viewModel.currentSector.observe(this) { sector ->
            sector?.let{
                findViewById<TextView>(R.id.sectorSelectionText).text = resolveSectorName(it)
                sectorEditable = it.editable
                // Re-runs onCreateOptionsMenu so that action_edit follows the new sector's
                // editable flag.
                invalidateOptionsMenu()
            }
        }

        viewModel.messageEvents.observe(this) { (message, length) ->
            if (message.isNullOrBlank()) {
                sectorSnackbar?.dismiss()
            } else {
                // A blank or null message means dismiss the last snackbar shown. A null length
                // falls back to LENGTH_LONG.
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), message, length ?: Snackbar.LENGTH_LONG).also {
                    sectorSnackbar = it
                    it.show()
                }
            }
        }
    }

    private fun setupPager() {
        pagerAdapter = CragPagerAdapter(supportFragmentManager, this)
        val viewPager = findViewById<TopoViewPager>(R.id.view_pager)
        viewPager.adapter = pagerAdapter
        val tabLayout = findViewById<TabLayout>(R.id.tabs)

        // With three pages, a limit of 2 keeps every page built whichever one is shown.
        findViewById<TopoViewPager>(R.id.view_pager).offscreenPageLimit = 2
        tabLayout.setupWithViewPager(findViewById<TopoViewPager>(R.id.view_pager))

        // The opening page is chosen before the listener is added, so a jump to page 2 skips the
        // premium check in onPageSelected and is not pushed on backStack; Back then closes the
        // activity from there.
        if (sectorId != 0 || routeId != 0 || showHiddenTopos || showHiddenTopoItems) {
            findViewById<TopoViewPager>(R.id.view_pager).currentItem = 2
        } else {
            if (navigation || intent.getBooleanExtra("toMap", false)) {
                val pager = findViewById<TopoViewPager>(R.id.view_pager)
                pager.currentItem = 1
            }
        }
        findViewById<TopoViewPager>(R.id.view_pager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Page 2 for a premium crag the user can't edit bounces to page 0 and opens the store.
            // The return keeps page 2 off backStack; the nested onPageSelected(0) adds 0 only if
            // the last entry differs.
            override fun onPageSelected(position: Int) {
                if(position == 2) {
                    if (viewModel.crag!!.isPremium && !viewModel.canEdit()) {
                        findViewById<TopoViewPager>(R.id.view_pager).currentItem = 0
                        openStore()
                        return
                    } else if (viewModel.currentSector.value?.id == 0) {
                        if (viewModel.crag!!.allTopos.isEmpty()) {
                            viewModel.selectSector(0)
                        } else {
                            viewModel.selectSector(
                                viewModel.crag!!.allTopos[viewModel.selectedTab.value ?: 0].sectorId
                            )
                        }
                    }
                }
                // Consecutive duplicates are skipped, so the page set by onBackPressed is not
                // pushed again.
                if (backStack.last() !=position) {
                    backStack.add(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Request 2 has no branch in onActivityResult, so the store result only reaches super.
     */
    private fun openStore() {
        startActivityForResult(Intent(this, ActivityStore::class.java), 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results return early, skipping super.onActivityResult as well.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            1 -> {
                sectorChanged = true
                // Missing data gives 0, which selectSector treats as no sector and so leaves page
                // 2.
                selectSector(data?.getIntExtra("sectorId", 0) ?: 0)
            }
            4 -> {
                viewModel.reselectCrag()
            }
            5 -> {
                if (data?.getBooleanExtra("routeCreated", false) == true) {
                    viewModel.reselectCrag()
                }
                viewModel.refresh()
            }
            6 -> {
                viewModel.refresh()
            }
            // 3 is the route page opened from TopoActionsSheet: its route changes go on to the pages
            3 -> supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
            // Result of the sector form opened by action_edit; a deleted sector clears the
            // selection and reloads.
            7 -> data?.let{ intent ->
                if (intent.getBooleanExtra("deleted", false)) {
                    selectSector(0)
                    viewModel.refresh()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Setting currentItem fires onPageSelected with the new last entry, which is not re-added
        // because it equals the last.
        if(backStack.size > 1) {
            backStack.removeLast()
            findViewById<TopoViewPager>(R.id.view_pager).currentItem = backStack.last()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topo)
        // Must precede the toolbar and the download, since both read cragId.
        readIntentExtras()
        setupToolbar()

        viewModel.downloadCragIfNeeded(this, cragId) { success ->
            findViewById<LinearLayout>(R.id.progressbar_container).visibility = View.GONE
            if (success) {
                setupSelection()
                setupPager()
            } else {
                Toast.makeText(this, R.string.crag_download_error, Toast.LENGTH_LONG).show()
            }
        }

        if (navigation) {
            // In navigation mode an indefinite snackbar stays up, and its cancel action closes the
            // activity.
            viewModel.dataLoaded = true
            Snackbar
                .make(
                    findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.select_parking_marker),
                    Snackbar.LENGTH_INDEFINITE
                )
                .apply {
                    this.setAction(R.string.cancel) {
                        finish()
                    }
                    show()
                }
        }
        // Registered after the download starts, so broadcasts may arrive before setupSelection has
        // run.
        registerSyncReceiver()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.topo_menu, menu)
        menu.findItem(R.id.action_edit).isVisible = sectorEditable
        // Stays hidden until the crag is loaded, and then shows if the crag is suggestable or
        // addable.
        menu.findItem(R.id.action_add).isVisible = viewModel.crag?.let {
            it.suggestable || it.addable
        } ?: false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Throws if syncReceiver was never assigned; onCreate always assigns it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorModalReceiver)
        super.onDestroy()
    }

    /**
     * The activity's own intent is not replaced, so fields from readIntentExtras keep their launch
     * values.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // Publishes the sector built from the extras, with the isNew flag, before selecting
            // it.
            viewModel.sectorSelection.value = Pair(
                it.getBooleanExtra("isNew", false),
                Sector().apply {
                    this.id = it.getIntExtra("sectorId", 0)
                    this.name = it.getStringExtra("name")
                    it.getParcelableExtra<LatLng>("startPosition")?.let { startPosition ->
                        this.setPosition(startPosition.latitude, startPosition.longitude)
                    }
                    val endPosition = it.getParcelableExtra<LatLng>("endPosition")
                    // An end position marks the sector kind as "sector"; without one it is
                    // "boulder".
                    this.kind = if (endPosition != null) {
                        "sector"
                    } else {
                        "boulder"
                    }
                    if (endPosition != null) {
                        this.setEndPosition(endPosition.latitude, endPosition.longitude)
                    }
                }
            )
            selectSector(it.getIntExtra("sectorId", 0))
            // Return to the first page for a new sector
            if (it.getBooleanExtra("isNew", false)) {
                findViewById<TopoViewPager>(R.id.view_pager).currentItem = 0
            }
            viewModel.refresh()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
               // Opens crag details for cragId unless this screen was opened from there; the
               // activity then finishes either way.
               if (!intent.getBooleanExtra("fromCragDetails", false)) {
                   startActivity(Intent(this, ActivityCrag::class.java).putExtra("cragId", cragId))
               }
                finish()
                return true
            }
            R.id.action_edit -> {
                // Request 7; onActivityResult handles a deleted sector from this form.
                startActivityForResult(
                    Intent(this, ActivitySectorForm::class.java)
                        .putExtra("cragId", viewModel.crag?.id)
                        .putExtra("sectorId", viewModel.currentSector.value?.id),
                    7
                )

            }
            R.id.action_add -> {
                // The offered actions depend on which pager page is current.
                TopoActionsSheet.newInstance(
                    viewModel.getAddActions(
                        findViewById<TopoViewPager>(R.id.view_pager).currentItem
                    ),
                    getString(R.string.add_new)
                )
                    .show(supportFragmentManager, "ACTIONS")
            }
        }

        // The edit and add branches fall through to super.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Refreshes only once a crag is loaded; before the download finishes there is nothing to
        // refresh.
        viewModel.crag?.let {
            viewModel.refresh()
        }
        super.onResume()
    }

    /**
     * Same gating as onRouteSelected, keyed on the sector image: premium non-editors without an
     * image go to the store, and a sector image opens page 2.
     */
    override fun onSectorSelected(sector: Sector) {
        if (viewModel.crag?.let { crag ->
                if (crag.isPremium && !viewModel.canEdit() && !sector.hasSectorImg()) {
                    startActivityForResult(Intent(this, ActivityStore::class.java), 2)
                } else {
                    if (sector.hasSectorImg()) {
                        findViewById<TopoViewPager>(R.id.view_pager).currentItem = 2
                    }
                }
                true
            } == null
        ) {
        }
    }

    private fun readIntentExtras() {
        intent.apply {
            // Missing int extras default to 0, the "not given" value, and missing booleans default
            // to false.
            cragId = getIntExtra("cragId", 0)
            sectorId = getIntExtra("sectorId", 0)
            sectorServerId = getIntExtra("sectorServerId", 0)
            routeId = getIntExtra("routeId", 0)
            routeServerId = getIntExtra("routeServerId", 0)
            navigation = getBooleanExtra("navigation", false)
            showHiddenTopos = getBooleanExtra("showHiddenTopos", false)
            showHiddenTopoItems = getBooleanExtra("showHiddenTopoItems", false)
        }
    }

    private fun resolveSectorName(sector: Sector): String {
        // Maps the special names "all" and "unattached" to localised labels; any other name is
        // shown as it is.
        return when (sector.name) {
            "all" -> getString(R.string.allSectors)
            "unattached" -> getString(R.string.unattached_routes)
            else -> sector.name
        }
    }

    /**
     * A positive id selects the tab of the first topo in that sector (-1 if none) and requires a
     * loaded crag. Zero or a negative id leaves page 2 for page 0.
     */
    private fun selectSector(newSectorId: Int) {
        viewModel.selectSector(newSectorId)
        if (newSectorId > 0) {
            viewModel.setSelectedTab(
                viewModel.crag!!.allTopos.indexOfFirst { topo -> topo.sectorId == newSectorId }
            )
        } else {
            // Return to the first page if the topo page is shown
            if (findViewById<TopoViewPager>(R.id.view_pager).currentItem == 2) {
                findViewById<TopoViewPager>(R.id.view_pager).currentItem = 0
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            title = null
            // drawable resource id of the up indicator
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            setDisplayHomeAsUpEnabled(true)
            // The click listener is set only when an action bar exists; the dialog's result comes
            // back as request 1.
            findViewById<TextView>(R.id.sectorSelectionText).setOnClickListener {
                val intent = Intent(this@ActivityTopo, ActivitySectorSelectionDialog::class.java)
                intent.putExtra("cragId", cragId)
                startActivityForResult(intent, 1)
            }
        }
    }
}
