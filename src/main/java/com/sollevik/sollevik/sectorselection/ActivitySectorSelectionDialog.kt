/*
 * Shows the sectors of one crag in a list and returns the chosen sector's id to the caller as an
 * activity result. onCreate reads the crag id from the launching intent and passes it to
 * SectorListLoader. showSectors, given a list, installs a SectorAdapter whose click callback puts
 * the id under "sectorId", sets RESULT_OK and finishes. The adapter picks one of three bindings
 * for each row on SectorViewHolder. The cancel menu item ends the activity with RESULT_CANCELED
 * instead.
 */
package com.sollevik.sollevik.sectorselection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised
import com.facebook.drawee.view.SimpleDraweeView

import app.sector.selection.SectorListLoader

class ActivitySectorSelectionDialog : AppCompatActivityLokalised() {
    /**
     * Binds each Sector to a reused routelist_item row. Row 0 is always drawn as the all-sectors
     * entry, whatever sector is stored there, but a tap on it still reports mSectorList[0].id
     * through selectedListener.
     */
    inner class SectorAdapter(
            private val mCtx: Context,
            val mSectorList: List<Sector>,
            val selectedListener: (Int) -> Unit
    ) : RecyclerView.Adapter<SectorViewHolder>() {
        override fun onBindViewHolder(holder: SectorViewHolder, position: Int) {
            // Rows are recycled, so the previous image is cleared first. Without this, a sector
            // with no sectorImgUrl would keep the picture of the row that last used this holder.
            holder.image.setImageURI("", null)
            // The first row stands for all sectors of the crag
            if (position == 0) {
                holder.bindAllSectors(mCtx)
            } else if (mSectorList[position].name == "unattached") {
                holder.bindUnattached(mSectorList[position], mCtx)
            } else {
                holder.bindSector(mSectorList[position])
            }
            // The listener captures position at bind time, so row 0 reports whatever id the first
            // list element holds.
            holder.container.setOnClickListener {
                selectedListener(mSectorList[position].id)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): SectorViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.routelist_item, parent, false)
            // The chevron from the shared route-row layout is hidden in every row of this list.
            view.findViewById<ImageView>(R.id.rightChevron).visibility = View.GONE
            return SectorViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mSectorList.size
        }
    }

    /**
     * Casts the inflated root to FrameLayout so the whole row becomes the click target. The layout
     * must have a FrameLayout root and all five child ids, or construction throws on the cast.
     */
    inner class SectorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: FrameLayout = itemView as FrameLayout
        val image: SimpleDraweeView = itemView.findViewById<View>(R.id.sdvImage) as SimpleDraweeView
        val mainText: TextView = itemView.findViewById<View>(R.id.mainText) as TextView
        val secondaryText: TextView = itemView.findViewById<View>(R.id.secondaryText) as TextView
        val opacity: View = itemView.findViewById<View>(R.id.opacity)
        val unsyncedIcon: ImageView = itemView.findViewById<View?>(R.id.unsyncedIcon) as ImageView

        fun bindSector(sector: Sector) {
            mainText.text = sector.name
            // Example: routeCount 12 and topoCount 3 give "12 routes on 3 topos".
            secondaryText.text = sector.routeCount.toString() + " routes on " + sector.topoCount + " topos"
            // A syncRequired of 2 shows both the dimming overlay and the unsynced icon. Any other
            // positive value shows only the icon, and 0 or less hides both.
            opacity.visibility = if (sector.syncRequired == 2) View.VISIBLE else View.GONE
            unsyncedIcon.visibility = if (sector.syncRequired > 0) View.VISIBLE else View.GONE
            sector.sectorImgUrl?.let {
                image.visibility = View.VISIBLE
                image.setImageURI(
                        it,
                        null)
            }
        }

        fun bindAllSectors(ctx: Context) {
            // INVISIBLE keeps the image's space, so the texts stay aligned with the sector rows.
            image.visibility = View.INVISIBLE
            secondaryText.text = ctx.getString(R.string.show_all_routes)
            mainText.text = ctx.getString(R.string.allSectors)
        }

        fun bindUnattached(sector: Sector, ctx: Context) {
            image.visibility = View.INVISIBLE
            mainText.text = ctx.getString(R.string.unattached_routes)
            secondaryText.text = sector.routeCount.toString() + " routes"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sector_selection_dialog)
        setupToolbar()
        val sectorListLoader = SectorListLoader(this)
        // When the launching intent carries no "cragId", -1 is passed on to the loader.
        val cragId = intent.getIntExtra("cragId", -1)
        sectorListLoader.loadSectors(cragId)
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        // Both the toolbar and the support action bar get the title. Nothing is set up if the
        // layout has no toolbar.
        toolbar?.let {
            it.setTitle(R.string.selectSector)
            setSupportActionBar(it)
            supportActionBar?.setTitle(R.string.selectSector)
        }
    }

    fun showSectors(sectors: List<Sector>) {
        // Each call replaces the layout manager and adapter wholesale. A missing recycler makes
        // the call do nothing.
        val recycler = findViewById<RecyclerView?>(R.id.selectionRecycler)
        recycler?.let{
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = SectorAdapter(this, sectors) { selectedSectorId ->
                val intent = Intent()
                intent.putExtra("sectorId", selectedSectorId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_sector_selector, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cancel -> {
                // Cancel returns no data, so the caller sees RESULT_CANCELED with a null intent.
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
        }
        // Every other item, such as home/up, falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
