package app.ui.format;

/**
 * Present 6.0 or 6.2 as 6 or 6.2 respectively
 */
public class WholeOrDecimalFormatter implements e.d.a.a.e.a {
    @Override
    public int b() {
        return 0;
    }

    @Override
    public String a(float value, e.d.a.a.c.a axis) {
        // A float equal to its long cast has no fraction, so 6.0 prints as "6" rather than "6.0".
        if (value == (long) value) {
            return Long.toString((long) value);
        }
        return Float.toString(value);
    }
}
