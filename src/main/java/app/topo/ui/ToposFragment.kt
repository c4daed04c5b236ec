/*
 * Shows the crag's topos in a ViewPager and keeps the page in step with a CragViewModel shared
 * across the activity. Changes to the selected route, the selected tab and the current sector move
 * the pager. A page swipe writes selectedTopoId and may switch the sector. Crag updates go to the
 * adapter and toggle the empty view. Observers are registered in onCreate only when the view model
 * already has a crag, and onViewCreated builds the adapter under the same condition or else posts
 * a message.
 */
package app.topo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.crag2.CragViewModel
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.RouteListItem
import com.sollevik.sollevik.models.Sector

class ToposFragment: androidx.fragment.app.Fragment() {

    private val viewModel: CragViewModel by activityViewModels()
    private lateinit var adapter: ToposPagerAdapter
    /**
     * The last page index this fragment moved to; the selectedTab observer compares against it so
     * that it skips tab values this fragment set itself.
     */
    private var currentIndex: Int = 0

    private fun observeViewModel() {
        viewModel.selectedRoute.observe(this, Observer<RouteListItem> {
            // The index of the first topo that contains the route, or -1 if none does; it is
            // stored before setSelectedTab so the selectedTab observer sees an equal value and
            // does not move the pager a second time.
            currentIndex = viewModel.crag!!.allTopos.indexOfFirst { topo -> topo.hasRoute(it.routeId) }
            viewModel.setSelectedTab(currentIndex)
            requireView().findViewById<ViewPager>(R.id.topo_view_pager).currentItem = currentIndex
        })

        viewModel.selectedTab.observe(this, Observer<Int?> {
            if (currentIndex != it) {
                currentIndex = it!!
                requireView().findViewById<ViewPager>(R.id.topo_view_pager).currentItem = it
            }
        })

        // updateCrag rebuilds every page; the no_topos view shows only when the crag has no topos.
        viewModel.cragLiveData.observe(this, Observer<Crag> {crag ->
            adapter.updateCrag(crag)
            val noTopos = requireView().findViewById<LinearLayout>(R.id.no_topos)
            noTopos.visibility = if (crag.hasTopos()) View.GONE else View.VISIBLE
        })

        viewModel.currentSector.observe(this, Observer<Sector?> {
            // Selecting the sector with id 0 sends the pager back to the first page.
            if (it != null && it.id == 0) {
                // Reset the pager to the first topo
                currentIndex = 0
                viewModel.setSelectedTab(0)
                requireView().findViewById<ViewPager>(R.id.topo_view_pager).currentItem = 0
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observers dereference crag with !!, so they are registered only when a crag exists
        // at creation; a crag that appears later is not observed here.
        if (viewModel.crag != null) {
            observeViewModel()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lambda lets the adapter's chevron buttons move this pager to a neighbouring page.
        viewModel.crag?.let { crag ->
            adapter = ToposPagerAdapter(childFragmentManager, crag, viewModel.selectedRoute) {
                requireView().findViewById<ViewPager>(R.id.topo_view_pager).currentItem = it
            }

            requireView().findViewById<ViewPager>(R.id.topo_view_pager).adapter = adapter
            requireView().findViewById<ViewPager>(R.id.topo_view_pager).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {

                        // Switch to the topo's sector only when a sector other than id 0
                        // is selected and the topo belongs to another sector
                        viewModel.selectedTopoId = position
                        // The position from the pager is used directly as both selectedTopoId and
                        // the index into allTopos.
                        val topo = viewModel.crag!!.allTopos[position]
                        val sector = viewModel.currentSector.value
                        if (sector != null && topo.sectorId != sector.id && sector.id != 0) {
                            // Switching the sector can trigger the currentSector observer, which
                            // resets the pager only when the new sector's id is 0.
                            viewModel.selectSector(topo.sectorId)
                        }
                    }
                })
        } ?: viewModel.messageEvents.setValue(Pair("Couldn't find crag", null))
    }
}
