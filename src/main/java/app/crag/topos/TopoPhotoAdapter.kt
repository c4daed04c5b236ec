/*
 * Shows topo photos as square thumbnails loaded through Fresco and keeps its own copy of the list.
 * Callers change that list through addTopo, moveTopo and removeTopo, and each of these follows the
 * change with the matching item notification. Taps on an item or on its delete icon hand the
 * current position and topo back through the constructor callbacks, leaving any other bookkeeping
 * to the caller.
 */
package app.crag.topos

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Topo
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.util.Collections

class TopoPhotoAdapter(
    context: Context,
    topos: List<Topo>?,
    private val onClick: ((Topo) -> Unit),
    private val onDelete: ((Int, Topo) -> Unit)
) : RecyclerView.Adapter<TopoPhotoAdapter.PhotoHolder>() {
    /**
     * 120 dp in pixels, rounded: at density 2.0 this is 240.5, giving 240.
     */
    private val width: Int = (120f * context.resources.displayMetrics.density + 0.5f).toInt()
    private val height: Int = width
    private val topos: MutableList<Topo> = topos?.toMutableList() ?: mutableListOf()

    fun addTopo(topo: Topo) {
        topos.add(topo)
        notifyItemInserted(topos.size - 1)
    }

    fun moveTopo(from: Int, to: Int) {
        // Swaps the two entries instead of shifting the ones between them.
        Collections.swap(topos, from, to)
        notifyItemMoved(from, to)
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        val imageView = holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
        val request = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(topos[position].hugeUrl))
            .setResizeOptions(ResizeOptions(width, height))
            .build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setOldController(imageView.controller)
            .setImageRequest(request)
            .build()
        imageView.controller = controller

        // The position is read when tapped, not when bound, so it stays right after moves;
        // NO_POSITION, seen while a change is pending, is ignored.
        holder.itemView.findViewById<ImageView>(R.id.delete).setOnClickListener { val pos = holder.adapterPosition; if (pos != RecyclerView.NO_POSITION) onDelete.invoke(pos, topos[pos]) }
        holder.itemView.setOnClickListener { val pos = holder.adapterPosition; if (pos != RecyclerView.NO_POSITION) onClick.invoke(topos[pos]) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topo_photo, parent, false)
        return PhotoHolder(view)
    }

    fun removeTopo(position: Int) {
        topos.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = topos.size

    class PhotoHolder(view: View) : RecyclerView.ViewHolder(view)
}
