/*
 * Pages each topo of a crag as a TopoFragment, labelled with its sector name, its position and the
 * sector's topo count. Each page's chevrons call back through setCurrentItem to move the pager.
 * updateCrag swaps in the new crag and topo list and calls notifyDataSetChanged. getItemPosition
 * then returns POSITION_NONE for every TopoFragment, so every page is rebuilt from the new data.
 */
package app.topo.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.LiveData
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.RouteListItem

class ToposPagerAdapter constructor(fragmentManager: FragmentManager,
                                    private var crag: Crag,
                                    private var route: LiveData<RouteListItem>,
                                    private var setCurrentItem: (Int) -> Unit)
            : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Taken from the constructor's crag and replaced only by updateCrag; getCount and getItem both
     * read it.
     */
    private var topos = crag.allTopos

    override fun getCount(): Int {
        return topos.count()
    }

    // Topo pages are always rebuilt when the data set changes
    override fun getItemPosition(item: Any): Int {
        return if (item is TopoFragment) {
            POSITION_NONE
        } else {
            super.getItemPosition(item)
        }
    }

    override fun getItem(position: Int): Fragment {
        val topo = topos[position]
        // Throws if the topo's sectorId is not found in the crag.
        val sector = crag.getSectorById(topo.sectorId)!!
        // Sector "North" with topo.position 2 and five topos gives "North 2 / 5".
        val sectorName = "${sector.name} ${topo.position} / ${sector.topos.count()}"

        // The route id is read once when the page is created, and is 0 when no route is selected.
        return TopoFragment.newInstance(
            position,
            route.value?.routeId ?: 0,
            sectorName,
            crag.id,
            sector.name).apply {
                // Previous is enabled from page 1 onward and next up to the second-last page; with
                // three topos, page 0 gets (false, true) and page 2 gets (true, false).
                setNavigationListener(position > 0, position < (topos.count() - 1), object : TopoFragment.ChevronListener {
                    override fun onNext() {
                        setCurrentItem(position+1)
                    }

                    override fun onPrevious() {
                        setCurrentItem(position-1)
                    }
                })
            }
    }

    fun updateCrag(crag: Crag) {
        // The topos list is replaced before notifyDataSetChanged, so getCount and getItem use the
        // new crag's topos.
        this.topos = crag.allTopos
        this.crag = crag
        notifyDataSetChanged()
    }
}
