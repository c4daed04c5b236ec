/*
 * Holds the views of the item shown after a crag list's last row and exposes its text view so an
 * adapter can set the closing message.
 */
package app.crag;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevik.sollevik.R;

public class ListEndViewHolder extends CragViewHolder {

    public final TextView endText;

    public ListEndViewHolder(View itemView, int myGridId) {
        super(itemView, myGridId);
        ImageView endImage = itemView.findViewById(R.id.listEndImage);
        endText = itemView.findViewById(R.id.listEndText);
    }
}
