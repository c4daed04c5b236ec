/*
 * Adapter for a rating choice with four rows: row 0 reads "No rating" and row n shows n star
 * icons, up to three stars. Only the position matters, because the backing array holds four nulls
 * that getView never reads. Each row's contents are rebuilt on every bind.
 */
package app.ascent.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevik.sollevik.R;

public class RatingAdapter extends ArrayAdapter<Integer> {
    public Context context;
    public RatingHolder holder;

    public RatingAdapter(Context context, int resource) {
        // A four-slot null array sets the row count to four without needing real items.
        super(context, resource, new Integer[4]);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(context);
        if(view == null){
            view = inflater.inflate(R.layout.rating_row, null);

            holder = new RatingHolder();
            // The root of rating_row must be a LinearLayout or this cast fails.
            holder.container = (LinearLayout) view;
            view.setTag(holder);
        }else {
            holder = (RatingHolder) view.getTag();
        }

        if(position == 0){
            // Clears any stars left from the rating this recycled row showed before.
            holder.container.removeAllViews();
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setText("No rating");
            tv.setTextColor(Color.parseColor("#000000"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            holder.container.addView(tv);
        } else {
            // a recycled row may still hold the stars of an earlier rating
            holder.container.removeAllViews();
            // Adds one star per position step: position 3 adds three stars.
            for(int i=0;i < position;i++){
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.drawable.ic_star_black);
                iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.container.addView(iv);
            }
        }

        return view;
    }

    public class RatingHolder{
        public LinearLayout container;
    }
}
