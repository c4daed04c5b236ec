/*
 * Draws map markers and their clusters on a Google map through the maps-utils clustering library.
 * It works like the crag renderer but uses the marker icon resource, the l_large backgrounds and
 * white count text. A single marker gets a bitmap from ActivityMap.createMarkerBitmap. A cluster
 * turns an inflated map_cluster_marker view into a bitmap through IconGenerator.
 */
package app.crag;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.models.MapMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class MapMarkerClusterRenderer extends DefaultClusterRenderer<MapMarker> {

    public Context context;

    public MapMarkerClusterRenderer(Context context, GoogleMap map,
                                ClusterManager<MapMarker> clusterManager) {
        super(context, map, clusterManager);
        this.context  = context;

    }

    @Override
    public void onBeforeClusterItemRendered(MapMarker item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ActivityMap.createMarkerBitmap(item.getMapMarkerIconResource(false), item.getShortName(), context)));
        // Centres the icon horizontally and puts the map point 65% of the way down the bitmap.
        markerOptions.anchor(0.5f, 0.65f);
    }

    @Override
    public void onBeforeClusterRendered(Cluster<MapMarker> cluster, MarkerOptions markerOptions) {
        IconGenerator iconGenerator = new IconGenerator(this.context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int count = cluster.getSize();
        int backgroundResource;
        // Counts of 1000 or more take l_large1000, 100 to 999 take l_large100, and fewer take
        // l_large10. A cluster of 42 uses l_large10.
        if (count > 999) {
            backgroundResource = R.drawable.l_large1000;
        } else if (count > 99){
            backgroundResource = R.drawable.l_large100;
        } else {
            backgroundResource = R.drawable.l_large10;
        }

        View view = inflater.inflate(R.layout.map_cluster_marker, null);
        ImageView bg = view.findViewById(R.id.bg);
        bg.setImageResource(backgroundResource);
        TextView clusterText = view.findViewById(R.id.clusterText);
        clusterText.setText(String.valueOf(count));
        clusterText.setTextColor(Color.WHITE);

        iconGenerator.setContentView(view);
        // A null background stops IconGenerator from drawing its default bubble around the view.
        iconGenerator.setBackground(null);


        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
    }



    @Override
    public boolean shouldRenderAsCluster(Cluster cluster) {
        // Two nearby markers stay separate; merging starts at three.
        return cluster.getSize() > 2;
    }

}
