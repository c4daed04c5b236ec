/*
 * Binds each crag to a card showing its first photo, name, an optional distance from the user,
 * route counts per genre and a difficulty chart, and passes clicks to the caller's callback. Pixel
 * sizes for the image decode and the trailing margin are computed once from the screen density in
 * init and reused on every bind. onBindViewHolder casts every holder to CragViewHolder, so it
 * relies on onCreateViewHolder being the only place holders come from.
 */
package app.access.status

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollevik.sollevik.DifficultyChart
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Crag
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.gms.maps.model.LatLng
import kotlin.math.roundToInt

class CragListAdapter(
    context: Context,
    private val crags: List<Crag>,
    private val userLocation: LatLng?,
    private val onClick: (Crag) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned in the init block from screen density; they stay fixed for the adapter's lifetime.
     */
    private val imageWidth: Int
    private val imageHeight: Int
    private val itemMargin: Int


    /**
     * Takes kilometres and clamps the label at both ends, for example 0.4 gives "<1km", 12.6
     * rounds to "13km", and 812 gives ">500km"; exactly 500 still prints "500km".
     */
    private fun formatDistance(distance: Double) : String{
        if (distance > 500) {
            return ">500km"
        }
        if (distance < 1) {
            return "<1km"
        }
        return "${distance.roundToInt()}km"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CragViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_nearby_crag, parent, false)

        return CragViewHolder(view)
    }

    override fun getItemCount() = crags.count()

    /**
     * Every optional view gets its visibility set in both branches because holders are recycled,
     * and a value left over from an earlier crag would otherwise stay visible.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as CragViewHolder

        // Kuva asettaminen
        val photo = crags[position].photos.firstOrNull()
        // Crags without a photo or a huge URL have the image cleared.
        photo?.hugeUrl?.let { url ->
            val image = holder.photoView
            // The resize options ask Fresco to decode the image at the card's pixel size rather
            // than full resolution.
            val request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(ResizeOptions(imageWidth, imageHeight))
                .build()
            // Passing the old controller lets Fresco reuse the recycled view's controller instead
            // of building a fresh one on every bind.
            val controller = Fresco.newDraweeControllerBuilder()
                .setOldController(image.controller)
                .setImageRequest(request)
                .build()
            image.controller = controller
        } ?: holder.photoView.setImageURI(null as Uri?)

        holder.nameView.text = crags[position].name

        // Jos userLocation on annettu, näytetään etäisyys (muuten ei)
        userLocation?.let {
            holder.distanceView.visibility = View.VISIBLE

            // Dividing by 1000 treats distanceTo's result as metres and gives formatDistance the
            // kilometres it expects.
            val cragDistance = crags[position].distanceTo(it)/1000
            holder.distanceView.text = formatDistance(cragDistance)
        } ?: run {
            holder.distanceView.visibility = View.GONE
        }

        // Genres with no routes are set to GONE so they take no room in the card.
        if (crags[position].getSportCount() > 0) {
            holder.sportCountView.visibility = View.VISIBLE
            holder.sportCountView.text = crags[position].getSportCount().toString()
        } else {
            holder.sportCountView.visibility = View.GONE
        }

        if (crags[position].getTradCount() > 0) {
            holder.tradCountView.visibility = View.VISIBLE
            holder.tradCountView.text = crags[position].getTradCount().toString()
        } else {
            holder.tradCountView.visibility = View.GONE
        }

        if (crags[position].getBoulderCount() > 0) {
            holder.boulderCountView.visibility = View.VISIBLE
            holder.boulderCountView.text = crags[position].getBoulderCount().toString()
        } else {
            holder.boulderCountView.visibility = View.GONE
        }

        if (crags[position].getDwsCount() > 0) {
            holder.dwsCountView.visibility = View.VISIBLE
            holder.dwsCountView.text = crags[position].getDwsCount().toString()
        } else {
            holder.dwsCountView.visibility = View.GONE
        }

        holder.difficultyChart.setDifficulties(crags[position].groupedGradeCounts, 0, 0, 0)

        // The listener captures this bind's position; a later bind of the same holder replaces it.
        holder.itemView.setOnClickListener { onClick(crags[position]) }

        // Viimeiselle elementille oikeanpuoleinen vapaa tila
        val margin = if(position == crags.lastIndex) itemMargin else 0
        // The margin is written for every position, zero included, so a recycled holder that was
        // once the last item loses its extra end space.
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        params.marginEnd = margin
        holder.itemView.layoutParams = params
    }

    class CragViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoView: SimpleDraweeView = itemView.findViewById(R.id.photo)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val distanceView: TextView = itemView.findViewById(R.id.distance)
        val sportCountView: TextView = itemView.findViewById(R.id.sport_count)
        val tradCountView: TextView = itemView.findViewById(R.id.trad_count)
        val boulderCountView: TextView = itemView.findViewById(R.id.boulder_count)
        val dwsCountView: TextView = itemView.findViewById(R.id.dws_count)
        val difficultyChart: DifficultyChart = itemView.findViewById(R.id.chart)
    }

    init {
        val metrics = context.resources.displayMetrics
        // Converts dp to pixels with +0.5 for rounding; at density 2.625 this gives 320→840,
        // 180→473 and 16→42.
        imageWidth = (320 * metrics.density + 0.5f).toInt()
        imageHeight = (180 * metrics.density + 0.5f).toInt()
        itemMargin = (16 * metrics.density + 0.5f).toInt()
    }
}
