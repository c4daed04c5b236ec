/*
 * Holds and fills the views of one crag row: name, distance, route counts per discipline, a grade
 * chart, a photo and the downloading or deleted overlays. One constructor looks up all these views
 * from the row layout; the other leaves them null for subclasses that bind their own views. bind
 * sets the name, distance, counts, a blank chart and the click listener. bindDetails then adds the
 * overlay state, first photo, label and real chart data, and CragAdapter calls the two in that
 * order, followed by reset. bindSector fills the same views from a crag's first sector instead.
 */
package app.crag;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.DifficultyChart;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.model.LatLng;

public class CragViewHolder extends RecyclerView.ViewHolder {

    public interface OnCragSelectedListener {
        void onCragSelected(int cragId, String name);
    }

    public final View root;
    public final TextView nameText;
    public final TextView topoTypeLabel;
    public final SimpleDraweeView picture;
    public final TextView distanceText;
    public final TextView tradCountText;
    public final TextView sportCountText;
    public final TextView boulderCountText;
    public final TextView dwsCountText;
    /**
     * Set by bind and bindDetails. The click listener and clearDownloading read it later, so it
     * must be set before either is used.
     */
    public Crag crag;
    /**
     * Must be assigned before bind for the distance to show. A null value hides the distance text.
     */
    public LatLng location;
    public final DifficultyChart difficultyChart;
    public final TextView downloadingOverlay;
    public final TextView deletedOverlay;
    /**
     * loadImage multiplies this by 140 to get the edge, in pixels, of the requested image.
     */
    public float density;
    public final ProgressBar progressBar;


    // used by holders that bind their own views
    public CragViewHolder(View rootView, int type) {
        super(rootView);
        this.root = null;
        this.topoTypeLabel = null;
        this.nameText = null;
        this.picture = null;
        this.distanceText = null;
        this.tradCountText = null;
        this.sportCountText = null;
        this.boulderCountText = null;
        this.dwsCountText = null;
        this.difficultyChart = null;
        this.downloadingOverlay = null;
        this.deletedOverlay = null;
        this.progressBar = null;
    }

    public CragViewHolder(View rootView, float density) {
        super(rootView);
        this.root = rootView;
        this.nameText = rootView.findViewById(R.id.cragName);
        this.topoTypeLabel = rootView.findViewById(R.id.topo_type_label);
        this.picture = rootView.findViewById(R.id.cragPic);
        this.distanceText = rootView.findViewById(R.id.distanceText);
        this.tradCountText = rootView.findViewById(R.id.tradCountText);
        this.sportCountText = rootView.findViewById(R.id.sportCountText);
        this.boulderCountText = rootView.findViewById(R.id.boulderCountText);
        this.dwsCountText = rootView.findViewById(R.id.dwsCountText);
        this.difficultyChart = rootView.findViewById(R.id.chart);
        this.downloadingOverlay = rootView.findViewById(R.id.cragDetail_downloadingOverlay);
        this.deletedOverlay = rootView.findViewById(R.id.cragDetail_deletedOverlay);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.density = density;
    }

    public final void loadImage(Uri imageUri) {
        // Example: density 2.5 gives a 350-pixel square resize. Passing the old controller lets
        // Fresco reuse it when the holder is recycled.
        int size = (int) (140 * density);
        ImageRequestBuilder irb = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(new ResizeOptions(size, size));

        ImageRequest ir = irb.build();
        AbstractDraweeControllerBuilder dcb = Fresco.newDraweeControllerBuilder();
        dcb.setOldController(this.picture.getController());
        PipelineDraweeControllerBuilder pdcb = (PipelineDraweeControllerBuilder) dcb;
        pdcb.setImageRequest(ir);
        AbstractDraweeController adc = ((PipelineDraweeControllerBuilder) dcb).build();
        this.picture.setController(adc);
    }


    public void reset() {
        // Removes any overlay image and restores the default background, so a recycled row does
        // not keep the previous row's look.
        this.picture.getHierarchy().setOverlayImage(null);
        root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.colorBackgroundDefault));
    }


    public String formatDistance(double distance) {
        // Input is in kilometres. Values above 500 and below 1 get fixed labels. Otherwise only
        // the text before the decimal point is kept, so 12.9 becomes "12km": truncated, not
        // rounded.
        if (distance > 500) {
            return ">500km";
        } else if (distance < 1) {
            return "<1km";
        } else {
            String[] components = String.valueOf(distance).split("\\.");
            return components[0] + "km";
        }
    }

    public void bind(Crag crag, OnCragSelectedListener listener) {
        this.crag = crag;
        // The listener reads this.crag when tapped, not the crag passed here, so after a rebind it
        // reports the newly bound crag.
        this.root.setOnClickListener((View v) -> listener.onCragSelected( this.crag.getId(), this.crag.getName()));
        nameText.setText(crag.getName());
        if (this.location != null) {
            double distanceMeters = crag.distanceTo(this.location);
            // Metres divided by 1000 give kilometres, so 3,400 m shows as "3km".
            distanceText.setText(formatDistance(distanceMeters / 1000f));
        } else {
            distanceText.setVisibility(View.GONE);
        }
        bindCounts();
        // Starts the chart with six zero groups. bindDetails later supplies the crag's real
        // grouped counts.
        difficultyChart.setDifficulties(new int[] {0,0,0,0,0,0}, 0, 0, 0);
        difficultyChart.setVisibility(View.VISIBLE);
    }

    public void bindDetails(Crag crag) {
        this.crag = crag;
        bindCounts();

        // Only offline state 2 shows the downloading overlay and any other value hides it.
        // clearDownloading sets the state to 1.
        if (this.crag.getOffline() == 2) {
            downloadingOverlay.setVisibility(View.VISIBLE);
        } else {
            downloadingOverlay.setVisibility(View.GONE);
        }
        // Uses only the first photo; without photos the image is cleared.
        if (this.crag.getPhotos() != null && this.crag.getPhotos().size() > 0) {
            loadImage(Uri.parse(this.crag.getPhotos().get(0).getHugeUrl()));
        } else {
            this.picture.setImageURI((Uri) null);
        }

        if (this.crag.isPremium()) {
            topoTypeLabel.setVisibility(View.VISIBLE);
        } else {
            topoTypeLabel.setVisibility(View.GONE);
        }

        difficultyChart.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        difficultyChart.setDifficulties(this.crag.getGroupedGradeCounts(), 0, 0,0);
    }

    /**
     * Requires crag to be bound first. It hides the overlay and sets the crag's offline state to
     * 1, so a later bindDetails keeps the overlay hidden.
     */
    public void clearDownloading() {
        downloadingOverlay.setVisibility(View.GONE);
        this.crag.setOffline(1);
    }

    /**
     * Each count is written, and its view is shown only when the count is above zero. Setting
     * VISIBLE explicitly restores views that a recycled holder had hidden. Requires crag to be
     * set.
     */
    public final void bindCounts() {
        int trad = this.crag.getTradCount();
        this.tradCountText.setText(String.valueOf(trad));
        this.tradCountText.setVisibility((trad > 0) ? View.VISIBLE : View.GONE);

        int sport = this.crag.getSportCount();
        this.sportCountText.setText(String.valueOf(sport));
        this.sportCountText.setVisibility((sport > 0) ? View.VISIBLE : View.GONE);

        int boulder = this.crag.getBoulderCount();
        this.boulderCountText.setText(String.valueOf(boulder));
        this.boulderCountText.setVisibility((boulder > 0) ? View.VISIBLE : View.GONE);

        int dws = this.crag.getDwsCount();
        this.dwsCountText.setText(String.valueOf(dws));
        this.dwsCountText.setVisibility((dws > 0) ? View.VISIBLE : View.GONE);

    }

    public void showDeleted() {
        deletedOverlay.setVisibility(View.VISIBLE);
    }

    public void bindSector(Crag sector, Context context) {
        // Uses the first entry of sector.getSectors(), so that list must hold at least one item or
        // get(0) throws. A null image URL installs a new hierarchy with the placeholder drawable
        // instead of loading an image.
        String sectorImgUrl = sector.getSectors().get(0).getSectorImgUrl();
        if (sectorImgUrl != null) {
            Uri uri = Uri.parse(sectorImgUrl);
            picture.setImageURI(uri);
        } else {
            GenericDraweeHierarchy h = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            h.setPlaceholderImage(R.drawable.crag_placeholder);
            picture.setHierarchy(h);
        }
        nameText.setText(sector.getSectors().get(0).getName());
        // Sector rows never show a distance.
        distanceText.setVisibility(View.GONE);
        boulderCountText.setText(String.valueOf(sector.getBoulderCount()));
        if (sector.getBoulderCount() == 0) {
            boulderCountText.setVisibility(View.GONE);
        }
        sportCountText.setText(String.valueOf(sector.getSportCount()));
        if (sector.getSportCount() == 0) {
            sportCountText.setVisibility(View.GONE);
        }
        tradCountText.setText(String.valueOf(sector.getTradCount()));
        if (sector.getTradCount() == 0) {
            tradCountText.setVisibility(View.GONE);
        }
        dwsCountText.setText(String.valueOf(sector.getDwsCount()));
        if (sector.getDwsCount() == 0) {
            dwsCountText.setVisibility(View.GONE);
        }
        difficultyChart.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        difficultyChart.setDifficulties(sector.getGroupedGradeCounts(), 0, 0,0);

    }
}
