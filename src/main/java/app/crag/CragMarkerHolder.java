/*
 * Shows one map marker as a list row: its name, info text, distance from a given position and a
 * photo loaded through Fresco. It extends CragViewHolder through the constructor that leaves the
 * crag view fields null and keeps its own view references. For that reason reset is overridden to
 * touch only this holder's views. bind also sets a click listener that reports the marker's server
 * id and name.
 */
package app.crag;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.MapMarker;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.model.LatLng;

public class CragMarkerHolder extends CragViewHolder {
    public TextView markerNameText;
    public float markerDensity;
    public TextView descriptionText;
    public View rootView;
    public SimpleDraweeView imageView;
    public TextView markerDistanceText;
    public ImageView distanceIcon;
    public interface OnMarkerClickListener {
        void onMarkerClick(int markerId, String markerName);
    }

    public CragMarkerHolder(View rootView, float density) {
        super(rootView, 0);
        this.rootView = rootView;
        this.markerDensity = density;
        markerNameText = rootView.findViewById(R.id.name);
        descriptionText = rootView.findViewById(R.id.description);
        markerDistanceText = rootView.findViewById(R.id.distanceText);
        distanceIcon = rootView.findViewById(R.id.distanceIcon);
        imageView = rootView.findViewById(R.id.image);

    }

    private void loadMarkerImage(Uri imageUri) {
        // Requests a square decode of 140 times markerDensity pixels. Passing the old controller
        // lets Fresco reuse it when the holder is recycled.
        int size = (int) (140 * markerDensity);
        ImageRequestBuilder irb = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(new ResizeOptions(size, size));

        ImageRequest ir = irb.build();
        AbstractDraweeControllerBuilder dcb = Fresco.newDraweeControllerBuilder();
        dcb.setOldController(imageView.getController());
        PipelineDraweeControllerBuilder pdcb = (PipelineDraweeControllerBuilder) dcb;
        pdcb.setImageRequest(ir);
        AbstractDraweeController adc = ((PipelineDraweeControllerBuilder) dcb).build();
        imageView.setController(adc);
    }

    @Override
    public void reset() {
        // Works on this holder's own rootView and imageView, because the inherited root and
        // picture fields are null here.
        imageView.getHierarchy().setOverlayImage(null);
        rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.colorBackgroundDefault));
    }

    public void bind(final MapMarker marker, LatLng latLng, OnMarkerClickListener listener) {
        markerNameText.setText(marker.getName());
        this.descriptionText.setText(marker.getInfo());
        if (latLng != null) {
            double distanceMeters = marker.distanceTo(latLng);
            // distanceTo gives metres, so the value is divided by 1000 before formatDistance. For
            // example, 12,700 m shows as "12km".
            this.markerDistanceText.setText(formatDistance(distanceMeters / 1000));
        } else {
            this.markerDistanceText.setVisibility(View.GONE);
            this.distanceIcon.setVisibility(View.GONE);
        }
        // The photo URI is parsed as given and replaces any earlier image through the
        // old-controller hand-off in loadMarkerImage.
        loadMarkerImage(Uri.parse(marker.getPhotoUri()));
        rootView.setOnClickListener(v -> {
            listener.onMarkerClick(marker.getServerId(), marker.getName());
        });
    }
}
