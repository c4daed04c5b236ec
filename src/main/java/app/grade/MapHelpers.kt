/*
 * Shared helpers for a map screen and its grade statistics. The marker builders turn a position
 * and label into Mapbox annotation options and register them with the given SymbolManager or
 * LineManager, so the returned handles stay live on the map. The histogram code sends each route's
 * gradeInt through one of two fixed bucket tables into a fresh count array. Other helpers filter
 * crags by distance, handle window insets and margins, show a confirm dialog, debounce calls
 * through a coroutine scope and parse JSON lists with Gson.
 */
package app.grade

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.GradeSystem
import com.sollevik.sollevik.models.Route
import com.google.gson.Gson
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.Line
import com.mapbox.mapboxsdk.plugins.annotation.LineManager
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.InputStream
import kotlin.math.abs
import kotlin.math.hypot

object MapHelpers {
    fun createBoulderMarker(
        symbolManager: SymbolManager,
        position: LatLng,
        label: String?,
        isHidden: Boolean = false,
    ): Symbol {
        // Hidden boulders are still drawn, but with icon and label at half opacity. The text
        // offset is in text-size units and places the label below the icon. Each font in the array
        // is a fallback for the one before it.
        val symbol = SymbolOptions().apply {
            withLatLng(position)
            withTextField(label)
            withIconOpacity(if (isHidden) 0.5f else 1f)
            withTextOpacity(if (isHidden) 0.5f else 1f)
            withTextOffset(arrayOf(0f, 1.75f))
            withTextSize(14f)
            withTextFont(
                arrayOf(
                    "Roboto Medium",
                    "Arial Unicode MS Regular"
                )
            )
            withIconImage("map_marker_boulder")
        }
        return symbolManager.create(symbol)
    }

    fun createIconMarker(
        symbolManager: SymbolManager,
        position: LatLng,
        label: String?,
        icon: String,
    ): Symbol {
        val symbol = SymbolOptions().apply {
            withLatLng(position)
            withTextField(label)
            withTextOffset(arrayOf(0f, 1.75f))
            withTextSize(14f)
            withTextFont(
                arrayOf(
                    "Roboto Medium",
                    "Arial Unicode MS Regular"
                )
            )
            withIconImage(icon)
        }
        return symbolManager.create(symbol)
    }

    fun createSectorSymbols(
        symbolManager: SymbolManager,
        lineManager: LineManager,
        startPosition: LatLng,
        endPosition: LatLng,
        label: String?,
        isHidden: Boolean = false,
    ): SectorSymbols {
        // Builds four annotations: one marker at each end, a grey 8px line between them and a
        // haloed label at their midpoint. Hidden sectors get 0.5 opacity on every part.
        val startMarker = SymbolOptions().apply {
            withLatLng(startPosition)
            withIconOpacity(if (isHidden) 0.5f else 1f)
            withIconImage("map_marker_sector")
        }
        val endMarker = SymbolOptions().apply {
            withLatLng(endPosition)
            withIconOpacity(if (isHidden) 0.5f else 1f)
            withIconImage("map_marker_sector")
        }
        val sectorLine = LineOptions().apply {
            withLineWidth(8f)
            withLatLngs(
                mutableListOf<LatLng>(
                    startPosition,
                    endPosition,
                )
            )
            withLineOpacity(if (isHidden) 0.5f else 1f)
            withLineColor("#808080")
        }
        val textMarker = SymbolOptions().apply {
            withLatLng(
                MapHelpers.centroid(
                    startPosition,
                    endPosition
                )
            )
            withTextField(label)
            withTextOpacity(if (isHidden) 0.5f else 1f)
            withTextFont(
                arrayOf(
                    "Roboto Medium",
                    "Arial Unicode MS Regular"
                )
            )
            withTextHaloWidth(1.0f)
            withTextHaloBlur(2.0f)
            withTextHaloColor("#ffffff")
            withTextSize(14f)
        }
        // Symbols go to symbolManager and the line goes to lineManager. The caller must keep this
        // bundle to update or delete all four parts together.
        return SectorSymbols(
            start = symbolManager.create(startMarker),
            end = symbolManager.create(endMarker),
            line = lineManager.create(sectorLine),
            text = symbolManager.create(textMarker)
        )
    }

    @JvmStatic
    fun buildGradeHistogram(routes: List<Route>, isSmall: Boolean): IntArray {
        // Uses 6 buckets when isSmall and 17 otherwise. A route with gradeInt 420 lands in bucket
        // 5 of the large table and bucket 2 of the small one. Grades outside the tables are
        // skipped, so the sum can be less than routes.size.
        val counts = IntArray(if (isSmall) 6 else 17)

        for (route in routes) {
            if (isSmall) {
                countSmallGradeBucket(route.gradeInt, counts)
            } else {
                countGradeBucket(route.gradeInt, counts)
            }
        }

        return counts
    }

    @JvmStatic
    fun findNearbyCragIds(target: com.google.android.gms.maps.model.LatLng, crags: List<Crag>): IntArray {
        // Compares distance in raw degrees, not metres, so east-west reach shrinks with latitude.
        // For a target at (59.02, 10.00) and a crag at (59.00, 10.03), hypot(0.02, 0.03) ≈ 0.036 <
        // 0.05, so the crag's id is kept. Latitude and longitude go through toFloat, so small
        // differences can be rounded away.
        return crags.mapNotNull { crag ->
            val nearby = hypot(
                abs(crag.latitude.toFloat() - target.latitude),
                abs(crag.longitude.toFloat() - target.longitude)
            ) < 0.05

            if (nearby) crag.id else null
        }.toIntArray()
    }

    @JvmStatic
    fun View.getTopInset(callback: (Int) -> Unit) {
        // Runs the callback on every inset dispatch, not only once. Consuming the insets stops
        // them from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            callback(insets.systemWindowInsetTop)
            insets.consumeSystemWindowInsets()
        }
    }

    @JvmStatic
    fun View.setMarginTop(top: Int) {
        // The cast throws ClassCastException unless the parent supplies MarginLayoutParams. Left,
        // right and bottom margins are reset to 0. Setting layoutParams again requests a new
        // layout.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, top, 0, 0)
        layoutParams = params
    }

    @JvmStatic
    fun showConfirmDialog(
        context: Context,
        text: String,
        buttonText: String,
        accentColorRes: Int = R.color.colorPrimary,
        onOk: () -> Unit,
        onCancel: (() -> Unit)? = null,
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setMessage(text)
            .setPositiveButton(buttonText) { _, _ -> onOk() }
            .setNegativeButton(context.getString(R.string.cancel)) { _, _ -> onCancel?.invoke() }
            .create()
        // Buttons can only be fetched once the dialog is showing, so they are colored in the show
        // listener. The negative button always uses colorPrimary, whatever accentColorRes is.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(context, accentColorRes))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
        // The dialog is already visible when it is returned. The caller can keep it to dismiss it
        // later.
        dialog.show()
        return dialog
    }

    data class SectorSymbols(
        val start: Symbol,
        val end: Symbol,
        val line: Line,
        val text: Symbol,
    )

    @JvmStatic
    fun InputStream.toByteArray(): ByteArray = readBytes()

    /**
     * Plain arithmetic mean of the coordinates: (60, 10) and (62, 12) give (61, 11). With no
     * arguments the Double division gives NaN.
     */
    fun centroid(vararg latLngs: LatLng): LatLng =
        LatLng(
            latLngs.sumOf { it.latitude } / latLngs.size,
            latLngs.sumOf { it.longitude } / latLngs.size
        )

    fun <T> debounce(
        waitMs: Long,
        coroutineScope: CoroutineScope,
        destinationFunction: (T) -> Unit,
    ): (T) -> Unit {
        // Each returned function keeps its own pending job. With waitMs 300, calls at 0 ms and 100
        // ms cancel the first job, so only the second value reaches destinationFunction, at about
        // 400 ms. The job dies if coroutineScope is cancelled.
        var debounceJob: Job? = null
        return { param: T ->
            debounceJob?.cancel()
            debounceJob = coroutineScope.launch {
                delay(waitMs)
                destinationFunction(param)
            }
        }
    }

    // Counts a grade value into one of 17 histogram buckets.
    fun countGradeBucket(grade: Int, counts: IntArray) {
        // counts needs at least 17 entries. Buckets are 50 wide from 200 to 399 and 100 wide from
        // 400 up. Grades of 0 or below and 1600 or above match no branch and are not counted.
        when (grade) {
            in 1..199 -> counts[0]++
            in 200..249 -> counts[1]++
            in 250..299 -> counts[2]++
            in 300..349 -> counts[3]++
            in 350..399 -> counts[4]++
            in 400..499 -> counts[5]++
            in 500..599 -> counts[6]++
            in 600..699 -> counts[7]++
            in 700..799 -> counts[8]++
            in 800..899 -> counts[9]++
            in 900..999 -> counts[10]++
            in 1000..1099 -> counts[11]++
            in 1100..1199 -> counts[12]++
            in 1200..1299 -> counts[13]++
            in 1300..1399 -> counts[14]++
            in 1400..1499 -> counts[15]++
            in 1500..1599 -> counts[16]++
        }
    }

    // Counts a grade value into one of 6 coarse histogram buckets.
    fun countSmallGradeBucket(grade: Int, counts: IntArray) {
        // counts needs at least 6 entries. A grade of 1550 matches no branch here, though the
        // 17-bucket table counts it.
        when (grade) {
            in 1..299 -> counts[0]++
            in 300..399 -> counts[1]++
            in 400..699 -> counts[2]++
            in 700..999 -> counts[3]++
            in 1000..1299 -> counts[4]++
            in 1300..1500 -> counts[5]++
        }
    }

    fun parseGradeSystems(json: String?): List<GradeSystem> {
        // Null input gives an empty list. Malformed JSON makes Gson throw instead.
        if (json == null) return emptyList()
        // The TypeToken subclass keeps List<GradeSystem> at runtime, which a plain class literal
        // would lose to erasure.
        return Gson().fromJson(json, GradeSystemListToken().type)
    }

    fun parseStringMapList(json: String?): List<Map<String, String>> {
        if (json == null) return emptyList()
        return Gson().fromJson(json, StringMapListToken().type)
    }

    /**
     * Maps true to 1 and false to 0, for storage or APIs that take numbers rather than booleans.
     */
    fun booleanToLong(value: Boolean): Long = if (value) 1L else 0L

    fun Boolean.toBitInt(): Int = if (this) 1 else 0
}
