/*
 * Lets the user tap points onto a route photo to draw a line. Fresco decodes the photo at screen
 * size, and the photo goes into one TouchImageView. A second TouchImageView stacked above it shows
 * an overlay bitmap of the lines. Each short tap on the lines view becomes a point in 0..1 image
 * fractions and is added to the activity-scoped view model. Every change to the points LiveData
 * redraws the whole overlay. The fragment holds the decoded image reference from load until
 * onDestroyView closes it.
 */
package app.drawline.routes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.crag.ViewIds
import com.sollevik.sollevik.R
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
import timber.log.Timber

class DrawLineFragment : Fragment() {

    private val viewModel: TopoDrawViewModel by activityViewModels()

    private lateinit var linePaint: Paint
    /**
     * Owned reference to the decoded photo; the bitmap getter reads through it, so the bitmap
     * stays valid only until onDestroyView closes it.
     */
    private var topoImage: CloseableReference<CloseableImage>? = null
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    /**
     * Factor that fits the photo to the screen; the overlay bitmap and the tap bounds both use
     * imageWidth * scale by imageHeight * scale.
     */
    private var scale: Float = 1f

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        observePoints()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The view model outlives this fragment, so the points are cleared here; the observer
        // ignores the null, and the next visit starts with no line.
        topoImage?.let { CloseableReference.closeSafely(it) }
        topoImage = null

        viewModel.points.value = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The paint must exist before the observer or the image callback can reach drawPoints.
        initPaint()

        return inflater.inflate(
            R.layout.fragment_draw_line, container,
            false
        )
    }

    override fun onResume() {
        super.onResume()

        val activity = this.activity
        activity?.title = viewModel.routeName ?: getString(R.string.new_route)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadTopoImage()

        val topoLines = requireView().findViewById<TouchImageView>(ViewIds.topo_lines)
        topoLines.setMaxZoom(5.0f)
        val topoPhoto = requireView().findViewById<TouchImageView>(ViewIds.topo_photo)
        topoPhoto.setMaxZoom(5.0f)
        // Both views allow zoom up to 5x, but zoom is switched off on the lines view; onMove
        // copies its zoom state onto the photo so the two stay aligned.
        topoLines.setZoomEnabled(false)
        topoLines.setOnTouchImageViewListener(object : TouchImageView.OnTouchImageViewListener {
            override fun onMove() {
                val photo = requireView().findViewById<TouchImageView>(ViewIds.topo_photo)
                if (photo.drawable == null)
                    return;
                val lines = requireView().findViewById<TouchImageView>(ViewIds.topo_lines)
                if (lines.drawable == null)
                    return;
                val photo1 = requireView().findViewById<TouchImageView>(ViewIds.topo_photo)
                val lines1 = requireView().findViewById<TouchImageView>(ViewIds.topo_lines)
                photo1.setZoom(lines1)
            }
        })

        // A release within 150 ms of the press counts as a tap; the listener returns true for
        // every event, so the view consumes all touches.
        topoLines.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP &&
                event.eventTime - event.downTime < 150) {
                val matrix = topoLines.imageMatrix
                val matrixValues = FloatArray(9)
                matrix.getValues(matrixValues)

                // Find the points untransformed by the current zoom level, scaling and translation
                val transX = -1f * matrixValues[Matrix.MTRANS_X]
                val transY = -1f * matrixValues[Matrix.MTRANS_Y]
                val scaleX = matrixValues[Matrix.MSCALE_X]
                val scaleY = matrixValues[Matrix.MSCALE_Y]

                // Convert coordinates to actual image coords
                val x = ((event.x + transX) / scaleX).toInt()
                val y = ((event.y + transY) / scaleY).toInt()

                // check x and y are valid
                if (x < 0 || y < 0 || x >= imageWidth * scale || y >= imageHeight * scale) {
                    return@setOnTouchListener true
                }

                // Stored as fractions. With imageWidth 2000 and scale 0.5, the overlay is 1000 px
                // wide and x 75 becomes 0.075.
                viewModel.addPoint(PointF(
                    x.toFloat() / imageWidth / scale,
                    y.toFloat() / imageHeight / scale))
            }
            true
        }

        val undoIcon = requireView().findViewById<TextView>(ViewIds.undo_icon)
        undoIcon.setOnClickListener { viewModel.undoPoint() }
    }

    /**
     * Draws the given points onto the given canvas
     */
    private fun drawPoints(
        points: List<PointF>, canvas: Canvas,
        isCurrent: Boolean = false, isTranslucent: Boolean = false
    ) {
        val resources = this.resources
        // The stroke is 1 dp, and the start marker radius is derived from it.
        linePaint.strokeWidth = 1.toFloat() * resources.displayMetrics.density

        val path = Path()
        // The current line and the saved version of the edited line share the active colour; the
        // saved version is further faded to alpha 175.
        if (isCurrent || isTranslucent) {
            linePaint.color = ContextCompat.getColor(requireContext(), R.color.topo_activeLine)
        } else {
            linePaint.color = ContextCompat.getColor(requireContext(), R.color.topo_inactiveLine)
        }
        if (isTranslucent) {
            linePaint.alpha = 175
        }

        for ((i, pnt) in points.withIndex()) {
            var x = pnt.x * canvas.width
            var y = pnt.y * canvas.height

            // Only x decides the format: a point with x above 1 is read as image pixels. Example:
            // x 500, imageWidth 2000 and canvas width 1000 give 250.
            if (pnt.x > 1) { // convert absolute to relative coordinates
                x = (pnt.x / imageWidth) * canvas.width
                y = (pnt.y / imageHeight) * canvas.height
            }

            if (i == 0) {
                // Only the line being drawn gets a filled dot, of radius 3 strokes, at its first
                // point.
                if (isCurrent) {
                    linePaint.style = Paint.Style.FILL_AND_STROKE
                    canvas.drawCircle(x, y, linePaint.strokeWidth * 3, linePaint)
                    linePaint.style = Paint.Style.STROKE
                }
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }

        canvas.drawPath(path, linePaint)
    }

    private fun loadImage(uri: Uri, dataSubscriber: DataSubscriber<CloseableReference<CloseableImage>>) {
        //initialize the pipeline client.
        val imagePipeline = Fresco.getImagePipeline()

        val imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)

        //Initialize the resize options.
        val resources = this.resources
        // The decode is resized toward the screen size, so imageWidth and imageHeight are later
        // read from the decoded bitmap, not the source.
        imageRequestBuilder.setResizeOptions(ResizeOptions.forDimensions(
            resources.displayMetrics.widthPixels,
            resources.displayMetrics.heightPixels
        ))
        val imageRequest = imageRequestBuilder.build()

        val dataSource = imagePipeline.fetchDecodedImage(imageRequest, this.activity)

        //Subscribe for the promise callback.
        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance())
    }

    /**
     * Returns null unless the held image is a CloseableBitmap.
     */
    private val bitmap: Bitmap?
        get() {
            val closeable = topoImage?.get()
            return if (closeable != null && closeable is CloseableBitmap) {
                val bitmap = closeable.underlyingBitmap
                bitmap
            } else {
                null
            }
        }

    /**
     * Builds a fresh overlay on each call and draws it in this order: other items in the inactive
     * colour, then the saved version of the edited item faded, then the current points with a
     * start dot, so the current line lands on top.
     */
    private fun drawOverlay(points: List<PointF>) {
        var overlayBitmap: Bitmap
        val lines = view?.findViewById<TouchImageView>(ViewIds.topo_lines)
        if (lines == null) return

        // TouchImageView is an ImageView
        try {
            // If the image has not loaded, imageWidth is 0 and createBitmap throws; the error is
            // logged and nothing is drawn.
            overlayBitmap = Bitmap.createBitmap(
                (imageWidth * scale).toInt(),
                (imageHeight * scale).toInt(),
                Bitmap.Config.ARGB_8888)
        } catch (exception: Exception) {
            Timber.e(exception)
            return
        }
        val overlay = Canvas(overlayBitmap)

        for (item in viewModel.topo.topoItems) {
            if (item.id != viewModel.topoItem.id) {
                drawPoints(item.points, overlay)
            }
        }
        if (viewModel.topoItem.points.isNotEmpty()) {
            drawPoints(viewModel.topoItem.points, overlay, false, true)
        }
        drawPoints(points, overlay, true)

        requireView().findViewById<TouchImageView>(ViewIds.topo_lines).setImageBitmap(overlayBitmap)
    }

    private fun observePoints() {
        // Tied to the view lifecycle, so redraws stop when the view is destroyed.
        viewModel.points.observe(
            this.viewLifecycleOwner,
            object : Observer<List<PointF>> {
                override fun onChanged(t: List<PointF>?) {
                    t?.let { drawOverlay(it) }
                }
            }
        )
    }

    private fun initPaint() {
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.strokeJoin = Paint.Join.ROUND
        // Rounds the corners where segments join, with a 100 px radius.
        linePaint.pathEffect =
            CornerPathEffect(100f)
    }

    private fun loadTopoImage() {
        loadImage(Uri.parse(viewModel.topo.hugeUrl), object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                Timber.e(dataSource.failureCause, "Topo image download")
                dataSource.close()

                view?.findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
            }

            override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                // Intermediate results are skipped; only the finished image is used.
                if (!dataSource.isFinished) {
                    return
                }
                // The view is gone when the image arrives after the screen was left.
                if (view == null) {
                    dataSource.close()
                    return
                }
                // Return if bitmap could not be created for some reason.
                try {
                    // The result reference is kept in topoImage, which onDestroyView closes; the
                    // data source itself is closed in the finally block.
                    topoImage = dataSource.result
                    val bitmap = bitmap

                    if (bitmap != null) {
                        imageWidth = bitmap.width
                        imageHeight = bitmap.height
                        val resources = resources

                        // Check if the image fits the screen or not, and zoom to fit screen.
                        val widthTest =
                            resources.displayMetrics.widthPixels - imageWidth
                        val heightTest =
                            resources.displayMetrics.heightPixels - imageHeight

                        // Fits along whichever side overflows more. Example: screen 1080x1920 and
                        // image 2000x1500 give widthTest -920 and heightTest 420, so scale = 1080
                        // / 2000 = 0.54 and the overlay is 1080x810.
                        scale = if (widthTest < heightTest)
                            resources.displayMetrics.widthPixels.toFloat() / imageWidth
                        else
                            resources.displayMetrics.heightPixels.toFloat() / imageHeight

                        requireView().findViewById<ImageView>(ViewIds.background)
                            .visibility = View.GONE

                        requireView().findViewById<TouchImageView>(ViewIds.topo_photo)
                            .setImageBitmap(bitmap)

                        // An empty current list still draws the existing lines.
                        drawOverlay(listOf())
                    }
                } finally {
                    // Runs even when no bitmap came out, so the progress bar is always hidden.
                    dataSource.close()

                    val progress = requireView().findViewById<ProgressBar>(ViewIds.progress_bar)
                    progress.visibility = View.GONE
                }
            }
        })
    }

}
