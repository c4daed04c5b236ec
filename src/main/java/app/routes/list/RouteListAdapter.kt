package app.routes.list

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.RouteListItem
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * Used for displaying routes.
 */
open class RouteListAdapter(
    v: Float,
    private val callbacks: OnRouteActionListener,
    private val showChevron: Boolean = true
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Thumbnail edge for Fresco resizing: 50 times v, rounded to the nearest int by adding 0.5
     * before truncating; for example, v = 2.625 gives 131.25 + 0.5 = 131.75, which becomes 131.
     */
    private val thumbnailSize: Int = (50 * v + 0.5f).toInt()

    /**
     * onRouteClicked receives the row's sector id and item. onRouteLongClicked receives a "name,
     * grade" string and the sector name, which is null when sector names are hidden or the sector
     * is "unattached".
     */
    interface OnRouteActionListener {
        fun onRouteClicked(sectorId: Int, route: RouteListItem)
        fun onRouteLongClicked(routeId: Int, routeName: String, sectorName: String?)
    }

    /**
     * Items in this list are mutated in place by markDeleted, markRestored and updateRoute, so
     * those changes last until setRoutes replaces the list.
     */
    private var routes: List<RouteListItem> = ArrayList()
    /**
     * Written by the long-click and chevron handlers; updateRoute refreshes this row, whichever
     * route it finds.
     */
    private var changedPosition = 0
    private var showSectorNames = true

    /**
     * Filled only in onBindViewHolder, so a route that has never been bound has no entry, and
     * marking it changes the data without any redraw.
     */
    private val routePositions = mutableMapOf<Int, Int>()

    inner class RouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Set by onBindViewHolder; the click handlers read it when they fire, so they see the
        // route most recently bound to this holder.
        lateinit var route: RouteListItem

        val thumbnail: SimpleDraweeView = itemView.findViewById(R.id.sdvImage)
        val nameText: TextView = itemView.findViewById(R.id.mainText)
        val genreText: TextView = itemView.findViewById(R.id.secondaryText)
        val chevron: ImageView = itemView.findViewById(R.id.rightChevron)
        val commentsIcon: ImageView = itemView.findViewById(R.id.hasCommentsIcon)
        val videosIcon: ImageView = itemView.findViewById(R.id.hasVideosIcon)
        val doneIcon: ImageView = itemView.findViewById(R.id.doneIcon)
        val todoIcon: ImageView = itemView.findViewById(R.id.todoIcon)
        val divider: View = itemView.findViewById(R.id.divider)
        val star1: ImageView = itemView.findViewById(R.id.star1)
        val star2: ImageView = itemView.findViewById(R.id.star2)
        val star3: ImageView = itemView.findViewById(R.id.star3)
        val unsyncedIcon: ImageView = itemView.findViewById(R.id.unsyncedIcon)
        val suggestionIcon: ImageView = itemView.findViewById(R.id.suggestionIcon)
        val opacityView: View = itemView.findViewById(R.id.opacity)

        // Null when onBindViewHolder chose not to show a sector name; it is passed through to
        // onRouteLongClicked unchanged.
        var sectorName: String? = null
        var sectorId = 0

        // Registered once per holder rather than per bind, because it reads route and sectorName
        // from the holder at tap time. It reports the same way a long press does.
        init {
            chevron.setOnClickListener {
                changedPosition = adapterPosition
                val fullName = route.routeName + ", " + route.grade
                callbacks.onRouteLongClicked(route.routeId, fullName, sectorName)
            }
        }

        // Called on every bind, so each call replaces the previous listeners instead of adding to
        // them.
        fun bindClickListeners() {
            itemView.setOnClickListener {
                callbacks.onRouteClicked(sectorId, route)
            }

            itemView.setOnLongClickListener {
                changedPosition = adapterPosition
                val fullName = route.routeName + ", " + route.grade
                callbacks.onRouteLongClicked(route.routeId, fullName, sectorName)
                // Returning true consumes the long press.
                true
            }
        }
    }

    /**
     * Changes only the first item with this id; an unknown id changes nothing.
     */
    fun markDeleted(routeId: Int) {
        // The value 2 marks a pending deletion, which dims the row with the opacity overlay; any
        // value above 0 shows the unsynced icon.
        routes.find { it.routeId == routeId }?.syncRequired = 2
        routePositions[routeId]?.let { notifyItemChanged(it) }
    }

    /**
     * Zero hides both the opacity overlay and the unsynced icon on the next bind.
     */
    fun markRestored(routeId: Int) {
        routes.find { it.routeId == routeId }?.syncRequired = 0
        routePositions[routeId]?.let { notifyItemChanged(it) }
    }

    /**
     * Keeps the caller's list object itself and redraws every row, so any per-row notify calls
     * made earlier are superseded.
     */
    fun setRoutes(routes: List<RouteListItem>, showSectorNames: Boolean) {
        this.routes = routes
        this.showSectorNames = showSectorNames
        notifyDataSetChanged()
    }

    /**
     * Only the keys "ascentStatus" and "hasComments" are read; other keys are ignored. Only the
     * first matching route is changed.
     */
    fun updateRoute(routeId: Int, routeModifications: Map<*, *>) {
        for (route in routes) {
            if (route.routeId == routeId) {
                if (routeModifications.containsKey("ascentStatus")) {
                    route.done = routeModifications["ascentStatus"] as String?
                }

                if (routeModifications.containsKey("hasComments")) {
                    // Only the exact string "1" counts as having comments, and it sets the count
                    // to 1. Any other value, including null, sets it to 0.
                    if (routeModifications["hasComments"] == "1") {
                        route.discussionCount = 1
                    } else {
                        route.discussionCount = 0
                    }
                }

                notifyItemChanged(changedPosition)
                break
            }
        }
    }

    override fun getItemCount(): Int {
        return routes.size
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RouteViewHolder(
            (parent.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater)
                .inflate(R.layout.routelist_item, parent, false)
        )
    }

    /**
     * The parameter named viewType is used as the index into routes.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, viewType: Int) {
        // Skips holders of any other type, and indexes that are out of range or hold a null item.
        if (!(holder is RouteViewHolder && routes.getOrNull(viewType) != null)) return
        val route = routes[viewType]
        routePositions[route.routeId] = holder.adapterPosition
        holder.thumbnail.setImageURI("")
        val name = route.routeName + ", " + route.grade
        holder.nameText.text = name
        val secondaryText = route.genre
        var genreText = secondaryText
        // Only a sector other than "unattached" is shown, and only when showSectorNames is on. For
        // example, genre "Sport" and sector "North" give "Sport, North".
        if (route.sectorName != "unattached" && showSectorNames) {
            genreText += ", " + route.sectorName
            holder.sectorName = route.sectorName
        } else {
            holder.sectorName = null
        }

        holder.genreText.text = genreText
        holder.route = route
        holder.sectorId = route.sectorId
        val hasComments = route.hasComments()
        if (hasComments) {
            holder.commentsIcon.visibility = View.VISIBLE
        } else {
            holder.commentsIcon.visibility = View.GONE
        }

        val hasVideos = route.hasVideos()
        if (hasVideos) {
            holder.videosIcon.visibility = View.VISIBLE
        } else {
            holder.videosIcon.visibility = View.GONE
        }

        if (route.done != null) {
            if (route.done == "done") {
                holder.todoIcon.visibility = View.GONE
                holder.doneIcon.visibility = View.VISIBLE
            } else {
                holder.doneIcon.visibility = View.GONE
                holder.todoIcon.visibility = View.VISIBLE
            }
        } else {
            holder.doneIcon.visibility = View.GONE
            holder.todoIcon.visibility = View.GONE
        }

        val filledRes = R.drawable.ic_star_black_18dp
        val halfRes = R.drawable.ic_star_half_black_18dp
        val rating = route.rating

        // All stars are hidden first, so a recycled row never keeps stars from an earlier route.
        holder.star1.visibility = View.GONE
        holder.star2.visibility = View.GONE
        holder.star3.visibility = View.GONE

        // Each star appears from 0.25 above its index, and it is half until 0.75 above its index.
        // For example, a rating of 1.6 shows star1 full, star2 half and no star3, while 0.2 shows
        // none.
        val ratingDouble = rating.toDouble()
        if (ratingDouble >= 0.25) {
            holder.star1.visibility = View.VISIBLE
            holder.star1.setImageResource(if (ratingDouble < 0.75) halfRes else filledRes)
        }
        if (ratingDouble >= 1.25) {
            holder.star2.visibility = View.VISIBLE
            holder.star2.setImageResource(if (ratingDouble < 1.75) halfRes else filledRes)
        }
        if (ratingDouble >= 2.25) {
            holder.star3.visibility = View.VISIBLE
            holder.star3.setImageResource(if (ratingDouble < 2.75) halfRes else filledRes)
        }

        // A full image URL takes precedence over the thumbnail URL, and a bundled placeholder is
        // used when neither exists. Both requests are resized to thumbnailSize square.
        if (route.hasImage()) {
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(route.getImageUrl())).apply {
                setResizeOptions(ResizeOptions(thumbnailSize, thumbnailSize))
            }.build()

            val controller = Fresco.newDraweeControllerBuilder().apply {
                // Handing Fresco the holder's current controller lets it reuse that controller for
                // the recycled view.
                setOldController(holder.thumbnail.controller)
                setImageRequest(imageRequest)
            }.build()

            holder.thumbnail.controller = controller
        } else if (route.hasThumbnailUrl()) {
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(route.thumbnailUrl)).apply {
                setResizeOptions(ResizeOptions(thumbnailSize, thumbnailSize))
            }.build()

            val controller = Fresco.newDraweeControllerBuilder().apply {
                setOldController(holder.thumbnail.controller)
                setImageRequest(imageRequest)
            }.build()

            holder.thumbnail.controller = controller
        } else {
            holder.thumbnail.setImageURI(
                Uri.parse("res:/" + R.drawable.sector_thumbnail_placeholder_1),
                null
            )
        }

        holder.bindClickListeners()
        holder.divider.visibility = View.VISIBLE
        // This sync value also counts as above 0 below, so a pending deletion shows both the
        // overlay and the unsynced icon.
        if (route.syncRequired == 2) {
            holder.opacityView.visibility = View.VISIBLE
        } else {
            holder.opacityView.visibility = View.GONE
        }

        if (route.syncRequired > 0) {
            holder.unsyncedIcon.visibility = View.VISIBLE
        } else {
            holder.unsyncedIcon.visibility = View.GONE
        }

        // Set by the constructor flag, which defaults to true, so it is the same for every row.
        holder.chevron.visibility = if (showChevron) View.VISIBLE else View.GONE
        holder.suggestionIcon.visibility = if (route.suggestion) View.VISIBLE else View.GONE
    }
}
