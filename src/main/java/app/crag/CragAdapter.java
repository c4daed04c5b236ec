/*
 * Feeds a RecyclerView one combined list: crag rows first, then map-marker rows, then a trailing
 * footer spacer unless showOffline is set. getItemCount and getItemViewType both derive positions
 * from the current sizes of crags and markers. onCreateViewHolder inflates a holder for each view
 * type, and onBindViewHolder dispatches on the holder's class to fill it. Taps on crag and marker
 * rows go to the two listener interfaces with an id and a name. The lists are kept by reference,
 * so callers that change them directly must also make the matching notify call.
 */
package app.crag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.models.MapMarker;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CragAdapter extends RecyclerView.Adapter<CragViewHolder> {

    public List<Crag> crags;
    public  List<MapMarker> markers;
    public OnCragSelectedListener cragListener;
    public OnMarkerSelectedListener markerListener;
    public LatLng location;
    public boolean showOffline;

    public  class FooterHolder extends CragViewHolder {

        public FooterHolder(View itemView, int type) {
            super(itemView, type);
        }
    }

    public CragAdapter(List<Crag> crags, List<MapMarker> markersIn, OnCragSelectedListener cragListener,
                       OnMarkerSelectedListener markerListener, boolean showOffline) {
        this.showOffline = showOffline;
        this.cragListener = cragListener;
        this.markerListener = markerListener;
        this.crags = crags;
        // A null marker list leaves markers null, and getItemCount and getItemViewType count that
        // as zero markers.
        if (markersIn != null) {
            this.markers = markersIn;
        }

    }

    public  void removeCrag(int position) {
        crags.remove(position);
        notifyItemRemoved(position);
        // Every row from the removed position onward now sits one index lower, so those rows are
        // rebound. The count passed is the new list size.
        notifyItemRangeChanged(position, crags.size());
    }

    public void insertCrag(Crag crag, int position) {
        // inserting into an empty list: notify removal of position 0 first
        if (position == 0 && crags.size() == 0) {
           notifyItemRemoved(0);
        }
        crags.add(position, crag);
        notifyItemInserted(position);
    }

    public void setData(List<Crag> crags, List<MapMarker> markersIn) {
        this.crags = crags;
        // Passing null keeps the markers set earlier instead of clearing them.
        if (markersIn != null) {
            this.markers = markersIn;
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the position, with no notify call. Rows pick it up for their distances on their
     * next bind.
     */
    public void setLocation(LatLng location) {
        this.location = location;
    }

    @Override
    public int getItemCount() {
        if (this.crags == null && this.markers == null){
            return 0;
        }
        // Example: 3 crags and 2 markers give 5 entries. The footer makes that 6, or it stays 5
        // when showOffline is true. With no entries the list is empty and no footer is shown.
        int numEntries = (this.crags == null) ? 0:this.crags.size();
        numEntries += (this.markers == null) ? 0:this.markers.size();
        if (numEntries == 0) return 0;
        if (showOffline) {
            return numEntries;
        }
        return numEntries + 1;
    }

    @Override
    public long getItemId(int position) {
        // Marker and footer positions lie past the end of crags and get -1. Crag rows use the
        // crag's id.
        if (this.crags == null || this.crags.size() <= position) {
            return -1;
        }
        Crag crag = this.crags.get(position);
        return crag.getId();
    }

    @Override
    public void onBindViewHolder(CragViewHolder holder, int position) {

        if (holder instanceof ListEndViewHolder) {
            ListEndViewHolder endHolder = (ListEndViewHolder) holder;
            if (showOffline) {
                endHolder.endText.setText(R.string.no_offline_crags);
                return;
            }
            else if (crags == null || crags.size() == 0) {
                endHolder.endText.setText(R.string.no_crags_visible);
                return;
            }
        }
        else if (holder instanceof CragMarkerHolder) {
            // Markers follow the crags, so a marker's index is the adapter position minus the crag
            // count. With 3 crags, position 3 shows markers.get(0).
            int cragsSize = (crags == null) ? 0: crags.size();
            int markerPosition = position - cragsSize;
            MapMarker marker = markers.get(markerPosition);
            ((CragMarkerHolder) holder).bind(marker, location, (id, markerName) -> {
                markerListener.onMarkerSelected(id, markerName);
            });
            holder.reset();

        }
        else if (holder instanceof FooterHolder) {
            // Footer holders come from the constructor that leaves every view field null, so
            // nothing may be bound or reset on them.
            return;
        }
        else if (crags.size() == 0) {
            return;
        }
        else {
            // Holders are recycled, so the chart is first cleared of the previous crag's data.
            // location is set before bind because bind reads it to compute the distance.
            if (holder.difficultyChart != null) {
                holder.difficultyChart.clear();
            }
            holder.location = this.location;
            holder.bind(crags.get(position), (id, name) -> {
                        cragListener.onCragSelected(id, name);
             });
            holder.bindDetails(crags.get(position));
            holder.reset();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (this.crags == null && this.markers == null) {
           return 0;
        }
        int numEntries = (this.crags == null) ? 0:this.crags.size();
        numEntries += (this.markers == null) ? 0:this.markers.size();
        if (numEntries == 0) return 0;

        // With 3 crags and 2 markers, positions 0 to 2 return 1 (crag), 3 to 4 return 2 (marker)
        // and 5 returns 3 (footer).
        if (position == numEntries) {
            return 3;
        } else if (position >= (crags == null ? 0 :crags.size())) {
            return  2;
        }
        return 1;
    }

    @Override
    public CragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(R.layout.fragment_cragdetail_bottom, parent, false);
            return new ListEndViewHolder(itemView, viewType);
        }
        else if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(R.layout.fragment_cragdetail, parent, false);
            // The holder receives screen density plus 0.5 and multiplies it by 140 to size the
            // image request. At density 2.0 that is a 350-pixel square.
            float density = parent.getContext().getResources().getDisplayMetrics().density;
            return new CragViewHolder(itemView, density + 0.5f);
        }
        else if (viewType == 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(R.layout.fragment_commercial_marker, parent, false);
            float density = parent.getContext().getResources().getDisplayMetrics().density;
            return new CragMarkerHolder(itemView, density + 0.5f);
        }
        else {
            // The footer is a blank view 68 dp tall, rounded to pixels. At density 3.0 that is
            // 68*3+0.5 = 204.5, truncated to 204 pixels.
            itemView = new View(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) (68 * parent.getResources().getDisplayMetrics().density + 0.5f)));
            return new FooterHolder(itemView, viewType);
        }
    }

    public interface OnCragSelectedListener {
        void onCragSelected(int cragId, String name);
    }

    public interface OnMarkerSelectedListener {
        void onMarkerSelected(int id, String markerName);
    }
}
