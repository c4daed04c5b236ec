/*
 * Shows beta videos in a horizontal list. Each card shows a thumbnail, a caption and an "added by"
 * line. Tapping a thumbnail sends the video's crags URL to the listener. Spacer views widen the
 * first and last cards so the list has margins at both ends. A fallback placeholder URL is used
 * when a video has no thumbnail.
 */
package app.ascent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Video;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Declared with the base ViewHolder type, so onBindViewHolder casts each holder to
 * VideoViewHolder; this adapter creates only that holder type.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Video> videos;
    public Context context;
    public VideoClickListener listener;
    public String placeholderUrl;

    public interface VideoClickListener {
        void onVideoClick(String url);
    }

    public VideoAdapter(List<Video> videos, Context context, String placeholderUrl, VideoClickListener listener) {
        this.listener = listener;
        this.videos = videos;
        this.context = context;
        this.placeholderUrl = placeholderUrl;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_beta_video, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no items.
        return videos !=null && !videos.isEmpty()? videos.size(): 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((VideoViewHolder) viewHolder).bind(position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public TextView captionText;
        public TextView uploaderText;
        public View startSpacer;
        public View endSpacer;

        public VideoViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.videoBeta_video);
            startSpacer = v.findViewById(R.id.videoBeta_startSpacer);
            endSpacer = v.findViewById(R.id.videoBeta_endSpacer);
            captionText = v.findViewById(R.id.videoBeta_caption);
            uploaderText = v.findViewById(R.id.videoBeta_uploader);
        }

        /**
         * Reads the video from the shared list on every bind, so the list must not shrink between
         * getItemCount and binding.
         */
        public void bind(int position) {
            Video video = videos.get(position);
            thumbnail.setOnClickListener(v -> listener.onVideoClick(video.getCragsUrl()));
            // The video's own thumbnail is used when present; otherwise the placeholder is used,
            // and only when one was given.
            if (video.getThumbnail() != null) {
                thumbnail.setImageURI(video.getThumbnail());
            } else if (placeholderUrl != null) {
                thumbnail.setImageURI(placeholderUrl);
            }
            // Position 0 shows the start spacer and later positions show the end spacer only when
            // last. In a one-video list, position 0 is also last, but this branch wins, so only
            // the start spacer shows.
            if (position == 0) {
                startSpacer.setVisibility(View.VISIBLE);
                endSpacer.setVisibility(View.GONE);
            } else if (position == videos.size()-1) {
                startSpacer.setVisibility(View.GONE);
                endSpacer.setVisibility(View.VISIBLE);
            } else {
                startSpacer.setVisibility(View.GONE);
                endSpacer.setVisibility(View.GONE);
            }
            captionText.setText(video.getCaption());
            // Fills the added_by format string with the climber value as its single argument.
            uploaderText.setText(context.getString(R.string.added_by, video.getClimber()));
        }
    }

}
