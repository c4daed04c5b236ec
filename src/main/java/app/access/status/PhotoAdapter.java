/*
 * Shows crag photos as square thumbnails in a RecyclerView, loading each photo's huge-size URL
 * through Fresco at thumbnail size. A tap on a row reports that row's position to the
 * OnPhotoClickListener. The adapter keeps the list passed to its constructor rather than a copy,
 * so addPhoto also inserts into the caller's list.
 */
package app.access.status;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Photo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPhotoClickListener {
        void onPhotoClick(int index);
    }

    public int thumbnailHeight, thumbnailWidth;
    public int margin;
    public OnPhotoClickListener listener;
    public List<Photo> photos;

    public PhotoAdapter(List<Photo> photos, Context context, OnPhotoClickListener listener) {
        this.listener = listener;
        this.photos = photos;
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at density 2.0, 180 * 2 + 0.5 = 360.5 truncates to
        // 360 px, and the margin becomes 16 * 2 + 0.5 = 32.5, or 32 px.
        this.thumbnailWidth = (int) (180 * scale + 0.5f);
        // Thumbnails are square.
        this.thumbnailHeight = thumbnailWidth;
        this.margin = (int) (16 * scale + 0.5f);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;

        public PhotoViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.photo);
            // The listener reads the holder's current adapter position, which stays right when a
            // photo is inserted in front of rows already bound.
            view.setOnClickListener(v -> listener.onPhotoClick(getAdapterPosition()));
        }

        public void bind(String url) {
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            // ResizeOptions has Fresco decode the large source down to about thumbnail size
            // instead of at full resolution.
            requestBuilder.setResizeOptions(new ResizeOptions(thumbnailWidth, thumbnailHeight));
            ImageRequest request = requestBuilder.build();
            AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            // Passing the existing controller lets Fresco reuse it when a recycled holder is bound
            // again.
            controllerBuilder.setOldController(image.getController());
            PipelineDraweeControllerBuilder pipelineBuilder = (PipelineDraweeControllerBuilder) controllerBuilder;
            pipelineBuilder.setImageRequest(request);
            AbstractDraweeController controller = pipelineBuilder.build();
            image.setController(controller);
        }
    }

    public void addPhoto(Photo photo) {
        // Inserting at index 0 shifts every existing photo down one position, and
        // notifyItemInserted(0) reports only that single insertion.
        photos.add(0, photo);
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder h = (PhotoViewHolder)holder;
        h.bind(photos.get(position).getHugeUrl());

        // The first row gets a full margin before it and later rows get half. Only the last row
        // gets a margin after it. With margin 32 that gives 32/0 for the first row, 16/0 in the
        // middle and 16/32 at the end, or 32/32 for a single photo.
        int paddingBefore = position != 0 ? margin / 2 : margin;
        int paddingAfter = position == getItemCount() - 1 ? margin : 0;
        ViewGroup.MarginLayoutParams mlp = (RecyclerView.LayoutParams) h.itemView.getLayoutParams();
        mlp.setMarginStart(paddingBefore);
        mlp.setMarginEnd(paddingAfter);
        h.itemView.setLayoutParams(mlp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crag_photo,
                parent, false);
        return new PhotoViewHolder(view);
    }
}
