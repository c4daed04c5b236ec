/*
 * List adapter that shows each ascent-type key as a localized label with a description underneath.
 * The length of the key array decides which set of labels and descriptions populate builds.
 * getView takes the label by position but looks up the description by key text.
 */
package app.ascent.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollevik.sollevik.R;

import java.util.HashMap;
import java.util.Map;

public class AscentTypeAdapter extends ArrayAdapter<String> {

    public AscentTypeHolder holder;
    public String[] labels;
    public String[] keys;
    public Map<String, String> descriptions;
    public Context context;

    public AscentTypeAdapter(Context context, int id, String[] keys){
        super(context, id, keys);
        this.keys = keys;
        this.context = context;
        // Must run after context is assigned, because populate reads strings from it.
        populate(keys.length);
    }

    public final void populate(int numberOfItems){
        descriptions = new HashMap<>();
        // More than two keys selects the four-type set; two or fewer selects the two-type set with
        // its own descriptions. Labels are matched by position, so keys must be in the order
        // onsight, flash, redpoint, toprope, or flash, redpoint. More than four keys would index
        // past labels.
        if(numberOfItems > 2){
            labels = new String[]{
                    context.getString(R.string.onsight),
                    context.getString(R.string.flash),
                    context.getString(R.string.redpoint),
                    context.getString(R.string.toprope)};

            descriptions.put("flash", context.getString(R.string.ascent_type_description_flash));
            descriptions.put("redpoint", context.getString(R.string.ascent_type_description_redpoint));
            descriptions.put("onsight", context.getString(R.string.ascent_type_description_onsight));
            descriptions.put("toprope", context.getString(R.string.ascent_type_description_toprope));
        } else {
            labels = new String[]{
                    context.getString(R.string.flash),
                    context.getString(R.string.redpoint)};

            descriptions.put("flash", context.getString(R.string.ascent_type_description_b_flash));
            descriptions.put("redpoint", context.getString(R.string.ascent_type_description_b_redboint));
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated only when there is none to reuse. A recycled row brings its holder
        // back through the view tag, so findViewById runs once per row.
        if(view == null){
            view = inflater.inflate(R.layout.dialog_item, null);

            holder = new AscentTypeHolder();
            holder.title = view.findViewById(R.id.title);
            holder.subtitle = view.findViewById(R.id.subtitle);
            view.setTag(holder);
        }else {
            holder = (AscentTypeHolder) view.getTag();
        }

        holder.title.setText(labels[position]);
        // A key missing from the map gives a null description.
        holder.subtitle.setText(descriptions.get(keys[position]));

        return view;
    }

    public class AscentTypeHolder {
        public TextView title;
        public TextView subtitle;
    }
}
