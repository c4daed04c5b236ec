/*
 * Extends the shared route list adapter by adding one extra row after the routes, an add button.
 * Route clicks are forwarded to the given callback and long clicks are ignored. Positions are
 * split by index: the final one is the add row and all earlier ones are handled by the parent.
 */
package app.drawline.routes

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crag.topos.TopoPhotoAdapter
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.RouteListItem

class RouteListAdapter(
    density: Float,
    onRouteClick: (RouteListItem) -> Unit,
    private val onAddClick: () -> Unit
) : app.routes.list.RouteListAdapter(density, object : app.routes.list.RouteListAdapter.OnRouteActionListener {
    override fun onRouteClicked(position: Int, route: RouteListItem) = onRouteClick(route)
    override fun onRouteLongClicked(position: Int, route: String, area: String?) {}
}, false) {
    // One more than the parent's count; with 4 routes this gives 5 rows, and position 4 is the add
    // button.
    override fun getItemCount() = super.getItemCount() + 1

    // the last item is the add button (type 2), all others are routes (type 1)
    override fun getItemViewType(position: Int) =
        if (position == itemCount - 1) 2
        else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add row is bound here only and is never passed to the parent, which only gets route
        // positions.
        if (position == itemCount - 1) holder.itemView.setOnClickListener { onAddClick() }
        else super.onBindViewHolder(holder, position)
    }

    // View type 1 uses the parent's route row; any other type inflates the add button, labels it
    // when its root is a TextView, and wraps it in a PhotoHolder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) super.onCreateViewHolder(parent, viewType)
        else LayoutInflater.from(parent.context).inflate(R.layout.add_button, parent, false)
                .apply { (this as? TextView)?.text = parent.context.getString(R.string.add_route) }
                .let(TopoPhotoAdapter::PhotoHolder)
    }
}
