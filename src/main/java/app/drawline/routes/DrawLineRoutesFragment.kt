/*
 * Lists the crag's routes so the user can choose which route a drawn topo line belongs to, or
 * choose to add a new one. It shares the activity-scoped TopoDrawViewModel with the following draw
 * screen, so whatever is chosen here is already in that shared state when DrawLineFragment opens.
 * A premium banner appears when the topo limit is reached.
 */
package app.drawline.routes

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crag.Constants
import app.crag.ViewIds
import com.sollevik.sollevik.R

/**
 * A fragment listing the crag's routes, from which the route for the drawn line is picked.
 */
class DrawLineRoutesFragment : Fragment() {

    /**
     * Scoped to the activity so the route choice made here survives the swap to the draw screen.
     */
    private val viewModel: TopoDrawViewModel by activityViewModels()

    override fun onResume() {
        super.onResume()

        activity?.setTitle(getString(R.string.select_route))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_draw_line_routes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null limit means no limit, so the banner stays hidden; with a limit of 3 and a
        // topoCount of 3 the banner is shown.
        viewModel.topoItemLimit?.toInt()?.let { limit ->
            if (viewModel.topoCount >= limit) {
                val banner = requireView().findViewById<LinearLayout>(ViewIds.limit_banner)
                banner.visibility = View.VISIBLE

                requireView().findViewById<TextView>(ViewIds.banner_button).setOnClickListener {
                    // Opens the publishing URL built from the configured base URL with whatever
                    // app handles it.
                    activity?.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse(Constants.ApiConfig.baseUrl + "/publish_premium")))
                }
            }
        }

        // recycler view to display routes
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recycler_view);

        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())

        // initialize the adapter and data items
        val adapter = RouteListAdapter(recyclerView.resources.displayMetrics.density, { route ->
            viewModel.setRoute(route)

            showNextScreen()
        }, {
            // Clears any earlier route name and sets the item's route id to 0, so no previously
            // picked route carries over.
            viewModel.routeName = null
            viewModel.topoItem.routeId = 0

            showNextScreen()
        })

        // toList passes a snapshot copy, so later changes to the view model's list do not reach
        // the adapter.
        adapter.setRoutes(viewModel.routeItems.toList(), false)

        recyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Replaces the content frame with the draw screen and adds it to the back stack, so Back
     * returns to this route list.
     */
    private fun showNextScreen() {
        val fm = parentFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.content_frame, DrawLineFragment())
        ft.addToBackStack(null)
        ft.commit()
    }
}
