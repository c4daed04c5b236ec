/*
 * Shows a crag's filtered routes in a RecyclerView, with a SectionedSearchAdapter wrapped around a
 * RouteListAdapter to add section headers and a search field. onCreate builds both adapters before
 * onViewCreated attaches them. onActivityCreated creates the debounced search callback and starts
 * observing CragViewModel, which comes from the activity's store and so is shared with
 * SortDialogFragment. Each filteredRoutes emission refills the route adapter, rebuilds headers for
 * the current sort order and restores a scroll position. Taps go to the host's listener, long taps
 * open an actions sheet, and results for request code 3 patch one route in place.
 */
package app.routes.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crag.ViewIds
import app.grade.MapHelpers
import app.crag2.CragViewModel
import app.sync.TopoActionsSheet
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.RouteListItem

class RoutesFragment : Fragment() {

    /**
     * Assigned in onAttach; a host that does not implement RoutesFragmentListener makes onAttach
     * throw, so this is always set once the fragment is attached.
     */
    private lateinit var listener: RoutesFragmentListener
    private lateinit var adapter: RouteListAdapter
    private lateinit var sectionedAdapter: SectionedSearchAdapter
    /**
     * Scoped to the activity's ViewModelStore, so every fragment of the activity that requests
     * CragViewModel this way, including the sort sheet, gets the same instance.
     */
    private val viewModel: CragViewModel by createViewModelLazy(CragViewModel::class,
                                                                { requireActivity().getViewModelStore() },
                                                                { requireActivity().getDefaultViewModelProviderFactory() })
    private var listState: Parcelable? = null
    /**
     * Assigned in onActivityCreated. The adapter's search lambda reads it only when invoked, so
     * building the adapter earlier in onCreate is fine as long as no search arrives before this is
     * set.
     */
    private lateinit var debounceSearch: (String) -> Unit
    /**
     * Set to the first visible item when a route is selected and used once by the next
     * filteredRoutes update, then cleared; null means that update scrolls to position 1.
     */
    private var scrollPosition: Int? = null

    override fun onResume() {
        // Skips the refresh while no crag is loaded on the shared ViewModel.
        if (viewModel.crag != null) {
            viewModel.refresh()

        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // sectionedAdapter is already initialised here because onCreate, which calls
        // createAdapters, runs before onViewCreated.
        val routesRecycler = requireView().findViewById<RecyclerView>(ViewIds.routes_recycler)
        routesRecycler?.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = sectionedAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(rV: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(rV, dx, dy)

                    // If scrolling down, hide the keyboard
                    if (dy > 0) {
                        sectionedAdapter!!.hideKeyboard()
                    }
                }
            })
            // velocityY < 0 is an upward fling, and canScrollVertically(-1) being false means the
            // list is already at its top.
            onFlingListener = object : RecyclerView.OnFlingListener() {
                override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                    // If we get a fling up to the top, show the keyboard
                    if (velocityY < 0 &&
                        !requireView().findViewById<RecyclerView>(ViewIds.routes_recycler)
                            .canScrollVertically(-1)
                    ) {

                        sectionedAdapter!!.showKeyboard()
                    }

                    // Returning false leaves the fling unconsumed, so the RecyclerView still runs
                    // its normal fling scroll.
                    return false
                }
            }
        }

        val sortButtonLayout = requireView().findViewById<LinearLayout>(ViewIds.sort)

        // The sheet returns no result directly; a chosen order reaches this fragment through the
        // shared ViewModel and a new filteredRoutes emission.
        sortButtonLayout.setOnClickListener {
            val dialog = SortDialogFragment()

            dialog.show(childFragmentManager, dialog.tag)
        }

    }

    /**
     * Called from onCreate. Builds the inner RouteListAdapter from the screen density and wraps it
     * in the sectioned adapter that the RecyclerView actually uses.
     */
    fun createAdapters() {
        val metrics = getResources().getDisplayMetrics()

        adapter = RouteListAdapter(metrics.density,
                                   object : RouteListAdapter.OnRouteActionListener {
                                       override fun onRouteClicked(sectorId: Int,
                                                                   route: RouteListItem) {
                                           // Hide the keyboard if the selected route has an image
                                           if (route.hasImage()) {
                                               // The keyboard is hidden using the recycler's window
                                               // token with no flags; routes without an image leave
                                               // the keyboard as it is.
                                               val imm = activity!!.getSystemService(
                                                       Context.INPUT_METHOD_SERVICE) as InputMethodManager

                                               imm.hideSoftInputFromWindow(requireView().findViewById<RecyclerView>(
                                                       ViewIds.routes_recycler).getWindowToken(),
                                                                           0)
                                           }
                                           // The host is notified on every tap, with or without an
                                           // image.
                                           listener.onRouteSelected(sectorId,
                                                                    route)
                                       }

                                       override fun onRouteLongClicked(routeId: Int,
                                                                       routeName: String,
                                                                       sectorName: String?) {
                                           // The routeId is stored on the shared ViewModel before
                                           // the sheet opens, and the sheet's actions come from
                                           // getRouteActions for the same id.
                                           viewModel.selectedRouteId = routeId
                                           val sheet =
                                               TopoActionsSheet.newInstance(
                                                   viewModel.getRouteActions(routeId),
                                                   routeName)

                                           sheet.show(activity!!.supportFragmentManager,
                                                    "ACTIONS")
                                       }
                                   })

        // The header layout and its text view id are passed in, and typed search text goes through
        // debounceSearch, which applies a 500 ms delay before setSearchQuery.
        sectionedAdapter = SectionedSearchAdapter(R.layout.route_list_header,
                                                  R.id.route_list_header_text,
                                                  adapter,
                                                  { search -> debounceSearch(search) })
    }

    /**
     * Called from onActivityCreated. All observers use viewLifecycleOwner, so they are removed
     * when the view is destroyed and requireView() is valid inside them.
     */
    private fun observeViewModel() {
        viewModel.filteredRoutes.observe(viewLifecycleOwner,
                                   Observer<List<RouteListItem>> { routes ->
                                       if (routes.isEmpty() && !viewModel.hasSearchQuery()) {
                                           val noRoutes: LinearLayout =
                                               requireView().findViewById(
                                                       ViewIds.no_routes)
                                           noRoutes.visibility =
                                               View.VISIBLE

                                           adapter.setRoutes(ArrayList<RouteListItem>(),
                                                             false)
                                       } else {
                                           // Hide the "no routes" message and show the routes list
                                           val noRoutes =
                                               requireView().findViewById<LinearLayout>(
                                                   ViewIds.no_routes)
                                           noRoutes.visibility =
                                               View.GONE

                                           val routesRecycler =
                                               requireView().findViewById<RecyclerView>(
                                                   ViewIds.routes_recycler)
                                           listState =
                                               routesRecycler?.layoutManager?.onSaveInstanceState();

                                           // Sections by grade, or by sector when the current sector id is 0; a single header otherwise
                                           val sort = viewModel.getSortOrder();
                                           // The second argument is true only when the current
                                           // sector's id is 0.
                                           adapter.setRoutes(routes.toList(),
                                                             viewModel.currentSector.value?.id == 0)

                                           // Sector order inside a sector whose id is not 0 gets
                                           // no headers at all.
                                           if (sort == CragViewModel.SortOrder.SECTOR &&
                                               viewModel.currentSector.value?.id != 0) {
                                               sectionedAdapter.setSections(emptyArray())
                                           } else {
                                               // Set up the sections based on the sort order
                                               if (sort == CragViewModel.SortOrder.SECTOR ||
                                                   sort == CragViewModel.SortOrder.GRADES_DESC ||
                                                   sort == CragViewModel.SortOrder.GRADES_ASC) {
                                                   // buildSections reads filteredRoutes.value, which is
                                                   // the list just delivered here.
                                                   buildSections(sort == CragViewModel.SortOrder.SECTOR)
                                               } else {
                                                   // Every order other than sector and the two grade
                                                   // orders lands here; RATING gets the rating title
                                                   // and anything else, such as ASCENTS, gets the
                                                   // ascents title.
                                                   val sectionText =
                                                       getString((if (sort ==
                                                                      CragViewModel.SortOrder.RATING
                                                                   ) R.string.routes_by_rating else R.string.routes_by_ascents))
                                                   // One header at adapter position 1, the same
                                                   // position buildSections uses for its first header.
                                                   val sections =
                                                       arrayOf(SectionedSearchAdapter.Section(
                                                               1,
                                                               sectionText))
                                                   sectionedAdapter.setSections(sections,
                                                                                false)
                                               }
                                           }
                                           // A position saved by the selectedRoute observer is
                                           // used once here and then cleared, so later updates go
                                           // back to the default.
                                           if (scrollPosition != null) {
                                               requireView().findViewById<RecyclerView>(
                                                       ViewIds.routes_recycler)
                                                       .scrollToPosition(scrollPosition!!)
                                               scrollPosition = null
                                           } else {
                                               // Without a saved position every list update scrolls
                                               // to position 1.
                                               requireView().findViewById<RecyclerView>(
                                                       ViewIds.routes_recycler)
                                                       .scrollToPosition(1)
                                           }
                                       }
                                   })

        // Records where the list was when a route was selected, so the next list rebuild returns
        // to that spot instead of position 1.
        viewModel.selectedRoute.observe(viewLifecycleOwner,
                                  Observer<RouteListItem> { selectedRoute ->
                                      val routesRecycler =
                                          requireView().findViewById<RecyclerView>(
                                              ViewIds.routes_recycler)
                                      val lm =
                                          routesRecycler?.layoutManager as LinearLayoutManager

                                      scrollPosition = lm.findFirstVisibleItemPosition()
                                  })

        // Null ids are ignored; only a real id is passed to the adapter.
        viewModel.deletedRouteId.observe(viewLifecycleOwner,
                                Observer<Int?> { id ->
                                    if (id != null) {
                                        adapter.markDeleted(id)
                                    }
                                })

        // Null ids are ignored, as for deletions.
        viewModel.restoredRouteId.observe(viewLifecycleOwner,
                                 Observer<Int?> { id ->
                                     if (id != null) {
                                         adapter.markRestored(id)
                                     }
                                 })
    }

    /**
     * Header positions are adapter positions counted from 1. Example by sector with 2 suggestions
     * and the other routes in sectors A, A, B: "Route suggestions" at 1, A at 1+2=3, and B at
     * index 2 gives 2+2+1=5. By grade, routes graded 6a, 6a, 6b give 6a at 1 and 6b at 3.
     */
    private fun buildSections(bySectors: Boolean) {
        // With no value yet, the existing sections are left unchanged.
        val routes = viewModel.filteredRoutes.value ?: return

        var count = 0
        val sectionsRoutes = ArrayList<RouteListItem>()

        // Remove the suggestions from the routes
        for (route in routes!!) {
            // Suggestions are only counted in sector mode; in grade mode they stay in the list and
            // count remains 0.
            if (bySectors && route.suggestion) {
                count++
            } else {
                sectionsRoutes.add(route)
            }
        }

        // This may be called with no filtered routes (i.e. an impossible search term is used),
        // in which case we should have no sections
        val sections = ArrayList<SectionedSearchAdapter.Section>()

        if (sectionsRoutes.isEmpty()) {
            sectionedAdapter.setSections(emptyArray(),
                                         false)
            return
        }

        if (count > 0) {
            sections.add(SectionedSearchAdapter.Section(1,
                                                        "Route suggestions"))
        }

        if (bySectors) {
            var sector = sectionsRoutes[0].getSectorName()
            // Sector headers are shifted by count so they fall after the suggestion rows.
            sections.add(SectionedSearchAdapter.Section(1 + count,
                                                        sector))

            for (i in 1 until sectionsRoutes.size) {
                if (sectionsRoutes[i].getSectorName() != sector) {
                    // The raw name is tracked so the next comparison uses the value from the data,
                    // not the display label.
                    sector = sectionsRoutes[i].getSectorName()
                    var sectorName = sectionsRoutes[i].getSectorName()
                    // Headers added in this loop show "unattached" with a readable label.
                    if (sectorName == "unattached") {
                        sectorName = "Not attached to sector"
                    }

                    sections.add(SectionedSearchAdapter.Section(i + count + 1,
                                                                sectorName))
                }
            }
            sectionedAdapter.setSections(sections.toTypedArray(),
                                         false)
        } else {
            // Group routes by grade
            var grade = sectionsRoutes[0].grade
            // No count offset is needed because count is always 0 in grade mode.
            sections.add(SectionedSearchAdapter.Section(1,
                                                        grade))

            for (i in 1 until sectionsRoutes.size) {
                // A null grade never starts a new header; that route stays under the previous
                // grade's header.
                if (sectionsRoutes[i].grade != null &&
                    sectionsRoutes[i].grade != grade) {
                    grade = sectionsRoutes[i].grade
                    sections.add(SectionedSearchAdapter.Section(i + 1,
                                                                sectionsRoutes[i].grade))
                }
            }
            sectionedAdapter.setSections(sections.toTypedArray(),
                                         false)
        }
    }

    /**
     * Public entry used by onActivityResult; forwards the changed fields to the inner adapter
     * without rebuilding sections.
     */
    fun applyRouteModifications(route_id: Int,
                                modificationsMap: Map<*,*>) {
        // Update the route in the adapter
        adapter.updateRoute(route_id,
                            modificationsMap)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        debounceSearch = MapHelpers.debounce<String>(500L,
                                                     viewLifecycleOwner.lifecycleScope) { query ->
            viewModel.setSearchQuery(query)
        }

        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        // Results that are not RESULT_OK return before super.onActivityResult is called.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // The safe cast gives null when the extra is missing or is not a Map.
        val modificationsMap =
            data?.getSerializableExtra(
                "routeModifications") as? Map<*,*>

        // Only request code 3 with a non-empty map is handled. A missing "routeId" extra yields
        // -1, which is still passed on before the crag is reselected on the ViewModel.
        if (requestCode == 3 && modificationsMap != null &&
            modificationsMap.isNotEmpty()) {
            val routeId = data!!.getIntExtra("routeId",
                                             -1)
            applyRouteModifications(routeId,
                                    modificationsMap)

            viewModel.reselectCrag();
        }

        super.onActivityResult(requestCode,
                               resultCode,
                               data)
    }

    /**
     * Fails fast so that listener is always assigned before any route can be tapped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is RoutesFragmentListener) { ;
            listener = context
        } else {
            throw java.lang.RuntimeException(context.toString() +
                                             " must implement RoutesFragmentListener");
        }
    }

    /**
     * Adapters are created here, before any view exists, so onViewCreated and the observers can
     * use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        createAdapters()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_routes,
                                container,
                                false)
    }

    /**
     * Must be implemented by the context the fragment attaches to; see onAttach.
     */
    interface RoutesFragmentListener {
        fun onRouteSelected(sectorId: Int,
                            route: RouteListItem)
    }

}
