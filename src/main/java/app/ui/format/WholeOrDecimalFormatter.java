/*
 * Formats chart axis values by dropping a zero fraction, so whole-number ticks show without ".0".
 */
package app.ui.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Present 6.0 or 6.2 as 6 or 6.2 respectively
 */
public class WholeOrDecimalFormatter implements IAxisValueFormatter {
    @Override
    public int getDecimalDigits() {
        return 0;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The long cast drops any fraction: 6.0f equals 6L and prints "6", while 6.2f does not and
        // falls through to Float.toString, giving "6.2".
        if (value == (long) value) {
            return Long.toString((long) value);
        }
        return Float.toString(value);
    }
}
