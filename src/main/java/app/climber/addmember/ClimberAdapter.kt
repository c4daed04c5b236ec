/*
 * Shows climber search results as rows with a photo, a name, an optional details line and, when
 * invitations can be toggled, a check mark. updateClimbers replaces the list and a copy of the
 * invitation map keyed by climber id, then redraws everything. Tapping a row flips that climber's
 * entry, reports the climber with its new state and redraws the row so the check mark follows the
 * map.
 */
package app.climber.addmember

import android.content.res.Resources
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.gson.SearchClimber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

internal class ClimberAdapter(
    resources: Resources,
    private val nameFormatter: ((SearchClimber) -> String)? = null,
    private val onInviteToggled: ((Pair<SearchClimber, Boolean>) -> Unit)? = null
) :
    RecyclerView.Adapter<ClimberAdapter.ClimberViewHolder>() {
    private var climbers: List<SearchClimber> = emptyList()
    /**
     * Converts 48dp to pixels, rounding to the nearest: at density 2.0, 48*2+0.5 = 96.5 gives 96.
     */
    private val photoWidth: Int =
        (48 * resources.displayMetrics.density + 0.5f).toInt()
    private val photoHeight: Int =
        (48 * resources.displayMetrics.density + 0.5f).toInt()
    /**
     * Invitation state per climber id; a missing id counts as not invited.
     */
    private var invitations = mutableMapOf<Int, Boolean>()

    override fun onBindViewHolder(holder: ClimberViewHolder, position: Int) {
        val climber = climbers[position]
        val view = holder.photoView
        val uri = Uri.parse(climber.photoUrl ?: "")
        val request: ImageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
            .setResizeOptions(ResizeOptions(photoWidth, photoHeight)).build()
        // Passing the old controller lets a recycled view reuse it instead of building a new one.
        val controller = Fresco.newDraweeControllerBuilder().setOldController(view.controller)
            .setImageRequest(request).build()
        view.controller = controller
        holder.nameView.text = climber.name
        nameFormatter?.let {
            holder.detailsView.text = it(climber)
        }
        onInviteToggled?.let {
            holder.checkboxView.setImageResource(if (invitations[climber.id] == true) R.drawable.ic_check_green_circle else R.drawable.circle_outlines_gray)
            holder.itemView.setOnClickListener {
                // A missing entry reads as false, so the first tap stores true.
                invitations[climber.id] = !(invitations[climber.id] ?: false)
                // The map was just written, so the fallback to true is not reached.
                onInviteToggled(Pair(climber, invitations[climber.id] ?: true))
                // adapterPosition is read at click time, so the row redrawn is wherever the holder
                // is now.
                notifyItemChanged(holder.adapterPosition)
            }
        } ?: run {
            // Without a toggle callback, the check mark is hidden and no click listener is set.
            holder.checkboxView.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClimberViewHolder =
        ClimberViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_climber,
                parent,
                false
            )
        )

    fun updateClimbers(
        updatedClimbers: List<SearchClimber>,
        invitations: Map<Int, Boolean> = emptyMap()
    ) {
        this.climbers = updatedClimbers
        this.invitations = invitations.toMutableMap()
        notifyDataSetChanged()
    }

    override fun getItemCount() = climbers.size

    internal class ClimberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.name)
        val photoView: SimpleDraweeView = itemView.findViewById(R.id.photo)
        val detailsView: TextView = itemView.findViewById(R.id.details)
        val checkboxView: ImageView = itemView.findViewById(R.id.checkbox)
    }
}
