/*
 * Chart axis formatter that shows an axis value as a Sport grade from GradeTable, truncating the
 * float first, so 12.7 reads as grade index 12.
 */
package app.ui.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import app.grade.GradeTable;

public class SportFormatter implements IAxisValueFormatter {
    @Override
    public int getDecimalDigits() {
        return 0;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return GradeTable.INSTANCE.getGrade((int)value, "Sport");
    }
}
