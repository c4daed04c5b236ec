/*
 * Shows crags in a vertical list and passes row selections and row actions to a CragListListener.
 * Data and the user location can arrive before the view exists; setData and setUserLocation then
 * park them in fields that onCreateView hands to the new CragAdapter. After creation, setData goes
 * straight to the adapter.
 */
package app.mapui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.models.MapMarker;
import com.google.android.gms.maps.model.LatLng;

import app.crag.CragAdapter;

import java.util.List;

public class CragListFragment extends Fragment
{
    public CragAdapter adapter;
    public CragListListener listener;
    public RecyclerView recyclerView;
    // For Adapter creation
    public List<Crag> crags;
    public List<MapMarker> markers;
    public LatLng userLocation;

    public CragListFragment() { }

    /**
     * The lambdas in onCreateView read listener when a row is clicked, not when the adapter is
     * built, so it must be set before the first click.
     */
    public void setListener(CragListListener fragmentListener)
    {
        this.listener = fragmentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cragdetail_list, container, false);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new CragAdapter(
                crags,
                markers,
                (int position, String type) ->
                {
                    listener.onCragSelected(position, type);
                },
                (int position, String type) ->
                {
                    listener.onCragAction(position, type);
                }, false);

        adapter.setLocation(userLocation);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public void setData(List<Crag> crags, List<MapMarker> markers)
    {
        // Before the adapter exists, a null markers argument leaves the earlier markers in place;
        // after that, both lists, null or not, go to adapter.setData.
        if (adapter == null)
        {
            this.crags = crags;
            if (markers != null)
                this.markers = markers;
        } else
        {
            adapter.setData(crags, markers);
        }
    }

    public void setUserLocation(LatLng location) {
        // Only read in onCreateView, so a location set after the view is built does not reach the
        // current adapter.
        userLocation = location;
    }

    public interface CragListListener
    {
        void onCragSelected(int position, String type);
        void onCragAction(int position, String type);
    }
}
