package app.profile.ascents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.profile.ActivityProfile;

import app.crag.loader.AscentRepository;
import app.database.AppDatabase;
import app.profile.AscentsPresenter;
import app.profile.DataView;

import java.util.List;

public class AscentsFragment extends Fragment implements DataView<List<Ascent>> {
    private AscentsPresenter presenter;
    private List<Ascent> ascents;
    private RecyclerView ascentsList;
    private SwipeRefreshLayout refreshLayout;
    private boolean showOnlyTodos = false;

    private AscentsAdapter adapter;
    private ActivityProfile profile;

    public static AscentsFragment newInstance(boolean showOnlyTodos){
        AscentsFragment fragment = new AscentsFragment();

        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putBoolean("ShowOnlyTodos", showOnlyTodos);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void showItems(List<Ascent> items) {
        // The click handlers below index this field, so it must stay the same list the adapter
        // shows.
        ascents = items;

        adapter = new AscentsAdapter(ascents, getContext(), showOnlyTodos, new AscentsAdapter.OnAscentClickListener() {
            @Override
            public void onAscentClick(int position) {
                Ascent ascent = ascents.get(position);
                profile.openTopo(ascent.getRouteServerId(), ascent.getCragServerId());
            }

            @Override
            public void onEditClick(int position) {
                if (showOnlyTodos) {
                    Ascent ascent = ascents.get(position);
                    profile.openRouteInfo(ascent.getRouteServerId(), ascent.getRouteName(), ascent.getCragServerId());
                }
                else
                    profile.openAscentEditor(ascents.get(position));
            }
        });
        ascentsList.setAdapter(adapter);
    }

    private void requestAscents(){
        // Encoded as the text "true" or "false", which AscentsPresenterImpl compares against
        // "true".
        String[] param = new String[1];
        if (showOnlyTodos)
            param[0] = "true";
        else
            param[0] = "false";
        presenter.loadAscents(param);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ascents, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the presenter cancel its pending repository request once the list view is gone.
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ascentsList = view.findViewById(R.id.fragmentAscents_recyclerView);
        refreshLayout = view.findViewById(R.id.fragmentAscents_swipeRefresh);
        refreshLayout.setOnRefreshListener(createRefreshListener());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ascentsList.setLayoutManager(layoutManager);
        // Runs after the RecyclerView and its layout manager are set, since showItems attaches the
        // adapter to ascentsList.
        requestAscents();
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> {
            AscentRepository.SyncStatus syncStatus = resolveSyncState();
            AscentRepository.updateAllAscents(syncStatus, result -> {
                refreshLayout.setRefreshing(false);
                // Result 1 reloads from the cache and -1 shows a no-internet toast; any other
                // value only stops the spinner.
                if (result == 1)
                    requestAscents();
                else if (result == -1) {
                    Toast.makeText(profile, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
        };
    }

    // A manual refresh asks for an update even when the cached state is OK
    private AscentRepository.SyncStatus resolveSyncState() {
        AscentRepository.SyncStatus syncStatus = AppDatabase.cache.getAscentsStatus();
        if (syncStatus == AscentRepository.SyncStatus.OK)
            syncStatus = AscentRepository.SyncStatus.UPDATE_REQUIRED;
        return syncStatus;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // profile stays null when the host is not an ActivityProfile; the click handlers and the
        // refresh toast use it.
        if (context instanceof ActivityProfile)
            profile = (ActivityProfile) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showOnlyTodos = getArguments().getBoolean("ShowOnlyTodos");
        }
        // Created in onCreate so it exists before onViewCreated calls requestAscents.
        presenter = new AscentsPresenterImpl(this);
    }
}
