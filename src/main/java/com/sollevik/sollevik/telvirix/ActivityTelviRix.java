/*
 * Lists the crags stored for offline use and opens a crag's page when one is tapped. The adapter
 * is built first with an empty list and the distance origin, and the presenter fills it later
 * through showCrags. Loading happens in onResume, after the receiver is registered, so the list is
 * read again each time the screen comes back. The receiver is unregistered in onPause, so it only
 * listens while the screen is visible.
 */
package com.sollevik.sollevik.telvirix;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.cragdetails.ActivityCrag;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.utilities.DrawerActivity;

import app.crag.CragAdapter;
import app.telvirix.TelviRixPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The crags stored for offline use. Extras "lat" and "lng": the device position, for the
 * distances.
 */
public class ActivityTelviRix extends DrawerActivity {

    public TelviRixPresenter presenter;
    public CragAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telvirix);
        setTitle(getString(R.string.offline_topos));

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list; showCrags replaces the data once the presenter has loaded it,
        // and openCrag is the tap callback.
        adapter = new CragAdapter(new ArrayList<>(), null, this::openCrag, null, true);
        // A missing extra falls back to 0.0, so without a position the distances are measured from
        // 0,0.
        adapter.setLocation(new LatLng(getIntent().getDoubleExtra("lat", 0d),
                getIntent().getDoubleExtra("lng", 0d)));
        recyclerView.setAdapter(adapter);

        presenter = new TelviRixPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.registerReceiver();
        // Registering before loading means a download that finishes during the load still triggers
        // a reload.
        presenter.loadCrags();
    }

    @Override
    public void onPause() {
        presenter.unregisterReceiver();
        super.onPause();
    }

    public void showCrags(List<Crag> crags) {
        adapter.setData(crags, null);
    }

    /**
     * A download finished; the list is read again so the crag shows as stored.
     */
    public void onCragDownloaded(int cragId) {
        // The cragId is not used; the whole list is read again.
        presenter.loadCrags();
    }

    public final void openCrag(int cragId, String name) {
        Intent intent = new Intent(this, ActivityCrag.class);
        intent.putExtra("cragId", cragId);
        intent.putExtra("cragName", name);
        startActivity(intent);
    }
}
