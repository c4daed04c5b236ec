/*
 * Chart marker that labels a highlighted point with its y value as a Sport grade, drawn centred
 * above the point.
 */
package com.sollevik.sollevik.utilities;

import android.content.Context;
import android.widget.TextView;

import com.sollevik.sollevik.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import app.grade.GradeTable;

public class ChartMarkerView extends MarkerView {
	public TextView labelView;

	public ChartMarkerView (Context context, int layoutResource) {
		super(context, layoutResource);
		labelView = findViewById(R.id.chart_marker_label);
	}

	@Override
	public void refreshContent (Entry e, Highlight highlight) {
		// The y value is truncated to an int before lookup, e.g. 5.7 becomes grade index 5.
		labelView.setText(GradeTable.INSTANCE.getGrade((int)e.getY(), "Sport"));
	}

	@Override
	public int getXOffset (float xpos) {
		// Together with getYOffset this places the marker centred above the point. For example, a
		// 120 by 40 marker shifts by (-60, -40).
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset (float ypos) {
		return -getHeight();
	}
}
