/*
 * Draws one bar per count, scaled so the largest count fills the height between the insets, with
 * grade labels only when there are exactly six counts. setDifficulties stores the counts and
 * insets and asks for a redraw; clear empties the counts, after which nothing is drawn.
 */
package com.sollevik.sollevik

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Bar chart of a crag's route counts per grade group (Crag.groupedGradeCounts: six groups, grades 4
 * to 9). The three values after the counts are the chart's left, top and bottom insets in pixels.
 */
class DifficultyChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var counts = IntArray(0)
    private var insetLeft = 0
    private var insetTop = 0
    private var insetBottom = 0

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFDDDDDD.toInt()
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF757575.toInt()
        textAlign = Paint.Align.CENTER
        textSize = 10 * resources.displayMetrics.density
    }

    fun setDifficulties(counts: IntArray?, insetLeft: Int, insetTop: Int, insetBottom: Int) {
        // A null array is kept as an empty one, which draws nothing.
        this.counts = counts ?: IntArray(0)
        this.insetLeft = insetLeft
        this.insetTop = insetTop
        this.insetBottom = insetBottom
        invalidate()
    }

    fun clear() {
        counts = IntArray(0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (counts.isEmpty()) return

        // The six standard groups are labelled with their grade, 4 to 9.
        val labelled = counts.size == 6
        // Room under the bars for labels: 1.3 times the text size, none without labels.
        val labelHeight = if (labelled) labelPaint.textSize * 1.3f else 0f
        val left = (paddingLeft + insetLeft).toFloat()
        val top = (paddingTop + insetTop).toFloat()
        val bottom = height - paddingBottom - insetBottom - labelHeight
        // Example: 300 px wide with a 30 px left edge and no right padding gives six slots of 45
        // px, a 9 px gap and bars 36 px wide.
        val slot = (width - paddingRight - left) / counts.size
        val gap = slot * 0.2f
        // Bars are at least 2 dp tall, so empty groups still show.
        val minBar = resources.displayMetrics.density * 2
        // An all-zero chart scales by 1, so there is no division by zero.
        val max = counts.maxOrNull()?.takeIf { it > 0 } ?: 1

        counts.forEachIndexed { index, count ->
            val x = left + index * slot
            // Example: counts 2 and 8 with 100 px between top and bottom give bars of 25 and 100
            // px.
            val barHeight = if (count > 0) Math.max(minBar, (bottom - top) * count / max) else minBar
            canvas.drawRect(x + gap / 2, bottom - barHeight, x + slot - gap / 2, bottom,
                if (count > 0) barPaint else emptyPaint)
            if (labelled) {
                canvas.drawText((index + 4).toString(), x + slot / 2, height - paddingBottom - insetBottom - labelPaint.descent(), labelPaint)
            }
        }
    }
}
