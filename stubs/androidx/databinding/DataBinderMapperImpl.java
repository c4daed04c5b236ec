// Stand-in for androidx.databinding.DataBinderMapperImpl, the class the databinding compiler
// generates for the app: it merges the app's own mapper, app.crag.AppDataBinderMapper, into the
// runtime's lookup (found by name, so the runtime builds while that file is still out), and finds a
// layout id from a root tag "layout/NAME_0" through the app's R.
package androidx.databinding;

/**
 * The generated class constructs the app mapper directly and only merges lookups. This stub loads
 * the mapper by name, skips it if absent, and falls back to R's layout fields for unknown tags.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    private static final String APP_MAPPER = "app.crag.AppDataBinderMapper";
    private static final String APP_R_LAYOUT = "com.sollevik.sollevik.R$layout";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // no app mapper in this build: no layout has a binding
        }
    }

    @Override
    public int getLayoutId(String tag) {
        int result = super.getLayoutId(tag);
        if (result != 0 || tag == null || !tag.startsWith("layout/")) {
            return result;
        }
        int underscore = tag.lastIndexOf('_');
        if (underscore <= "layout/".length()) {
            return 0;
        }
        String name = tag.substring("layout/".length(), underscore);
        try {
            return Class.forName(APP_R_LAYOUT).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
