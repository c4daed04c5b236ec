/*
 * Shows remote search results in a list and acts on a tapped result. bindSearchView turns the
 * SearchView's submits into a debounced stream. Each accepted query is sent to the API, and the
 * previous request is dropped. Results are filtered to routes when the fragment was created with
 * onlyRoutes and then handed to the adapter. A tap either opens a crag or topo screen, moves the
 * map supplied through setMap, or, in routes-only mode, reports the route to the hosting activity
 * through SearchCallback. The view must be created before bindSearchView delivers results, because
 * the subscriber uses the adapter and the no-results view built in onCreateView.
 */
package app.crag;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.ApiClient;
import app.database.AppDatabase;
import app.grade.RxSchedulers;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.cragdetails.ActivityCrag;
import com.sollevik.sollevik.models.SearchResult;
import com.sollevik.sollevik.topo.ActivityTopo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchFragment extends Fragment {

    /**
     * Only the adapter's starting list; stays empty, because each search hands the adapter a new
     * list instead.
     */
    private List<SearchResult> results = new ArrayList<>();
    private Context appContext;
    private ResultAdapter resultAdapter;
    /**
     * Read from the arguments in onCreate; when true, non-route results are dropped and taps
     * report to the callback instead of opening screens.
     */
    private boolean onlyRoutes = false;
    private Subscription searchSubscription;
    private SearchCallback callback;
    private TextView noResultsView;
    private MapController map;
    /**
     * Shared with QueryListener so the map is cleared on the first submit only; onDetach resets
     * it.
     */
    private boolean mapCleared = false;

    public interface MapController {
        void showOnMap(int zoom, double lat, double lng);
        void clearMap();
    }

    public interface SearchCallback {
        void onResultSelected(int serverId, int cragId);
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the flag in the arguments so it survives the fragment being recreated, and onCreate
     * reads it back.
     */
    public static SearchFragment newInstance(boolean onlyRoutes) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("onlyRoutes", onlyRoutes);
        fragment.setArguments(args);
        return fragment;
    }

    public void bindSearchView(SearchView searchView) {

        ApiClient.ApiService apiService = ApiClient.getMediumTimeoutService();

        // The QueryListener is installed when the stream is subscribed, so no submit is seen
        // before this call.
        searchSubscription = Observable
                .<String>create(emitter -> searchView.setOnQueryTextListener(new QueryListener(this, emitter)))
                .debounce(500, TimeUnit.MILLISECONDS)
                .filter(text -> text != null && !text.isEmpty() && text.length() > 2)
                .switchMap(query -> apiService.search(query)
                        .compose(RxSchedulers.applySingleSchedulers())
                        .doOnError(error -> Timber.e(error, "search error"))
                        .onErrorResumeNext(Observable.empty()))
                .subscribe(searchWrapper -> {
                    List<SearchResult> filtered = new ArrayList<>();
                    for(SearchResult r : searchWrapper.searchResults) {
                        if(onlyRoutes && !r.getType().equals("Route")) {
                            continue;
                        }
                        filtered.add(r);
                    }
                    resultAdapter.setResults(filtered);
                    // A search with no matching results, including one with no routes in
                    // routes-only mode, shows the no-results view.
                    noResultsView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
                }, error -> Timber.e(error, "search error"));
    }

    public void setMap(MapController map) {
        this.map = map;
    }

    /**
     * Unsubscribing ends the whole stream; bindSearchView must be called again for further
     * searches.
     */
    public void cancelSearch() {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SearchCallback) {
            callback = (SearchCallback) context;
        }
        else {
            // A host that does not implement SearchCallback fails at once instead of on the first
            // routes-only tap.
            throw new RuntimeException("Context must implement SearchCallback interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onlyRoutes = getArguments().getBoolean("onlyRoutes");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        appContext = getActivity().getApplicationContext();
        RecyclerView recyclerView = view.findViewById(R.id.searchRecycler);
        noResultsView = view.findViewById(R.id.no_results);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity().getApplicationContext()));
        resultAdapter = new ResultAdapter(results);
        recyclerView.setAdapter(resultAdapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Make sure next time isMapCleared defaults to false
        mapCleared = false;
    }

    public boolean isMapCleared() {
        return mapCleared;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public boolean setMapCleared(boolean mapCleared) {
        this.mapCleared = mapCleared;
        return mapCleared;
    }

    public class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        private List<SearchResult> results;

        public ResultAdapter(List<SearchResult> results) {
            this.results = results;
        }

        public void setResults(List<SearchResult> results) {
            this.results = results;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            holder.bind(results.get(position));
        }

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.search_item, parent, false);
            return new ResultHolder(view);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    public class ResultHolder extends RecyclerView.ViewHolder {

        private TextView nameText, secondaryText, typeText;
        private View root;

        public ResultHolder(View itemView) {
            super(itemView);
            root = itemView;
            nameText = itemView.findViewById(R.id.nameText);
            secondaryText = itemView.findViewById(R.id.secondaryText);
            typeText = itemView.findViewById(R.id.typeText);
        }

        void bind(SearchResult result) {
            nameText.setText(result.getName());

            String secondary = "";

            // Both strings are stripped the same way, so the name can still be found inside the
            // description.
            String description = result.getDescription().replaceAll("\\?","").replaceAll("\\*","");
            String name = result.getName().replaceAll("\\?","").replaceAll("\\*","");

            switch(result.getType()) {
                case "Sector":
                    // Get area from description
                    String[] split = description.split(name.concat(" at "));
                    secondary = split.length > 1 ? split[1] : description;
                    break;
                case "Route":
                    // Keep the parenthesised part after the route name and the text from the first comma
                    split = description.split(Pattern.quote(name.concat(" ")));
                    String str = split.length > 1 ? split[1] : "";
                    int close = str.indexOf(')');
                    int comma = str.indexOf(',');
                    secondary = close >= 1 && comma >= 0
                            ? "(" + str.substring(1, close) + ")" + str.substring(comma)
                            : description;
                    break;
                case "Country":
                    // No secondary text for countries
                    break;
                case "Location":
                case "Area":
                    // Get country from description
                    split = description.split(name.concat(", "));
                    secondary = split.length > 1 ? split[1] : description;
                    break;
                default:
                    // Display without changes
                    secondary = description;
                    break;
            }
            secondaryText.setText(secondary);
            typeText.setText(result.getType());

            // Set the click/touch listener
            root.setOnClickListener(createClickListener(result));
        }

        private View.OnClickListener createClickListener(SearchResult sr) {
            return view -> {
                if(!isOnlyRoutes()) {
                    // Searching for anything
                    Intent intent = null;
                    // Stays -1 for map-only types; it is only used when an intent was built.
                    int cragServerId = -1;
                    switch (sr.getType()) {
                        case "Crag":
                            // A crag result is the crag itself, so its own id is the crag server
                            // id; sectors and routes carry their crag's id separately.
                            cragServerId = sr.getId();
                            intent = new Intent(getAppContext(), ActivityCrag.class);
                            intent.putExtra("cragName", sr.getName());
                            break;
                        case "Sector":
                            cragServerId = sr.getCragId();
                            intent = new Intent(getAppContext(), ActivityTopo.class);
                            intent.putExtra("sectorServerId", sr.getId());
                            break;
                        case "Route":
                            cragServerId = sr.getCragId();
                            intent = new Intent(getAppContext(), ActivityTopo.class);
                            intent.putExtra("routeServerId", sr.getId());
                            break;
                        case "Location":
                        case "Area":
                            if(getMap() != null) {
                                // Areas and locations zoom to level 11 and countries to level 7;
                                // both do nothing without a map and open no screen.
                                getMap().showOnMap(11, sr.getLatitude(), sr.getLongitude());
                            }
                            break;
                        case "Country":
                            if(getMap() != null) {
                                getMap().showOnMap(7, sr.getLatitude(), sr.getLongitude());
                            }
                            break;
                    }
                    // Start intent to view search result
                    if (intent != null) {
                        intent.putExtra("cragServerId", cragServerId);
                        // Also passes the local database id that matches the crag server id.
                        intent.putExtra("cragId", AppDatabase.crags.findIdByServerId(cragServerId));
                        startActivity(intent);
                    }
                } else {
                    // Only searching for routes, answer to caller
                    getCallback().onResultSelected(sr.getId(), sr.getCragId());
                }
            };
        }
    }

    public MapController getMap() {
        return map;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isOnlyRoutes() {
        return onlyRoutes;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SearchCallback) {
            callback = (SearchCallback) activity;
        }
        else {
            throw new RuntimeException("Activity must implement SearchCallback interface");
        }
    }

    public SearchCallback getCallback() {
        return callback;
    }
}
