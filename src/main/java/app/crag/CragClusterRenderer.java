/*
 * Draws crag pins and crag clusters on a Google map for the maps-utils clustering library. A
 * single crag gets a bitmap from ActivityMap.createMarkerBitmap, built from the crag's icon and
 * short name. A cluster gets a view inflated from map_cluster_marker with a background chosen by
 * size and the item count, turned into a bitmap through IconGenerator.
 */
package app.crag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.models.Crag;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class CragClusterRenderer extends DefaultClusterRenderer<Crag> {

    public Context context;

    public CragClusterRenderer(Context context, GoogleMap map,
                               ClusterManager<Crag> clusterManager) {
        super(context, map, clusterManager);
        this.context  = context;

    }

    @Override
    public void onBeforeClusterItemRendered(Crag crag, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ActivityMap.createMarkerBitmap(crag.getIconResource(false), crag.getShortName(), context)));
        // Centres the icon horizontally and places the map point 65% of the way down the bitmap.
        markerOptions.anchor(0.5f, 0.65f);
    }

    @Override
    public void onBeforeClusterRendered(Cluster<Crag> cluster, MarkerOptions markerOptions) {
        IconGenerator iconGenerator = new IconGenerator(this.context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int count = cluster.getSize();
        int backgroundResource;
        // The background is picked by count: 1000 or more uses the largest drawable, 100 to 999
        // the middle one, and anything smaller the first. For example, 150 items choose
        // xl_large100.
        if (count > 999) {
            backgroundResource = R.drawable.xl_large1000;
        } else if (count > 99){
            backgroundResource = R.drawable.xl_large100;
        } else {
            backgroundResource = R.drawable.xl_large10;
        }

        View view = inflater.inflate(R.layout.map_cluster_marker, null);
        ImageView bg = view.findViewById(R.id.bg);
        bg.setImageResource(backgroundResource);
        TextView clusterText = view.findViewById(R.id.clusterText);
        clusterText.setText(String.valueOf(count));

        iconGenerator.setContentView(view);
        // Removes IconGenerator's default bubble frame so that only the inflated view is drawn.
        iconGenerator.setBackground(null);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster cluster) {
        // Only groups of three or more items are merged, so two nearby crags still show as
        // separate pins.
        return cluster.getSize() > 2;
    }

}
