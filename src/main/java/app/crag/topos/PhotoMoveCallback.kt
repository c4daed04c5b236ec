/*
 * Lets the user drag topo photo items sideways to reorder them, with swiping turned off. Each drag
 * step swaps the items in the adapter first, then reports the same two positions to the caller,
 * which can mirror the move in its own data.
 */
package app.crag.topos

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class PhotoMoveCallback(
    private val adapter: TopoPhotoAdapter,
    private val onMove: ((from: Int, to: Int) -> Unit)
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.moveTopo(viewHolder.adapterPosition, target.adapterPosition)
        onMove.invoke(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
}
