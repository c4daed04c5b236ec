/*
 * Shows a horizontal strip of drawable images built in code, with one ImageView per resource id. A
 * tap reports the tapped view and its position to the listener. Padding is converted from dp to
 * pixels once, in the constructor. The first item gets its own view type so that its left padding
 * can be dropped.
 */
package app.ascent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ImageChoiceAdapter extends RecyclerView.Adapter<ImageChoiceAdapter.ImageViewHolder> {

    public final Context context;
    public final List<Integer> imageResIds;
    public final OnImageClickListener listener;
    public int itemPaddingH;
    public int itemPaddingV;

    public ImageChoiceAdapter(Context context, List<Integer> imageResIds, OnImageClickListener listener) {
        this.context = context;
        this.imageResIds = imageResIds;
        this.listener = listener;
        // dp values are turned into pixels and rounded to the nearest pixel. At density 1.5, 3dp
        // gives 4.5 + 0.5 = 5px and 8dp gives 12 + 0.5 = 12.5, truncated to 12px.
        float density = context.getResources().getDisplayMetrics().density;
        this.itemPaddingH = (int)(3 * density + 0.5f);
        this.itemPaddingV = (int)(8 * density + 0.5f);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Type 0, the first item, has no left padding, so the strip starts flush. Every other item
        // gets 3dp of left padding, and all items get 3dp on the right.
        int spacing = viewType == 0? 0: itemPaddingH;
        imageView.setPadding(spacing, itemPaddingV, itemPaddingH, itemPaddingV);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return imageResIds.size();
    }

    /**
     * Gives position 0 its own type so it gets a holder with the no-left-padding layout; all later
     * positions share type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public int position;

        public ImageViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            // The listener reads the holder's position field when the tap happens, so it reports
            // the position from the most recent bind.
            imageView.setOnClickListener(view -> listener.onImageClick(this.imageView, position));
        }

        public void bind(int position) {
            this.position = position;
            imageView.setImageResource(imageResIds.get(this.position));
        }
    }
}
