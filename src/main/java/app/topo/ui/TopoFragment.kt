/*
 * Shows one topo as three linked parts: a photo fetched through Fresco, a zoomable overlay bitmap
 * with route lines and badges drawn on it, and a RecyclerView of the topo's routes. onCreate takes
 * the Topo from the activity-scoped CragViewModel by position and builds the paints. onViewCreated
 * wires the touch sync, header icons, list and chevrons, and starts the photo download. The
 * photo's pixel size then sets imageWidth, imageHeight and fitScale, and renderLinesBitmap draws
 * the overlay at that size. Tapping a row runs selectPosition, then updateHighlight, which redraws
 * the overlay and scrolls both image layers to the chosen route. LiveData observers in the adapter
 * mark deleted or restored routes and items through syncRequired and refresh their rows.
 */
package app.topo.ui

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Topo
import com.sollevik.sollevik.models.TopoItem
import com.sollevik.sollevik.topomaker.CragSyncService
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ortiz.touchview.TouchImageView

import app.crag.Constants
import app.crag.ViewIds
import app.crag2.CragViewModel
import app.sync.TopoActionsSheet

import timber.log.Timber

import kotlin.math.max

class TopoFragment : Fragment() {
    /**
     * Assigned in onCreate only when the view model has a topo at position; onViewCreated checks
     * isInitialized and hides the photo and list when it was never set.
     */
    private lateinit var mTopo: Topo

    var position = 0
    var routeId  = 0
    private var topoName: String? = null
    /**
     * Index into mTopo.topoItems of the route drawn as active and shown as the selected row;
     * starts at 0 and is changed by highlightRoute or updateHighlight.
     */
    private var highlightIndex = 0
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Pixel size of the decoded photo. Both stay 0 until the download finishes, so
     * renderLinesBitmap returns null before then.
     */
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * Start point of the highlighted route in overlay-bitmap pixels, written by drawRouteMarker
     * when it draws the active route. updateHighlight reads it to scroll.
     */
    var activePoint: PointF? = null
    private var listener: ChevronListener? = null

    /**
     * Fresco reference that keeps the decoded photo bitmap alive while it is displayed; released
     * in onDestroyView.
     */
    private var imageRef: CloseableReference<CloseableImage>? = null
    private var showLeftChevron: Boolean = false
    private var showRightChevron: Boolean = false

    /**
     * Photo zoom relative to the fitted size, recorded at the last overlay render. Touch and drag
     * handlers compare the live zoom against it to decide whether badges must be redrawn.
     */
    private var currentScale = 1.0f
    /**
     * Factor that fits the photo to the screen; the overlay bitmap is always imageWidth × fitScale
     * by imageHeight × fitScale.
     */
    private var fitScale = 1.0f
    private var cragId = 0

    private lateinit var adapter: RouteAdapter

    /**
     * Display density, set in onCreate only when a topo was found; it converts dp constants to
     * pixels throughout.
     */
    private var density = 1.0f
    private var linePaint: Paint? = null
    private var badgePaint: Paint? = null
    private var textPaint: Paint? = null
    private var gestureDetector: GestureDetector? = null

    private val viewModel: CragViewModel by activityViewModels()

    /**
     * Host callbacks for moving to the previous or next topo, fired by the chevron taps that
     * setupChevrons wires.
     */
    interface ChevronListener {
        fun onPrevious()
        fun onNext()
    }

    companion object Factory {
        /**
         * Packs the arguments that onCreate reads back. topoName is left out when null, so
         * onCreate then receives the default it passes to getString.
         */
        fun newInstance(position: Int, routeId: Int, topoName: String?, cragId: Int, sectorName: String): TopoFragment =
            TopoFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("routeId", routeId)
                    if (topoName != null) {
                        putString("topoName", topoName)
                    }
                    putString("sectorName", sectorName)
                    putInt("cragId", cragId)
                }
            }
    }

    /**
     * Closing the reference here lets Fresco free the photo bitmap; imageRef is cleared so the
     * same reference is not closed a second time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        imageRef?.let {
            CloseableReference.closeSafely(it)
            imageRef = null
        }
    }

    /**
     * Redraws the overlay with the new active index, then reads the photo's matrix. A positive
     * translation on an axis means the scaled photo is smaller than the view on that axis and is
     * centered, so that axis scrolls to 0.5. Otherwise it scrolls to the start point as a fraction
     * of the bitmap, for example x 150 on a 600 px bitmap gives 0.25. Both layers get the same
     * position so the lines stay over the photo.
     */
    private fun updateHighlight(index: Int) {
        highlightIndex = index
        val linesBitmap = renderLinesBitmap()
        activePoint?.let { activePoint ->
            linesBitmap?.let { bitmap ->
                val matrixValues = FloatArray(9)
                requireView().findViewById<TouchImageView>(ViewIds.topo_photo).imageMatrix.getValues(matrixValues)

                // scroll image to active route if zoomed image is larger than view
                requireView().findViewById<TouchImageView>(ViewIds.topo_photo).setScrollPosition(
                    if (matrixValues[Matrix.MTRANS_X] > 0) 0.5f else activePoint.x / bitmap.width.toFloat(),
                    if (matrixValues[Matrix.MTRANS_Y] > 0) 0.5f else activePoint.y / bitmap.height.toFloat(),
                )

                // scroll lines to the same location
                requireView().findViewById<TouchImageView>(ViewIds.topo_lines).setScrollPosition(
                    if (matrixValues[Matrix.MTRANS_X] > 0) 0.5f else (activePoint.x  / bitmap.width.toFloat()),
                    if (matrixValues[Matrix.MTRANS_Y] > 0) 0.5f else (activePoint.y / bitmap.height.toFloat()),
                )
            }
        }
    }

    /**
     * The flags are read only by setupChevrons during onViewCreated, so this must be called before
     * the view is created; otherwise both chevrons stay hidden because the defaults are false.
     */
    fun setNavigationListener(showPrevious: Boolean, showNext: Boolean, listener: ChevronListener) {
        this.showLeftChevron = showPrevious
        this.showRightChevron = showNext
        this.listener = listener
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The lines layer sits on top and receives the touches. On each move the photo copies its
        // zoom and pan, but only once both layers have drawables, so the two stay aligned.
        requireView().findViewById<TouchImageView>(ViewIds.topo_lines).setOnTouchImageViewListener(object :
            TouchImageView.OnTouchImageViewListener {
            override fun onMove() {
                if (requireView().findViewById<ImageView>(ViewIds.topo_photo).drawable != null && requireView().findViewById<ImageView>(ViewIds.topo_lines).drawable != null) {
                    requireView().findViewById<TouchImageView>(ViewIds.topo_photo).setZoom(requireView().findViewById<TouchImageView>(ViewIds.topo_lines))
                }

                // After the copy, the photo's y scale divided by fitScale gives the current zoom.
                // When that differs from the zoom of the last render, the overlay is rebuilt so
                // the badge size tracks the zoom.
                val matrixValues = FloatArray(9)
                requireView().findViewById<ImageView>(ViewIds.topo_photo).imageMatrix.getValues(matrixValues)
                if (matrixValues[Matrix.MSCALE_Y] / fitScale != currentScale) {
                    renderLinesBitmap()
                }
            }
        })

        topoName?.let {
            val tempText = view.findViewById<TextView>(R.id.headerText)
            tempText.text = topoName
        }

        if (this::mTopo.isInitialized) {
            // A topo with no lines hides the image area and shrinks the route list to a fixed
            // height of 40 dp. On an addable crag the height is 104 dp instead, to fit the
            // draw-line banner. At density 2, 40 × 2 + 0.5 truncates to 80 px.
            if (mTopo.topoItems.isEmpty()) {
                requireView().findViewById<FrameLayout>(ViewIds.resize_container).visibility = View.GONE
                var bottomPadding = (40 * density + 0.5f).toInt()

                if (viewModel.crag?.addable == true) {
                    requireView().findViewById<LinearLayout>(ViewIds.limit_banner).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.banner_button).setOnClickListener {
                        activity?.let {
                            TopoActionsSheet.openDrawLine(it, viewModel)
                        }
                    }
                    bottomPadding = (104 * density + 0.5f).toInt()
                }
                requireView().findViewById<LinearLayout>(ViewIds.route_list_container).apply {
                    val lp = (this.layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 0.0f
                        height = bottomPadding
                    }
                    this.layoutParams = lp
                }
            } else {
                // With lines present, drags on the header bar and on the resize container go to
                // TopoGestureListener, which resizes the photo area.
                gestureDetector = GestureDetector(activity, TopoGestureListener())
                val onTouchListener = View.OnTouchListener { _, event ->
                    gestureDetector!!.onTouchEvent(event)
                }

                requireView().findViewById<FrameLayout>(ViewIds.header_bar).setOnTouchListener(onTouchListener)
                requireView().findViewById<FrameLayout>(ViewIds.resize_container).setOnTouchListener(onTouchListener)
            }

            // The image loads asynchronously. setupRouteList creates the lateinit adapter that
            // onActivityResult later uses.
            loadHugeImage()
            setupRouteList()
            setupChevrons()

            // The alert icon shows on user-maintainable crags when the topo, or any of its items,
            // is neither ours nor a suggestion.
            requireView().findViewById<ImageView>(ViewIds.alertIcon).let { alertIcon ->
                alertIcon.visibility = if (viewModel.crag?.isUserMaintainable == true && ((!mTopo.ours && !mTopo.suggestion) || mTopo.topoItems.filter {
                        !it.ours && !it.suggestion
                    }.isNotEmpty())) View.VISIBLE else View.GONE
                alertIcon.setOnClickListener {
                    showHiddenTopoDialog()
                }
            }

            // Any positive syncRequired shows the unsynced icon, while the dimming overlay below
            // appears only for the value 2, the same value the adapter's delete observers assign.
            requireView().findViewById<ImageView>(ViewIds.unsyncedIcon).apply {
                visibility = if (mTopo.syncRequired > 0) View.VISIBLE else View.GONE
                setOnClickListener {
                    showUnsyncedDialog()
                }
            }

            // Shown when the topo itself or at least one of its items is a suggestion.
            requireView().findViewById<ImageView>(ViewIds.suggestionIcon).let { suggestionIcon ->
                suggestionIcon.visibility = if (!mTopo.suggestion && mTopo.topoItems.filter {
                        it.suggestion
                    }.isEmpty()) View.GONE else View.VISIBLE
                suggestionIcon.setOnClickListener {
                    showSuggestionDialog()
                }
            }

            // Hidden only when the topo and every one of its items are public.
            requireView().findViewById<ImageView>(ViewIds.lockIcon).let { lockIcon ->
                lockIcon.visibility = if (mTopo.isPublic && mTopo.topoItems.filter {
                        !it.isPublic
                    }.isEmpty()) View.GONE else View.VISIBLE
                lockIcon.setOnClickListener {
                    showLimitDialog()
                }
            }

            requireView().findViewById<View>(ViewIds.opacity).visibility = if (mTopo.syncRequired == 2) View.VISIBLE else View.GONE

        } else {
            // Without a topo, neither the photo nor the list is shown.
            requireView().findViewById<FrameLayout>(ViewIds.topoPhoto_container).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.route_list_container).visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_topo, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The screen size is used later to compute fitScale once the photo size is known.
        screenWidth = (resources.displayMetrics.widthPixels)
        screenHeight = (resources.displayMetrics.heightPixels)

        arguments?.let {
            position = it.getInt("position")
            routeId = it.getInt("routeId")

            topoName = it.getString("topoName", "")
            val sectorName: String = it.getString("sectorName", "")
            cragId = it.getInt("cragId")
        }

        // highlightRoute runs here, before any view exists, so that setupRouteList starts the
        // adapter with the right row selected. Density and paints are set only when a topo is
        // found, and drawRouteMarker dereferences the paints with !!.
        viewModel.crag?.allTopos?.get(position)?.let {
            mTopo = it
            if (routeId > 0 && mTopo.topoItems.isNotEmpty()) {
                highlightRoute(routeId)
            }

            density = resources.displayMetrics.density

            initPaints()
        }
    }

    /**
     * Non-OK results return before the super call. Request code 3 with a non-empty
     * "routeModifications" map is applied to the adapter for the route in the "routeId" extra,
     * which falls back to -1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode == 3 && data?.getSerializableExtra("routeModifications") != null && data.getSerializableExtra("routeModifications") is Map<*, *>) {
            val routeModifications: Map<*, *> = data.getSerializableExtra("routeModifications") as Map<*, *>
            if (!routeModifications.isEmpty()) {
                val routeId = data.getIntExtra("routeId", -1)
                adapter.applyRouteModifications(routeId, routeModifications)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Draws every line into a new transparent bitmap sized to the fitted photo; for example, a
     * 2000×1500 image with fitScale 0.54 gives 1080×810. It returns null when the view is gone,
     * the photo is not loaded yet, or the allocation throws.
     */
    private fun renderLinesBitmap(): Bitmap? {
        if (view?.findViewById<TouchImageView>(ViewIds.topo_lines) == null) {
            return null
        }
        val bitmapWidth: Float = imageWidth * fitScale
        val bitmapHeight: Float = imageHeight * fitScale

        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return null
        }

        val bitmap: Bitmap = try {
            Bitmap.createBitmap(bitmapWidth.toInt(), bitmapHeight.toInt(), Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            Timber.d(e)
            return null
        }

        val matrixValues = FloatArray(9)
        requireView().findViewById<ImageView>(ViewIds.topo_photo).imageMatrix.getValues(matrixValues)
        // Recorded before drawing because drawRouteMarker sizes each badge from currentScale.
        currentScale = matrixValues[Matrix.MSCALE_Y] / fitScale

        val canvas = Canvas(bitmap)

        var activeTopoItem: TopoItem? = null
        // Inactive items are drawn only when getRoute finds their route. The highlighted item is
        // held back and drawn last, so it lies on top of the others.
        mTopo.topoItems.forEachIndexed { index, item ->
            val route = mTopo.getRoute(item.routeId)
            if (index == highlightIndex) {
                activeTopoItem = item
            } else if (route != null) {
                drawRouteMarker(item, index + 1, canvas, false)
            }
        }

        activeTopoItem?.let { drawRouteMarker(it, highlightIndex + 1, canvas, true) }

        // The old drawable is read before the swap and recycled only afterwards, so the view never
        // displays a recycled bitmap.
        val previousDrawable = requireView().findViewById<TouchImageView>(ViewIds.topo_lines).drawable
        requireView().findViewById<TouchImageView>(ViewIds.topo_lines).setImageBitmap(bitmap)
        if (previousDrawable is BitmapDrawable && !(previousDrawable as BitmapDrawable).bitmap.isRecycled) {
            (previousDrawable as BitmapDrawable).bitmap.recycle()
        }

        return bitmap
    }

    /**
     * Adds the usual rounding offset of 0.5 but keeps the result as a Float; for example, 14 dp at
     * density 3 gives 42.5.
     */
    fun dpToPx(dp: Float, ctx: Context): Float {
        val resources: Resources = ctx.resources
        val metrics = resources.displayMetrics
        return dp * metrics.density + 0.5f
    }

    /**
     * Draws one route's polyline and a badge at its first point. The badge shows an alert, lock or
     * bulb icon, or else the line number.
     */
    private fun drawRouteMarker(topoItem: TopoItem, index: Int, canvas: Canvas, active: Boolean) {
        val context = context ?: return
        var badgeWidth: Float
        // Dividing by currentScale keeps the badge near 14 dp on screen as the user zooms in, but
        // it never drops below 6 dp in bitmap pixels. At density 2 and zoom 3, 28.5 / 3 = 9.5, so
        // the 12.5 floor is used.
        var minSize = max(dpToPx(14f, context).div(currentScale), dpToPx(6f, context))

        var touchTargetWidth = minSize

        val badgeHeight: Int = (touchTargetWidth * 1.1).toInt()

        // The width is in bitmap pixels, so the stroke on screen grows with the zoom.
        linePaint!!.strokeWidth = 1f * density

        val path = Path()

        if (active) {
            linePaint!!.color = ContextCompat.getColor(context, R.color.topo_activeLine)
        } else {
            linePaint!!.color = ContextCompat.getColor(context, R.color.topo_inactiveLine)
        }

        // A point with x of at most 1 is a fraction of the canvas. A larger x marks pixel
        // coordinates, which are divided by the image size first. On a 1080-wide canvas, x 0.5 and
        // x 1000 with imageWidth 2000 both map to 540. Only x decides the mode for both axes.
        topoItem.points.forEachIndexed { index, it1 ->
            var point = PointF(it1.x * canvas.width, it1.y * (canvas.height))
            // coordinates above 1 are image pixels rather than relative positions
            if (it1.x > 1) {
                // Pixel coordinates are scaled to the canvas by the image size.
                point = PointF(
                    (it1.x / imageWidth.toFloat()) * canvas.width,
                    (it1.y / imageHeight.toFloat()) * canvas.height
                )
            }

            if (index == 0) {
                path.moveTo(point.x, point.y)
                // The start point of the active route is what updateHighlight scrolls to.
                if (active) activePoint = point
            } else {
                path.lineTo(point.x, point.y)
            }
        }

        canvas.drawPath(path, linePaint!!)

        // Numbers of 10 and above get a badge 1.5 times wider so two digits fit.
        badgeWidth = if (index < 10) touchTargetWidth else touchTargetWidth * 1.5f
        var drawPoint = PointF(topoItem.points[0].x * canvas.width, topoItem.points[0].y * (canvas.height))
        if (topoItem.points[0].x > 1) {
            drawPoint = PointF(
                (topoItem.points[0].x / imageWidth.toFloat()) * canvas.width,
                (topoItem.points[0].y / imageHeight.toFloat()) * canvas.height
            )
        }
        // The badge hangs below the start point but is pushed up so it stays inside the bottom
        // edge. With height 810, badgeHeight 31 and y 800, it spans 779 to 810.
        val y1 = Math.min(drawPoint.y.toInt(), canvas.height - badgeHeight)
        val y2 = Math.min(drawPoint.y.toInt() + badgeHeight, canvas.height)

        badgePaint!!.style = Paint.Style.FILL

        var x1 = drawPoint.x - badgeWidth / 2
        var x2 = drawPoint.x + badgeWidth / 2
        var textX = drawPoint.x
        // Near the left or right edge the badge is shifted inward, and the text center moves with
        // it.
        if (drawPoint.x > canvas.width - badgeWidth / 2) {
            x1 = canvas.width - badgeWidth
            x2 = canvas.width.toFloat()
            textX = canvas.width.toFloat() - badgeWidth / 2
        } else if (drawPoint.x < badgeWidth / 2) {
            x1 = 0f
            x2 = badgeWidth
            textX = badgeWidth / 2
        }

        // badgePaint is shared, so style and color are set again on every call. The active badge
        // gets an accent fill plus a primary outline; inactive badges get a primary fill only.
        val badgeBg = {
            if (active) {
                badgePaint!!.style = Paint.Style.FILL
                badgePaint!!.color = ContextCompat.getColor(context, R.color.colorAccent)
                canvas.drawRect(x1, y1.toFloat(), x2, y2.toFloat(), badgePaint!!)

                badgePaint!!.style = Paint.Style.STROKE
                badgePaint!!.color = ContextCompat.getColor(context, R.color.colorPrimary)
                canvas.drawRect(x1, y1.toFloat(), x2, y2.toFloat(), badgePaint!!)
            } else {
                badgePaint!!.style = Paint.Style.FILL
                badgePaint!!.color = ContextCompat.getColor(context, R.color.colorPrimary)
                canvas.drawRect(x1, y1.toFloat(), x2, y2.toFloat(), badgePaint!!)
            }
        }

        // Icon priority: alert on maintainable crags for items that are not ours, then lock for
        // non-public items, then bulb for suggestions, and otherwise the number.
        if (viewModel.crag?.isUserMaintainable == true && !topoItem.ours) {
            badgeBg()
            ContextCompat.getDrawable(requireContext(), if (active) R.drawable.ic_alert else R.drawable.ic_alert_white_48)?.run {
                setBounds(Rect(x1.toInt(), y1, x2.toInt(), y2))
                draw(canvas)
            }
        } else if (!topoItem.isPublic) {
            badgeBg()
            ContextCompat.getDrawable(requireContext(), if (active) R.drawable.ic_lock else R.drawable.ic_lock_white)?.run {
                setBounds(Rect(x1.toInt(), y1, x2.toInt(), y2))
                draw(canvas)
            }
        } else if (topoItem.suggestion) {
            badgeBg()
            ContextCompat.getDrawable(requireContext(), if (active) R.drawable.ic_bulb else R.drawable.ic_bulb_white)?.run {
                setBounds(Rect(x1.toInt(), y1, x2.toInt(), y2))
                draw(canvas)
            }
        } else {
            badgeBg()

            textPaint!!.color = ContextCompat.getColor(context, if (active) R.color.colorPrimaryDark else R.color.textColorPrimaryInverted)
            textPaint!!.textSize = minSize
            // Text is centered vertically in the clamped badge. The baseline is the top plus half
            // the height, minus the midpoint of ascent and descent.
            val sy = if (drawPoint.y + badgeHeight > canvas.height) canvas.height - badgeHeight.toFloat() else drawPoint.y
            val textY = sy + badgeHeight / 2 - (textPaint!!.descent() + textPaint!!.ascent()) / 2
            canvas.drawText(index.toString(), textX, textY, textPaint!!)
        }
    }

    /**
     * The adapter starts with highlightIndex from onCreate as its selected row. The list scrolls
     * only when a route id was passed.
     */
    private fun setupRouteList() {
        requireView().findViewById<RecyclerView>(ViewIds.routes_recycler).layoutManager = LinearLayoutManager(context)
        adapter = RouteAdapter().apply {
            selectedPosition = highlightIndex
        }
        requireView().findViewById<RecyclerView>(ViewIds.routes_recycler).adapter = adapter

        if (routeId > 0 && mTopo.topoItems.isNotEmpty()) {
            scrollToCurrentRoute()
        }
    }



    /**
     * Round caps, joins and a corner effect soften the route polylines. Center alignment makes
     * drawText's x the badge center.
     */
    private fun initPaints() {
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            pathEffect = CornerPathEffect(100f)
        }

        badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            pathEffect = CornerPathEffect(10f)
            strokeWidth = 1f * density
        }

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            textSize = 8 * density
        }
    }

    /**
     * Each chevron is either wired to the listener or removed from layout, according to the flags
     * set by setNavigationListener.
     */
    private fun setupChevrons() {
        if (showLeftChevron) {
            requireView().findViewById<ImageView>(ViewIds.chevron_left).setOnClickListener {
                listener?.onPrevious()
            }
        } else {
            requireView().findViewById<ImageView>(ViewIds.chevron_left).visibility = View.GONE
        }

        if (showRightChevron) {
            requireView().findViewById<ImageView>(ViewIds.chevron_right).setOnClickListener {
                listener?.onNext()
            }
        } else {
            requireView().findViewById<ImageView>(ViewIds.chevron_right).visibility = View.GONE
        }
    }

    /**
     * Finds the list position whose item carries routeId.
     */
    private fun scrollToCurrentRoute() {
        val position = mTopo.topoItems.indexOfFirst { it.routeId == routeId }
        requireView().findViewById<RecyclerView>(ViewIds.routes_recycler).scrollToPosition(position)
    }

    /**
     * Keeps the current index when no item has this route.
     */
    private fun highlightRoute(routeId: Int) {
        highlightIndex = mTopo.topoItems.indexOfFirst { it.routeId == routeId }.takeIf { it > -1 } ?: highlightIndex
    }

    /**
     * Nothing is loaded when the topo has no hugeUrl.
     */
    private fun loadHugeImage() {
        mTopo.hugeUrl?.let {
            loadTopoImage(it)
        }
    }

    private fun loadTopoImage(url: String) {
        // The callbacks run on the UI thread, as chosen in loadImage, so they can touch views
        // directly.
        val imageRequestSubscriber = object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                Timber.e(dataSource.failureCause, "Topo image download")
                dataSource.close()

                view?.findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
            }

            override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                // Only a finished result counts, and only while the fragment is attached. The
                // reference from dataSource.result is kept in imageRef, so closing the data source
                // in finally does not free the photo.
                if (dataSource.isFinished && context != null) {
                    try {
                        imageRef = dataSource.result
                        decodeImageBitmap()?.let {
                            view?.findViewById<ImageView>(ViewIds.topo_background)?.visibility = View.GONE
                            imageWidth = it.width
                            imageHeight = it.height

                            // Fits along the axis with less leftover space. On a 1080×1920 screen,
                            // a 2000×1500 image gives −920 versus 420, so width is used: 1080 /
                            // 2000 = 0.54.
                            fitScale = if (screenWidth - imageWidth < screenHeight - imageHeight) {
                                screenWidth / imageWidth.toFloat()
                            } else {
                                screenHeight / imageHeight.toFloat()
                            }

                            view?.findViewById<TouchImageView>(ViewIds.topo_photo)?.setImageBitmap(it)
                            // Posting delays the overlay render until the photo view has applied
                            // its matrix, which renderLinesBitmap reads.
                            view?.findViewById<TouchImageView>(ViewIds.topo_photo)?.post {
                                renderLinesBitmap()
                            }
                        }
                    } finally {
                        dataSource.close()
                        view?.findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
                    }
                }
            }
        }

        val imageUri = Uri.parse(url)
        loadImage(imageUri, imageRequestSubscriber)
    }

    /**
     * ResizeOptions lets the decoder downsample to about screen size. Subscribing on
     * UiThreadImmediateExecutorService delivers results on the main thread.
     */
    private fun loadImage(uri: Uri, subscriber: DataSubscriber<CloseableReference<CloseableImage>>) {
        val imagePipeline = Fresco.getImagePipeline()
        val request = ImageRequestBuilder.newBuilderWithSource(uri).apply {
            setResizeOptions(ResizeOptions.forDimensions(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels))
        }.build()

        imagePipeline.fetchDecodedImage(request, activity).subscribe(subscriber, UiThreadImmediateExecutorService.getInstance())
    }

    /**
     * The returned bitmap belongs to imageRef and is valid only while that reference is open.
     * Non-bitmap images yield null.
     */
    private fun decodeImageBitmap(): Bitmap? {
        if (imageRef == null) {
            return null
        }

        val closeableStaticBitmap: CloseableImage? = imageRef!!.get()
        return if (closeableStaticBitmap is CloseableBitmap) {
            closeableStaticBitmap.underlyingBitmap
        } else {
            null
        }
    }

    /**
     * The neutral button queues a sync for the crag id taken from the arguments.
     */
    private fun showUnsyncedDialog() {
        AlertDialog.Builder(context)
            .setMessage(R.string.topo_unsynced_text)
            .setPositiveButton(R.string.ok, null)
            .setNeutralButton("Sync") { di, i ->
                CragSyncService.enqueueSync(cragId)
            }
            .show()
    }

    private fun showHiddenTopoDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.topo_hidden_title)
            .setMessage(R.string.topo_hidden_text)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Team-visibility crags get their own title and text. "Read more" opens a page under the API
     * base URL in a browser.
     */
    private fun showLimitDialog() {
        AlertDialog.Builder(context)
            .setTitle(if (viewModel.crag?.visibility == Crag.Visibility.TEAM) R.string.topo_limit_title_team else R.string.topo_limit_title)
            .setMessage(if (viewModel.crag?.visibility == Crag.Visibility.TEAM) R.string.topo_limit_text_team else R.string.topo_limit_text)
            .setPositiveButton(R.string.ok, null)
            .setNeutralButton(R.string.read_more) { dialog, which ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${Constants.ApiConfig.baseUrl}/publish_premium")))
            }
            .show()
    }

    private fun showSuggestionDialog() {
        AlertDialog.Builder(context)
            .setMessage(R.string.topo_suggestion_text)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    @Suppress("NAME_SHADOWING")
    inner class RouteAdapter : RecyclerView.Adapter<RouteAdapter.RouteViewHolder>() {
        /**
         * Maps route ids and topo item ids to the last adapter position they were bound at. The
         * observers below can refresh only rows that have been bound at least once.
         */
        private val routePositions = mutableMapOf<Int, Int>()
        private val itemPositions = mutableMapOf<Int, Int>()
        var selectedPosition = 0

        private val viewModel: CragViewModel by activityViewModels()

        init {
            // A selected route from the view model moves the highlight. selectPosition runs only
            // for an index above 0, so the first item is never selected through this path.
            viewModel.selectedRoute.observe(this@TopoFragment, Observer { route ->
                highlightRoute(route.routeId)
                if (highlightIndex > 0) {
                    selectPosition(highlightIndex)
                }
            })
            // Marks the route with syncRequired 2, which dims its row. restoredRouteId below resets
            // it to 0.
            viewModel.deletedRouteId.observe(this@TopoFragment, Observer {
                // The route keeps syncRequired 2 until restoredRouteId resets it. Its row then
                // shows the dim overlay.
                it?.let {
                    mTopo.getRoute(it)?.syncRequired = 2
                    routePositions[it]?.let {
                        notifyItemChanged(it)
                    }
                }
            })
            viewModel.restoredRouteId.observe(this@TopoFragment, Observer {
                it?.let {
                    mTopo.getRoute(it)?.syncRequired = 0
                    routePositions[it]?.let {
                        notifyItemChanged(it)
                    }
                }
            })
            // After marking the item, the value is cleared, so the observer fires again with null
            // and the let block skips it.
            viewModel.deletedTopoItemId.observe(this@TopoFragment, Observer {
                it?.let {
                    mTopo.getTopoItem(it)?.let {
                        it.syncRequired = 2
                        viewModel.deletedTopoItemId.value = null
                    }
                    itemPositions[it]?.let {
                        notifyItemChanged(it)
                    }
                }
            })
            // Clears the topo item's pending state and the value, mirroring deletedTopoItemId.
            viewModel.restoredTopoItemId.observe(this@TopoFragment, Observer {
                it?.let {
                    mTopo.getTopoItem(it)?.let {
                        it.syncRequired = 0
                        viewModel.restoredTopoItemId.value = null
                    }
                    itemPositions[it]?.let {
                        notifyItemChanged(it)
                    }
                }
            })
        }

        /**
         * Refreshes the old and new rows so their backgrounds and info text update, then redraws
         * the overlay with the new active route.
         */
        fun selectPosition(position: Int) {
            val previouslySelected = selectedPosition
            selectedPosition = position

            notifyItemChanged(previouslySelected)
            notifyItemChanged(position)

            updateHighlight(position)
        }

        override fun getItemCount(): Int = mTopo.topoItems.size

        /**
         * A row is filled only when getRoute finds the topo item's route; it also records the
         * route's and item's positions for the observers.
         */
        override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
            if (position >= mTopo.topoItems.size) return

            val topoItem = mTopo.topoItems[position]
            mTopo.getRoute(topoItem.routeId)?.let { route ->
                routePositions[route.id] = holder.adapterPosition
                itemPositions[topoItem.id] = holder.adapterPosition

                val routeTitle = "${route.name}, ${route.grade}"

                // Row badges follow the overlay's order. Alert, which also excludes suggestions
                // here, gets 17 dp padding; lock and bulb get 2 dp; plain rows get no drawable and
                // show the 1-based number.
                if (viewModel.crag != null && viewModel.crag!!.isUserMaintainable && !topoItem.ours && !topoItem.suggestion) {
                    (17 * density + 0.5f).toInt().let {
                        holder.lineNumberText.setPadding(it, 0, 0, 0)
                    }

                    holder.lineNumberText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert_white, 0, 0, 0)
                    holder.lineNumberText.setText(null)
                } else if (!topoItem.isPublic) {
                    (2 * density + 0.5f).toInt().let {
                        holder.lineNumberText.setPadding(it, 0, 0, 0)
                    }

                    holder.lineNumberText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_white, 0, 0, 0)
                    holder.lineNumberText.setText(null)
                } else if (topoItem.suggestion) {
                    (2 * density + 0.5f).toInt().let {
                        holder.lineNumberText.setPadding(it, 0, 0, 0)
                    }

                    holder.lineNumberText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bulb_white, 0, 0, 0)
                    holder.lineNumberText.setText(null)
                } else {
                    holder.lineNumberText.setPadding(0, 0, 0, 0)

                    holder.lineNumberText.setCompoundDrawables(null, null, null, null)

                    holder.lineNumberText.text = "${position+1}"
                }

                holder.nameText.text = routeTitle

                holder.genreText.text = route.genre
                holder.infoText.text = route.info

                if (route.hasComments()) {
                    holder.commentsIcon.visibility = View.VISIBLE
                } else {
                    holder.commentsIcon.visibility = View.GONE
                }

                if (route.hasVideos()) {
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

                holder.routeId = route.id
                holder.topoItemId = topoItem.id

                // Info text appears only on the selected row, and only when it is non-empty.
                holder.infoText.visibility = if (route.info != null && route.info!!.isNotEmpty() && selectedPosition == position)
                    View.VISIBLE
                else
                    View.GONE

                if (holder.adapterPosition == selectedPosition) {
                    holder.contentLayout.setBackgroundResource(R.color.colorListItemBgActive)
                } else {
                    holder.contentLayout.setBackgroundResource(R.drawable.ripple_white)
                }

                holder.mView.setOnClickListener {
                    selectPosition(holder.adapterPosition)
                }

                holder.mView.findViewById<ImageView>(R.id.star1).let { star1 ->
                    holder.mView.findViewById<ImageView>(R.id.star2).let { star2 ->
                        holder.mView.findViewById<ImageView>(R.id.star3).let { star3 ->
                            val fullStarDrawable = R.drawable.ic_star_black_18dp
                            val halfStarDrawable = R.drawable.ic_star_half_black_18dp
                            val rating = route.rating

                            // Star n is hidden below n − 0.75, shown half below n − 0.25, and full
                            // otherwise. A rating of 1.6 gives star one full, star two half and
                            // star three hidden.
                            if (rating < 0.25) {
                                star1.visibility = View.GONE
                            } else {
                                star1.visibility = View.VISIBLE
                                star1.setImageResource(if (rating < 0.75) halfStarDrawable else fullStarDrawable)
                            }

                            if (rating < 1.25) {
                                star2.visibility = View.GONE
                            } else {
                                star2.visibility = View.VISIBLE
                                star2.setImageResource(if (rating < 1.75) halfStarDrawable else fullStarDrawable)
                            }

                            if (rating < 2.25) {
                                star3.visibility = View.GONE
                            } else {
                                star3.visibility = View.VISIBLE
                                star3.setImageResource(if (rating < 2.75) halfStarDrawable else fullStarDrawable)
                            }
                        }
                    }
                }

                // A value of 2 on either the route or the item dims the row; any positive value on
                // either shows the unsynced icon.
                if ((route.syncRequired == 2) || (topoItem.syncRequired == 2)) {
                    holder.opacityView.visibility = View.VISIBLE
                } else {
                    holder.opacityView.visibility = View.GONE
                }

                holder.unsyncedIcon.visibility = if (route.syncRequired <= 0 && topoItem.syncRequired <= 0) View.GONE else View.VISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.topo_route_item, parent, false)
            return RouteViewHolder(view)
        }

        /**
         * "ascentStatus" replaces done. A "hasComments" value of "1" sets discussionCount to 1,
         * and any other value sets it to 0. The view model is refreshed and the route's row index
         * in mTopo.routes is notified.
         */
        fun applyRouteModifications(routeId: Int, routeModifications: Map<*, *>) {
            val route = mTopo.getRoute(routeId)

            if (route != null) {
                if (routeModifications.contains("ascentStatus")) {
                    route.done = routeModifications["ascentStatus"] as String?
                }
                if (routeModifications.contains("hasComments")) {
                    if (routeModifications["hasComments"] == "1") {
                        route.discussionCount = 1
                    } else {
                        route.discussionCount = 0
                    }
                }

                viewModel.refresh()
                notifyItemChanged(mTopo.routes.indexOf(route))
            }
        }

        /**
         * routeId and topoItemId are rewritten on every bind, so the actions always refer to the
         * row the holder currently shows.
         */
        inner class RouteViewHolder(var mView: View): RecyclerView.ViewHolder(mView) {
            val contentLayout: LinearLayout = mView.findViewById(R.id.content)
            var routeId = 0
            var topoItemId = 0
            val lineNumberText: TextView = mView.findViewById(R.id.line_number_icon)
            val nameText: TextView = mView.findViewById(R.id.nameText)
            val genreText: TextView = mView.findViewById(R.id.genreText)
            val infoText: TextView = mView.findViewById(R.id.infoText)
            val chevronIcon: ImageView = mView.findViewById(R.id.rightChevron)

            val commentsIcon: ImageView = mView.findViewById(R.id.hasCommentsIcon)
            val videosIcon: ImageView = mView.findViewById(R.id.hasVideosIcon)
            val doneIcon: ImageView = mView.findViewById(R.id.doneIcon)
            val todoIcon: ImageView = mView.findViewById(R.id.todoIcon)
            val unsyncedIcon: ImageView = mView.findViewById(R.id.unsyncedIcon)
            val opacityView: View = mView.findViewById(R.id.opacity)

            init {
                mView.setOnLongClickListener {
                    showActions()
                    true
                }

                chevronIcon.setOnClickListener {
                    showActions()
                }
            }

            /**
             * Stores the selection in the shared view model before opening the sheet, so the
             * sheet's actions apply to this row.
             */
            fun showActions() {
                viewModel.selectedRouteId = routeId
                viewModel.selectedTopoItemId = topoItemId

                TopoActionsSheet.newInstance(viewModel.getRouteActions(routeId, topoItemId), nameText.text.toString()).also {
                    it.show(activity!!.supportFragmentManager, "ACTIONS")
                }
            }
        }
    }

    /**
     * Resizes the photo area by dragging. onDown records the starting height and onScroll adds the
     * finger's travel.
     */
    inner class TopoGestureListener : GestureDetector.SimpleOnGestureListener() {
        var startHeight = 0

        override fun onDown(event: MotionEvent): Boolean {
            // A height of 0 means the layout is still weight-based, so the measured height is used
            // instead.
            startHeight = (requireView().findViewById<FrameLayout>(ViewIds.topoPhoto_container).layoutParams as LinearLayout.LayoutParams).height

            if (startHeight == 0) {
                startHeight = requireView().findViewById<FrameLayout>(ViewIds.topoPhoto_container).height
            }

            return true
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val displaySize = Point()
            activity!!.windowManager.defaultDisplay.getSize(displaySize)

            val headHeight = 18 * density
            val maxHeight = (displaySize.y - headHeight).toInt()

            val lp: LinearLayout.LayoutParams = (requireView().findViewById<FrameLayout>(ViewIds.topoPhoto_container).layoutParams as LinearLayout.LayoutParams).also {
                // The new height is the start plus the finger's vertical travel since the down
                // event, clamped between 200 px and the display height minus 18 dp. From a start
                // of 600, a 150 px drag gives 750. A weight of 0 makes the explicit height take
                // effect.
                it.height = Math.min(maxHeight.toFloat(), Math.max(200f, startHeight + e2.rawY - e1.rawY)).toInt()
                it.weight = 0.toFloat()
            }

            requireView().findViewById<FrameLayout>(ViewIds.topoPhoto_container).layoutParams = lp

            // Resizing can change the fitted zoom, so the overlay is redrawn when the scale
            // differs from the last render.
            val matrixValues = FloatArray(9)
            requireView().findViewById<ImageView>(ViewIds.topo_photo).imageMatrix.getValues(matrixValues)
            if (matrixValues[Matrix.MSCALE_Y] / fitScale != currentScale) {
                renderLinesBitmap()
            }

            return true
        }
    }
}
