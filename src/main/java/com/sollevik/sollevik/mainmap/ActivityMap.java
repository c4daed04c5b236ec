/*
 * Runs the main map screen: a Google map showing two clustered layers, crags and other map
 * markers, with a detail panel for the tapped item, a list view of what is on screen, a search
 * screen and a crosshair mode for placing or moving a crag. MapDataManager loads data and hands it
 * back through onCragsLoaded and onMarkersLoaded, which replace the items in the two
 * ClusterManagers and recluster them. The cluster managers and the shared MarkerManager are only
 * created in onMapReady, so cluster updates need the map to be ready first; crags that arrive
 * earlier are kept in the crags field and clustered there. Screen state lives in flags such as
 * isMapView, searchActive and crosshairShown, which onBackPressed reads in a fixed priority order
 * to decide what a back press closes.
 */
package com.sollevik.sollevik.mainmap;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.cragdetails.ActivityCrag;
import com.sollevik.sollevik.filter.ActivityFilter;
import com.sollevik.sollevik.legalagreement.ActivityLegalAgreement;
import com.sollevik.sollevik.login.ActivityLogin;
import com.sollevik.sollevik.marker.ActivityMarker;
import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.models.MapMarker;
import com.sollevik.sollevik.topomaker.addcrag.ActivityAddCrag;
import com.sollevik.sollevik.utilities.DrawerActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.VisibleNonHierarchicalDistanceBasedAlgorithm;

import app.crag.CragClusterRenderer;
import app.crag.CragMarkerHolder;
import app.crag.CragViewHolder;
import app.crag.LocationProvider;
import app.crag.MapMarkerClusterRenderer;
import app.crag.SearchFragment;
import app.api.service.ClimberAuthManager;
import app.database.AppDatabase;
import app.grade.AppPreferences;
import app.grade.LocationState;
import app.grade.MapHelpers;
import app.mapui.CragListFragment;
import app.mapui.MapDataManager;
import app.mapui.MapRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Initial Logic/Interface for the main map
 */
public class ActivityMap extends DrawerActivity
        implements OnMapReadyCallback,
        SearchFragment.SearchCallback {

    /**
     * Null until onMapReady runs; zoomInOn and toggleCragList check for null, and onNewIntent
     * falls back to a default zoom while it is null.
     */
    public GoogleMap googleMap;
    /**
     * Created once, when the options menu is first built, and reused on later menu builds.
     */
    public SearchFragment searchFragment;
    /**
     * Non-null only while the list view is showing; toggleCragList creates it on entering the list
     * and clears it on leaving.
     */
    public CragListFragment listFragment;

    /**
     * Holds the inflated detail panel for the tapped crag or marker; hidden states use INVISIBLE,
     * which showCragPanel checks before fading the panel in.
     */
    public FrameLayout detailFrame;
    public ImageView myLocationButton;
    public TextView changeViewButton;
    public SearchView searchView;
    public ImageView filterIcon;
    public TextView filterCountText;
    public LinearLayout bottomButtons;
    public LinearLayout filterMessage;
    public Group crosshairGroup;
    public ConstraintLayout addCragToolbar;
    public TextView toolbarTitle;
    public ImageView backButton;
    public TextView saveButton;

    public LocationProvider locationTracker;

    /**
     * Created in onCreate after the views exist; the loaded-data callbacks onCragsLoaded and
     * onMarkersLoaded feed its results back into this activity.
     */
    public MapDataManager dataManager;

    /**
     * Shared by both cluster managers and set as the map's marker click listener, so one listener
     * hands each marker click to whichever manager owns that marker.
     */
    public MarkerManager markerManager;
    public ClusterManager<Crag> cragClusterManager;
    public ClusterManager<MapMarker> markerClusterManager;
    /**
     * Crags shown on the map; set to an empty list in onCreate and after a filter result, replaced
     * by onCragsLoaded in map view, and appended to when a crag is added.
     */
    public List<Crag> crags;
    public List<MapMarker> mapMarkers;
    public CragViewHolder cragDetailPanel;
    /**
     * Marker currently drawn with the highlighted icon; its tag holds the short name so the label
     * can be redrawn when it is deselected.
     */
    public Marker selectedMarker;
    /**
     * Normal, unhighlighted icon of selectedMarker, kept so the marker can be redrawn as it was
     * before the tap.
     */
    public int selectedIconResource;

    public boolean isMapView = true;
    public boolean searchActive = false;
    /**
     * Set once the camera has been placed, by an intent target in onMapReady or by the first
     * location fix, so later fixes do not move the camera again.
     */
    public boolean initialCameraSet = false;
    public boolean mapReady = false;

    /**
     * Target coordinates of 0 are read as no target: the checks require both values to be
     * non-zero.
     */
    public double targetLatitude;
    public double targetLongitude;
    public float zoomLevel = 12;
    /**
     * Filled from a deep link URL; indexes 0 and 1 hold latitude and longitude, and index 2 holds
     * a zoom with one trailing character that is stripped before parsing.
     */
    public String [] deepLinkParts;
    /**
     * Set when the add-crag screen is opened from saveCrag; onResume re-applies the filters once
     * and clears it.
     */
    public boolean awaitingAddCrag;
    /**
     * True when the map was opened from the crag form to pick a spot; a back press then returns to
     * that form instead of closing.
     */
    public boolean fromCragForm = false;
    /**
     * True when the activity was started with a target to move an existing crag; saveCrag then
     * returns the position as a result instead of opening the add form.
     */
    public boolean editingCrag = false;
    public boolean crosshairShown = false;

    /**
     * Non-null only in list view, and each list holds at most 50 items collected from the visible
     * map area.
     */
    public List<Crag> visibleCrags;
    public List<MapMarker> visibleMarkers;

    /**
     * Create the view and start location updates
     *
     * @param savedInstanceState previous instance if exists
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);
        fa.logEvent("show_main_map", null);
        setContentView(R.layout.activity_map);
        initViews();
        // Built after initViews because the activity methods it calls back into use the views; it
        // must exist before the deep link URL can be parsed below.
        dataManager = new MapDataManager(this);

        final Intent intent = getIntent();
        // Both coordinates default to 0, which the edit check below and onMapReady treat as no
        // target.
        targetLatitude = intent.getDoubleExtra("lat", 0d);
        targetLongitude = intent.getDoubleExtra("lng", 0d);
        zoomLevel = intent.getFloatExtra("zoom", 12);

        // When true, a passed target only positions the camera and does not start crag editing.
        final boolean showCragArea = intent.getBooleanExtra("showCragArea", false);

        // A deep link needs both an action and a data string; the parsed parts are only used by
        // the first location fix in startLocationUpdates.
        if (intent.getAction() != null && intent.getDataString() != null) {
            deepLinkParts = dataManager.parseUrlFilters(intent.getDataString());
        }

        // Starts empty so onMapReady can test its size before any data has loaded.
        crags = new ArrayList<>();

        // The map loads asynchronously; onMapReady runs once it is ready, which may be after the
        // first location fix.
        addMapFragment();
        startLocationUpdates();

        final int completed = getIntent().getIntExtra("completed", 0);

        // Any value other than 1, including the default 0, sends the climber through the
        // onboarding and legal checks.
        if (completed != 1) {
            requireOnboarding();
        }

        // Edit mode needs both coordinates non-zero: lat 60.1 with lng 0 would not count, and
        // showCragArea also turns it off.
        if (targetLatitude != 0d && targetLongitude != 0d && !showCragArea) {
            toolbarTitle.setText(getString(R.string.edit_crag));
            editingCrag = true;
            toggleCrosshair();
            // Lock the drawer closed while editing a crag
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        setupPushNotifications();
    }

    /**
     * Initializes the views
     */
    public final void initViews() {
        detailFrame = findViewById(R.id.detailFrame);
        myLocationButton = findViewById(R.id.iconMyLocation);
        changeViewButton = findViewById(R.id.map_button_changeView);
        final ConstraintLayout filterButton = findViewById(R.id.map_filter);
        filterIcon = findViewById(R.id.map_imageView_filterIcon);
        filterCountText = findViewById(R.id.map_textView_filterCount);
        bottomButtons = findViewById(R.id.map_linearLayout_bottomButtons);
        filterMessage = findViewById(R.id.map_linearLayout_filter_message);
        // Switches between the map and the list of what is currently on screen.
        changeViewButton.setOnClickListener(v -> toggleCragList());
        filterButton.setOnClickListener(v -> {
            // The first use of the filter button also dismisses the one-time filter hint and
            // records that it was shown.
            if (filterMessage.getVisibility() == View.VISIBLE) {
                filterMessage.setVisibility(View.GONE);
                AppPreferences.setFilterMessageShown(true);
            }
            final Intent filterIntent = new Intent(ActivityMap.this, ActivityFilter.class);
            // Request code 83 is handled in onActivityResult, where the crag list is reset so it
            // reloads with the new filters.
            startActivityForResult(filterIntent, 83);
        });
        myLocationButton.setOnClickListener(v -> centerOnMyLocation());

        crosshairGroup = findViewById(R.id.crosshair);
        addCragToolbar = findViewById(R.id.add_crag_toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(v -> onBackPressed());
        // Moves the add-crag toolbar 80 dp up out of view; because the crosshair flag is also
        // true, the toolbar is made visible once that animation ends, so it waits above the
        // screen.
        animateToolbar(true, true);
        saveButton = findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(v -> saveCrag());
    }

    /**
     * Require onboarding be completed
     */
    public final void requireOnboarding() {
        final Climber climber = AppDatabase.climbers.getClimber();
        // A climber who has not finished onboarding is sent to login with a cleared task, and this
        // activity finishes; otherwise missing terms or privacy acceptance opens the legal
        // agreement on top of the map.
        if (!climber.isOnboarding2021()) {
            final Intent intent = new Intent(ActivityMap.this, ActivityLogin.class);
            intent.putExtra("onboarding", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityMap.this.startActivity(intent);
            ActivityMap.this.finish();
        } else if (!climber.isTermsAccepted() || !climber.isPrivacyAccepted()) {
            startActivity(new Intent(this, ActivityLegalAgreement.class));
        }
    }

    /**
     * Moves the map to coordinates passed in a new intent
     * @param intent created intent
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        targetLatitude = intent.getDoubleExtra("lat", 0d);
        targetLongitude = intent.getDoubleExtra("lng", 0d);
        // With no zoom extra the current camera zoom is kept, or 12 when the map is not ready yet.
        zoomLevel = intent.getFloatExtra("zoom",
                googleMap != null ? googleMap.getCameraPosition().zoom : 12f);

        // Only a non-zero target moves anything; arriving from the crag form also turns the
        // crosshair on unless it is already shown.
        if (targetLatitude != 0d && targetLongitude != 0d) {
            fromCragForm = intent.getBooleanExtra("fromCragForm", false);
            if (fromCragForm && !crosshairShown) {
                toggleCrosshair();
            }
            // Without a map yet the camera is not moved here; the stored target is applied later
            // in onMapReady.
            if (googleMap != null) {
                final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(targetLatitude,
                        targetLongitude), zoomLevel);
                googleMap.moveCamera(cu);
            }
        }
    }

    /**
     * Called when the map is ready
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        googleMap = map;
        mapReady = true;
        myLocationButton.setVisibility(View.VISIBLE);
        final Location location = locationTracker.getLastLocation();

        // A passed target wins over the device location and marks the camera as set, so the first
        // location fix in startLocationUpdates does not move it again.
        if (targetLatitude != 0f && targetLongitude != 0f) {
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(targetLatitude, targetLongitude), zoomLevel));
            initialCameraSet = true;
        } else if (location != null){
            map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(
                            location.getLatitude(), location.getLongitude()), 12f));
        }

        // The my-location dot gets its positions from the same tracker that updates LocationState.
        googleMap.setLocationSource(locationTracker);

        // Must exist before initClusterManagers, because both cluster managers are built on this
        // MarkerManager.
        markerManager = new MarkerManager(googleMap);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnMarkerClickListener(markerManager);

        initClusterManagers();

        // Both managers cluster only the visible area, so they are given the new camera position
        // each time the camera stops.
        googleMap.setOnCameraIdleListener(() -> {
            final CameraPosition position = googleMap.getCameraPosition();
            cragClusterManager.onCameraChange(position);
            markerClusterManager.onCameraChange(position);
        });

        // A tap on empty map fades out the detail panel and redraws the selected marker with its
        // normal icon; if the redraw fails it is logged and the selection is still cleared.
        googleMap.setOnMapClickListener(position -> {
            if (detailFrame.getVisibility() == View.VISIBLE) {
                detailFrame.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .setListener(createHideDetailListener());
            }
            if (selectedMarker != null) {
                try {
                    String title = "";
                    if (selectedMarker.getTag() != null &&
                            selectedMarker.getTag() instanceof String) {
                        title = (String) selectedMarker.getTag();
                    }

                    selectedMarker.setIcon(
                            BitmapDescriptorFactory.fromBitmap(
                                    createMarkerBitmap(selectedIconResource, title, ActivityMap.this)));
                } catch (final Exception e) {
                    Timber.i("Active marker out of view");
                }

                selectedMarker = null;
            }
        });

        // Crags loaded before the map was ready were only stored by onCragsLoaded; they are
        // clustered here.
        if (crags.size() > 0) {
            updateCragClusters();
        }

        // Enable the my-location layer when location permission is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Instantiate the map fragment and pass handle the events
     */
    public final void addMapFragment() {
        final MapFragment mapFragment = MapFragment.newInstance();
        // Registers this activity as the callback, so onMapReady runs when the map is available.
        mapFragment.getMapAsync(this);
        // Adding Map to layout
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The same content frame is later replaced by the list and search fragments, which are
        // popped from the back stack to bring the map back.
        transaction.add(R.id.content_frame, mapFragment);
        transaction.commit();
    }

    /**
     * Instantiate and start the location listener
     */
    public final void startLocationUpdates() {
        locationTracker = new LocationProvider(this, 60 * 1000);
        locationTracker.setLocationListener(loc -> {
            // Every fix updates the shared LocationState, which toggleCragList also sets before
            // building the list.
            LocationState.latitude = loc.getLatitude();
            LocationState.longitude = loc.getLongitude();
            // Only the first fix can move the camera, and only if no intent target already set it.
            if (!initialCameraSet) {
                initialCameraSet = true;
                final LatLng l = new LatLng(loc.getLatitude(), loc.getLongitude());
                CameraUpdate cu = null;
                // A deep link part such as "14z" parses as zoom 14 after its last character is
                // removed; malformed parts make the parse calls throw NumberFormatException inside
                // this listener.
                if (deepLinkParts != null) {
                    final LatLng linkLoc = new LatLng(
                            Double.parseDouble(deepLinkParts[0]),
                            Double.parseDouble(deepLinkParts[1]));
                    cu = CameraUpdateFactory.newLatLngZoom(linkLoc,
                            Float.parseFloat(
                                    deepLinkParts[2].substring(0,deepLinkParts[2].length() - 1)));
                }
                if (cu == null) {
                    cu = CameraUpdateFactory.newLatLngZoom(l, 12);
                }
                // initialCameraSet is already true at this point, so if the map is not ready the
                // first fix does not move the camera and later fixes do not try again.
                if (googleMap != null) {
                    googleMap.animateCamera(cu, new MapRefreshListener(ActivityMap.this));
                }
            }
        });
    }

    /**
     * Called for results of called activities
     *
     * @param requestCode the sent code
     * @param resultCode the returned result code
     * @param data any returned data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 83) {
                // onActivityResult runs before onResume, where refreshAll reloads this empty list
                // in map view; in list view the current visible items are filtered again instead.
                crags = new ArrayList<>();
                if (!isMapView) {
                    listFragment.setData(dataManager.filterCragsByType(visibleCrags),
                            dataManager.filterMarkers(visibleMarkers));
                }
            } else if (requestCode == 1) {
                // Result of the add-crag form (request 1): the new crag is built from the returned
                // extras and added both to the list and to the cluster manager.
                final Crag c = new Crag();
                c.setId(data.getIntExtra("id", 0));
                c.setName(data.getStringExtra("name"));
                c.setCoordinates(
                        data.getDoubleExtra("lat", 0),
                        data.getDoubleExtra("lng", 0));
                crags.add(c);
                cragClusterManager.addItem(c);
            } else if (requestCode == 2) {
                final int deleteCragId = data.getIntExtra("deleteCragId", 0);
                final int editCragId = data.getIntExtra("editCragId", 0);
                // Result of the crag screen (request 2): an id of 0 means nothing changed, so
                // filters are only re-applied after a delete or an edit.
                if (deleteCragId > 0 || editCragId > 0) {
                    dataManager.applyFilters(false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when they click the back button
     */
    @Override
    public void onBackPressed() {
        // Back closes, in order, the drawer, the search, the list view, the detail panel, then
        // returns to the crag form, ends editing, hides the crosshair, and only then leaves the
        // activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (searchActive) {
            // Closing the search resets the same state that showOnMap resets when a search result
            // is picked.
            searchView.setQuery("", false);
            searchView.setIconified(true);
            getFragmentManager().popBackStack();
            myLocationButton.setVisibility(View.VISIBLE);
            searchActive = false;
            bottomButtons.setVisibility(View.VISIBLE);
        } else if (!isMapView) {
            toggleCragList();
        } else if (detailFrame.getVisibility() == View.VISIBLE) {
            detailFrame.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(createHideDetailListener());
            if (selectedMarker != null) {
                try {
                    String title = "";
                    if (selectedMarker.getTag() != null &&
                            selectedMarker.getTag() instanceof String) {
                        title = (String) selectedMarker.getTag();
                    }

                    selectedMarker.setIcon(
                            BitmapDescriptorFactory.fromBitmap(
                                    createMarkerBitmap(selectedIconResource, title, ActivityMap.this)));
                } catch (final Exception e) {
                    Timber.i("Active marker out of view");
                }

                selectedMarker = null;
            }
        } else if (fromCragForm) {
            // Brings the existing add-crag form to the front with the target coordinates instead
            // of opening a new one.
            startActivity(
                    new Intent(this, ActivityAddCrag.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            .putExtra("lat", targetLatitude)
                            .putExtra("lng", targetLongitude));
        } else if (editingCrag) {
            // Ends edit mode without setting a result; only saveCrag returns the new position.
            finish();
        } else if(crosshairShown) {
            toggleCrosshair();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called to create the options menu
     *
     * @param menu the options menu
     * @return success if create the menu
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_map, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            searchFragment.setMap(createSearchListener());
        }
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Integer.MAX_VALUE removes the width limit so the expanded search field can fill the
        // action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchFragment.bindSearchView(searchView);
        setupSearchCloseButton();

        try {
            // The close button is read from the SearchView field by reflection so it can be tinted
            // white; if the field is missing the error is logged and the menu is still shown.
            final Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            final ImageView closeBtn = (ImageView) searchField.get(searchView);
            final Drawable d = closeBtn.getDrawable();
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            closeBtn.setImageDrawable(d);
        } catch (final Exception e) {
            Timber.e(e, "onCreateOptionsMenu");
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(searchFragment != null) {
            // Stops any search still running in the fragment when the activity goes away.
            searchFragment.cancelSearch();
        }
    }

    /**
     * Called when the user presses one of the buttons in the options menu
     *
     * @param item the item they pressed
     * @return success if handle the button
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Re-tints the close button white each time the search item is pressed and
                // consumes the click.
                final ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
                final Drawable d = closeBtn.getDrawable();
                d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                closeBtn.setImageDrawable(d);
                closeBtn.setSelected(true);
                return true;
            case R.id.action_add:
                // The add item turns the crosshair on or off and then falls through to the
                // superclass handler.
                toggleCrosshair();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the view resumes from background
     */
    @Override
    public void onResume() {
        // Guests are finished at once; super.onResume is still called first, as Activity requires.
        if(dataManager.isGuest()) {
            super.onResume();
            finish();
        } else {
            // Restarts the location updates that onPause stopped.
            locationTracker.reconnect();

            if (detailFrame != null) {
                // Any open detail panel is cleared and hidden on return to the screen.
                detailFrame.removeAllViewsInLayout();
                detailFrame.setVisibility(View.INVISIBLE);
            }

            if (isMapView) {
                // In map view the crags are reloaded, which picks up filter changes and the list
                // emptied by a filter result.
                dataManager.refreshAll(crags);
            }

            updateFilterCount();

            // After returning from the add-crag flow the filters are re-applied once so the new
            // crag can appear.
            if (awaitingAddCrag) {
                dataManager.applyFilters(false);
                awaitingAddCrag = false;
            }

            super.onResume();
        }
    }

    /**
     * Called when the view goes into the background
     */
    @Override
    public void onPause() {
        super.onPause();
        locationTracker.stopUpdates();
    }

    /**
     * Called to halt map updates
     */
    @Override
    public void onStop() {
        super.onStop();
        // Releases the data manager, leaves crosshair mode and forgets the crag form, so a later
        // back press no longer returns to it.
        dataManager.release();
        if (crosshairShown) {
            toggleCrosshair();
        }
        fromCragForm = false;
    }

    /**
     * Called when permissions result comes back (location)
     * @param requestCode the result code
     * @param permissions the requested permissions
     * @param grantResults the granted results
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(final int requestCode,final String [] permissions,
                                           final int[] grantResults) {
        // Request code 3 comes from centerOnMyLocation; only the first result, the fine location
        // permission, is checked before starting tracking, turning on the location layer and
        // centering.
        if (requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               startLocationUpdates();
               googleMap.setMyLocationEnabled(true);
               centerOnMyLocation();
            }
        }
    }

    /**
     * Called to move the map to the user location
     */
    public final void centerOnMyLocation() {

        // Request for location permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Both fine and coarse location must be granted; otherwise they are requested with
            // code 3 and centering resumes in onRequestPermissionsResult.
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            3);
        } else {
            // With no tracker or no known fix the call returns quietly without moving the camera.
            if (locationTracker == null) {
                return;
            }

            final Location location = locationTracker.getLastLocation();

            if (location == null) {
                return;
            }

            final CameraUpdate cu =
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            12f);
            googleMap.animateCamera(cu);
        }
    }

    /**
     * Called to move the map to show a crag
     *
     * @param zoom the zoom level
     * @param latitude the center latitude
     * @param longitude the center longitude
     */
    public final void zoomInOn(final int zoom, final double latitude, final double longitude) {
        if (googleMap == null) {
            Timber.i("zoomInOn, map is null");
            return;
        }
        // In list view the map is shown, moved, and then the list is rebuilt by the second toggle
        // from the map's visible bounds after the move.
        final boolean wasMapView = isMapView;
        if (!isMapView) {
            toggleCragList();
        }
        final LatLng l = new LatLng(latitude, longitude);
        final CameraUpdate cu =
                CameraUpdateFactory.newLatLng(l);
        final CameraUpdate zoomCu = CameraUpdateFactory.zoomTo(zoom);
        // Centers first, then applies the zoom as a separate camera update.
        googleMap.moveCamera(cu);
        googleMap.moveCamera(zoomCu);
        if (!wasMapView) {
            toggleCragList();
        }
    }

    /**
     * Function to get current latlng position
     *
     * @return the device coordinates, or the map center if unknown
     */
    public final LatLng getCurrentLatLng() {
        // Falls back to the map center when there is no fix, which requires the map to be ready.
        final Location l = locationTracker.getLastLocation();
        return l != null ? new LatLng(l.getLatitude(), l.getLongitude()) :
                googleMap.getCameraPosition().target;
    }

    /**
     * Set up the close button of the search field
     */
    public final void setupSearchCloseButton() {
        final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(view -> {
            // The first tap clears typed text; a tap on an empty field closes the search and pops
            // the search fragment. searchActive is set false in both cases.
            final boolean emptyQuery = (searchView.getQuery().length() == 0);
            searchActive = false;
            if (emptyQuery) {
                myLocationButton.setVisibility(View.VISIBLE);
                bottomButtons.setVisibility(View.VISIBLE);
                getFragmentManager().popBackStack();
                searchView.setIconified(true);
            } else {
                searchView.setQuery("", false);
            }
        });
    }

    /**
     * Open a marker activity
     * @param markerId marker id
     * @param markerName the name of the marker
     */
    public final void openMarkerActivity(final int markerId, final String markerName) {
        final Intent markerActivity = new Intent(ActivityMap.this, ActivityMarker.class)
                .putExtra("id", markerId)
                .putExtra("name", markerName);

        startActivity(markerActivity);
    }

    /**
     * Refresh all of the visible markers
     * @param mapMarkers list of all of the markers
     */
    public void onMarkersLoaded(final List<MapMarker> mapMarkers) {
        // Stored so toggleCragList can pick the markers inside the visible area.
        this.mapMarkers = mapMarkers;
        updateMarkerClusters(mapMarkers);
    }

    /**
     * Refresh all of the visible crags
     * @param crags list of all of the crags
     */
    public void onCragsLoaded(final List<Crag> crags) {
        // In list view the loaded crags fill the list and become visibleCrags without touching the
        // map; in map view they replace crags and are clustered once the map is ready.
        if (!isMapView) {
            visibleCrags = crags;
            listFragment.setData(crags, null);
        } else {
            this.crags = crags;
            if (mapReady) {
                updateCragClusters();
            }
        }
    }

    /**
     * Show the loaded details of the selected crag
     * @param crag crag clicked on
     */
    public void showCragDetail(final Crag crag) {
        // Needs cragDetailPanel, which is only created when a crag item on the map is tapped.
        cragDetailPanel.bindDetails(crag);
    }

    /**
     * Update the map markers
     * @param mapMarkers list of aggregated markers
     */
    public final void updateMarkerClusters(final List<MapMarker> mapMarkers) {
        // Replaces every item rather than merging, then reclusters.
        markerClusterManager.clearItems();
        markerClusterManager.addItems(mapMarkers);
        markerClusterManager.cluster();
    }

    /**
     * Update the crag clusters
     */
    public final void updateCragClusters() {
        // Clusters whatever the crags field holds at this moment.
        cragClusterManager.clearItems();
        cragClusterManager.addItems(crags);
        cragClusterManager.cluster();
    }

    /**
     * Called to toggle the map and list view
     */
    public final void toggleCragList() {
        // Leaving either view clears and hides the detail panel.
        detailFrame.removeAllViewsInLayout();
        detailFrame.setVisibility(View.INVISIBLE);
        // The button shows the view it will switch to next: in map view it is set to the map label
        // and icon, since after this toggle it leads back to the map.
        changeViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                isMapView? R.drawable.ic_marker : R.drawable.ic_merge, 0);
        changeViewButton.setText(isMapView? R.string.map : R.string.list);
        myLocationButton.setVisibility(!isMapView ? View.VISIBLE : View.INVISIBLE);
        if (!isMapView) {
            // Leaving the list pops its fragment to restore the map, drops the visible lists and
            // reloads the crags.
            getFragmentManager().popBackStack();
            listFragment = null;
            isMapView = true;
            visibleCrags = null;
            visibleMarkers = null;
            toolbar.setTitle(R.string.title_activity_activity_map);
            dataManager.refreshAll(crags);
        } else if (googleMap != null) {
            isMapView = false;
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            final LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            final List<Crag> mapViewCrags = new ArrayList<>();
            listFragment = new CragListFragment();
            listFragment.setListener(new CragListFragment.CragListListener() {

                @Override
                public void onCragSelected(final int cragId, final String name) {
                    openCragActivity(cragId, name);
                }

                @Override
                public void onCragAction(final int markerId, final String name) {
                    openMarkerActivity(markerId, name);
                }
            });
            // The list measures distances from the device location, or from the map center when
            // there is no fix.
            final Location location = locationTracker.getLastLocation();
            if (location != null) {
                LocationState.latitude = location.getLatitude();
                LocationState.longitude = location.getLongitude();
            } else {
                LocationState.latitude = googleMap.getCameraPosition().target.latitude;
                LocationState.longitude = googleMap.getCameraPosition().target.longitude;
            }
            listFragment.setUserLocation(new LatLng(LocationState.latitude, LocationState.longitude));
            transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                    R.animator.card_flip_left_in, R.animator.card_flip_left_out);
            transaction.replace(R.id.content_frame, listFragment);
            // Add to the back stack so the map can be restored
            transaction.addToBackStack(null);
            transaction.commit();
            visibleCrags = new ArrayList<>();
            visibleMarkers = new ArrayList<>();

            // Collect at most 50 crags and 50 markers inside the visible map area
            if (crags != null) {
                for (final Crag c : crags) {
                    // Crags with syncRequired 2 are left out; the map detail panel shows those as
                    // deleted instead.
                    if (bounds.contains(c.getPosition()) && c.syncRequired != 2) {
                        visibleCrags.add(c);
                        mapViewCrags.add(c);
                    }
                    // The size is checked after each crag, so the loop stops right after the 50th
                    // match.
                    if (visibleCrags.size() == 50) {
                        break;
                    }
                }
            }

            if (mapMarkers != null) {
                for (final MapMarker m : mapMarkers) {
                    if (bounds.contains(m.getPosition())) {
                        visibleMarkers.add(m);
                    }
                    if (visibleMarkers.size() == 50) {
                        break;
                    }
                }
            }

            listFragment.setData(visibleCrags, visibleMarkers);
            if (!mapViewCrags.isEmpty()) {
                // Only asks the data manager for list details when at least one crag is on screen.
                dataManager.showCragList(mapViewCrags);
            }
        } else {
            Timber.i("ToggleCragList() MAP WAS NULL");
        }
    }

    /**
     * Set the search listener
     * @return the SearchFragment.MapController with the listener
     */
    public final SearchFragment.MapController createSearchListener() {
        return new SearchFragment.MapController() {
            @Override
            public void showOnMap(final int zoom, final double latitude, final double longitude) {
                // Picking a search result closes the search, pops its fragment and then moves to
                // the result.
                searchView.setQuery("", false);
                searchView.setIconified(true);
                getFragmentManager().popBackStack();
                myLocationButton.setVisibility(View.VISIBLE);
                searchActive = false;
                zoomInOn(zoom, latitude, longitude);
                bottomButtons.setVisibility(View.VISIBLE);
            }

            @Override
            public void clearMap() {
                // Starting a search hides the panel and buttons and swaps the search fragment into
                // the content frame under the back stack name "search".
                detailFrame.removeAllViewsInLayout();
                detailFrame.setVisibility(View.INVISIBLE);
                myLocationButton.setVisibility(View.GONE);
                final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, searchFragment);
                transaction.addToBackStack("search");
                transaction.commit();
                searchActive = true;
                bottomButtons.setVisibility(View.INVISIBLE);
            }
        };
    }

    /**
     * Opens the activity for the given crag.
     *
     * @param cragId crag navigate to
     * @param name   crag name
     */
    public final void openCragActivity(final int cragId, final String name) {
        // A crag id of -1 means no crag, so nothing opens; otherwise the crag screen opens with
        // request code 2.
        if (cragId == -1) return; // do nothing if there is not crag selected
        final Intent cragDetails = new Intent(ActivityMap.this, ActivityCrag.class);
        cragDetails.putExtra("cragId", cragId);
        cragDetails.putExtra("cragName", name);

        startActivityForResult(cragDetails, 2);
    }

    /**
     * Listener for the detail panel fade-out animation
     *
     * @return a listener that clears and hides the detail panel when the animation ends.
     */
    public final AnimatorListenerAdapter createHideDetailListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // The panel is only emptied after the fade ends, so its content stays visible
                // while fading.
                detailFrame.removeAllViewsInLayout();
                detailFrame.setVisibility(View.INVISIBLE);
            }
        };
    }

    /**
     * Show the crag panel
     */
    public final void showCragPanel() {
        detailFrame.removeAllViewsInLayout();

        // The fade-in only runs when the panel was hidden; an already visible panel just gets its
        // new content without flashing.
        if (detailFrame.getVisibility() == View.INVISIBLE) {
            detailFrame.setAlpha(0f);

            detailFrame.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null);
        }

        detailFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Initialize cluster listeners
     */
    public final void initClusterManagers() {
        // Each manager is created once, so a second onMapReady keeps the existing managers and
        // their items.
        if (cragClusterManager == null) {
            cragClusterManager = new ClusterManager<>(this, googleMap,
                    markerManager);
            cragClusterManager.setClusterOnlyVisibleArea(true);
            cragClusterManager.setAlgorithm(
                    new VisibleNonHierarchicalDistanceBasedAlgorithm<>());
            final CragClusterRenderer renderer =
                    new CragClusterRenderer(this, googleMap, cragClusterManager);
            cragClusterManager.setRenderer(renderer);
            // Tapping a cluster zooms in on it and consumes the click.
            cragClusterManager.setOnClusterClickListener(
                    cluster -> {
                        zoomToCluster(cluster);
                        return true;
                    });
            cragClusterManager.setOnClusterItemClickListener(crag -> {

                // The previously selected marker is redrawn with its normal icon before the new
                // one is highlighted.
                hideSelectedMarker();

                selectedIconResource = crag.getIconResource(false);

                selectedMarker = renderer.getMarker(crag);

                // The icon drawn with true is the highlighted version; the short name is stored as
                // the tag so the same label can be redrawn on deselect.
                selectedMarker.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                                createMarkerBitmap(crag.getIconResource(true),
                                        crag.getShortName(), ActivityMap.this)));
                selectedMarker.setTag(crag.getShortName());

                showCragPanel();

                // With attachToRoot true, inflate returns detailFrame itself, so making it
                // clickable lets the panel take taps meant for it instead of passing them to the
                // map.
                final View detailPanel = getLayoutInflater().inflate(R.layout.fragment_cragdetail, detailFrame, true);
                detailPanel.setClickable(true);
                cragDetailPanel =
                        new CragViewHolder(detailPanel, getResources().getDisplayMetrics().density
                                + 0.5f);
                cragDetailPanel.location = getCurrentLatLng();

                cragDetailPanel.bind(crag, ActivityMap.this::openCragActivity);

                // Crags with syncRequired 2 skip the detail load and show as deleted.
                if (crag.syncRequired != 2) {
                    dataManager.showSingleCrag(crag);
                } else {
                    cragDetailPanel.showDeleted();
                }

                // Returning false leaves the click unconsumed, so the map's default marker
                // handling still runs after this.
                return false;
            });
        }
        if (markerClusterManager == null) {
            markerClusterManager =
                new ClusterManager<>(this, googleMap, markerManager);
            markerClusterManager.setClusterOnlyVisibleArea(true);
            markerClusterManager.setAlgorithm(
                    new VisibleNonHierarchicalDistanceBasedAlgorithm<>());
            final MapMarkerClusterRenderer renderer =
                    new MapMarkerClusterRenderer(this, googleMap,
                            markerClusterManager);
            markerClusterManager.setRenderer(renderer);
            markerClusterManager.setOnClusterClickListener(
                    cluster -> {
                        zoomToCluster(cluster);
                        return true;
                    });
            // Same selection flow as for crags, but it inflates the marker layout and binds a
            // CragMarkerHolder with the current location and a callback that opens the marker
            // screen.
            markerClusterManager.setOnClusterItemClickListener(mapMarker -> {
                hideSelectedMarker();
                selectedIconResource = mapMarker.getMapMarkerIconResource(false);
                selectedMarker = renderer.getMarker(mapMarker);
                selectedMarker.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                                createMarkerBitmap(mapMarker.getMapMarkerIconResource(true),
                                        mapMarker.getShortName(), ActivityMap.this)));
                selectedMarker.setTag(mapMarker.getShortName());

                showCragPanel();

                final View detailPanel =
                        getLayoutInflater().inflate(R.layout.fragment_commercial_marker, detailFrame, true);
                detailPanel.setClickable(true);
                final CragMarkerHolder cragMarkerDetailHolder =
                        new CragMarkerHolder(detailPanel,
                                getResources().getDisplayMetrics().density
                                + 0.5f);

                cragMarkerDetailHolder.bind(
                        mapMarker, getCurrentLatLng(),
                        ActivityMap.this::openMarkerActivity);

                return false;
            });
        }
    }

    /**
     * Hide selected marker
     */
    public final void hideSelectedMarker() {
        // Only a selected marker that isVisible() is redrawn with its saved icon.
        // Failures are logged and ignored.
        if (selectedMarker != null && selectedMarker.isVisible()) {
            try {
                // selectedMarker is not cleared here; both callers assign the new selection right
                // after.
                String title = "";
                if (selectedMarker.getTag() != null &&
                        selectedMarker.getTag() instanceof String) {
                    title = (String) selectedMarker.getTag();
                }

                selectedMarker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                            createMarkerBitmap(selectedIconResource, title, ActivityMap.this)));
            } catch (final Exception e) {
                Timber.i("Old marker off screen");
            }
        }
    }

    /**
     * Draws a marker icon with its title below it
     */
    public static Bitmap createMarkerBitmap(final int resource, final String title, final Context context) {
        // Width grows with the title but never goes below 5 characters: "Crag" gives 5 × 8.3 =
        // 41.5 dp, which is 83 px at density 2, and the height of 55 dp becomes 110 px.
        final int textLength = Math.max(title.length(), 5);
        final float width = textLength * 8.3f;
        final Bitmap b = Bitmap.createBitmap(
                dpToPx(width, context),
                dpToPx(55, context), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(b);
        final Paint paint = new Paint();
        final Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTextSize(dpToPx(12, context));
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        final VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(),resource, null);
        if (drawable != null) {
            // The icon is drawn at its own size, centered horizontally at the top; if the resource
            // cannot be loaded only the title is drawn.
            drawable.setBounds(
                    (canvas.getWidth() - drawable.getIntrinsicWidth()) / 2, 0,
                    (canvas.getWidth() - drawable.getIntrinsicWidth()) / 2 + drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        // The title is centered on half the width, with its baseline at 52 dp inside the 55 dp
        // bitmap.
        canvas.drawText(title,
                dpToPx(width * 0.5f, context), dpToPx(52, context), paint);
        return b;
    }

    public static int dpToPx(final float dp, final Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 12 dp at density 1.5 is 18.0,
        // plus 0.5, which gives 18.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Zoom to {@link com.google.maps.android.clustering.Cluster} upon tap
     * @param cluster the tapped cluster
     */
    public final void zoomToCluster(final Cluster cluster) {
        final float currentZoomLevel = googleMap.getCameraPosition().zoom;
        // Each tap zooms two levels closer, from 10 to 12 for example, and keeps the current tilt
        // and bearing.
        final float newZoom = currentZoomLevel + 2;
        final CameraUpdate zoomAction = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(cluster.getPosition(), newZoom,
                        googleMap.getCameraPosition().tilt, googleMap.getCameraPosition().bearing));
        googleMap.animateCamera(zoomAction, 250, null);
    }

    public final void slideBottomButtons(boolean up) {
        float yDistance = 0;
        if (up) {
            // True shifts the buttons 66 dp along positive y, which is 132.5 px at density 2 and
            // moves them down; false moves them back to 0.
            yDistance =
                    getResources().getDisplayMetrics().density * 66 + 0.5f;
        }
        ObjectAnimator animation = ObjectAnimator.ofFloat(bottomButtons, "translationY", yDistance);
        animation.setDuration(250);
        animation.start();
    }

    public final void animateToolbar(final boolean toolbarOut, final boolean crosshairOut) {
        float yDistance = 0;
        if (toolbarOut || crosshairOut) {
            // Either flag moves the toolbar 80 dp up (-159.5 px at density 2); with both false it
            // slides back to 0 and into view.
            yDistance = -80 * getResources().getDisplayMetrics().density + 0.5f;
        }
        final ObjectAnimator animation = ObjectAnimator.ofFloat(addCragToolbar, "translationY", yDistance);
        animation.setDuration(250);
        // The toolbar is made visible only after it has moved out of view, so it never shows at
        // its resting place before sliding.
        if (crosshairOut) {
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    addCragToolbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        animation.start();
    }

    public final void toggleCrosshair() {
        // On devices older than Lollipop the action bar is also hidden while the crosshair is
        // shown.
        boolean isPreLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        if(!crosshairShown) {
            crosshairShown = true;
            // Crosshair mode always works on the map, so the list is closed first.
            if (!isMapView) {
                toggleCragList();
            }
            crosshairGroup.setVisibility(View.VISIBLE);
            animateToolbar(false, false);
            slideBottomButtons(true);
            if (isPreLollipop) {
                toolbar.setVisibility(View.INVISIBLE);
            }
            // While placing a crag, any disabled filter is lifted through applyFilters(true) and
            // the badge is updated; hiding the crosshair does not apply the filters again.
            if (dataManager.hasAnyDisabledFilter()) {
                dataManager.applyFilters(true);
                updateFilterCount();
            }
        } else {
            crosshairShown = false;
            crosshairGroup.setVisibility(View.GONE);
            animateToolbar(true, false);
            slideBottomButtons(false);
            if (isPreLollipop) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void saveCrag() {
        if(editingCrag) {
            // In edit mode the camera center and the ids of nearby crags go back to the caller and
            // the activity closes.
            setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("lat", googleMap.getCameraPosition().target.latitude)
                    .putExtra("lng", googleMap.getCameraPosition().target.longitude)
                    .putExtra("cragIds",
                            MapHelpers.findNearbyCragIds(googleMap.getCameraPosition().target, crags))
            );
            finish();
        } else {
            // Otherwise the add form opens with request code 1 and the same data, and the flag
            // makes onResume re-apply filters on return.
            awaitingAddCrag = true;
            startActivityForResult(new Intent(ActivityMap.this, ActivityAddCrag.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            .putExtra("lat", googleMap.getCameraPosition().target.latitude)
                            .putExtra("lng", googleMap.getCameraPosition().target.longitude)
                            .putExtra("cragIds",
                                    MapHelpers.findNearbyCragIds(googleMap.getCameraPosition().target, crags)),
                    1);
        }
    }

    public final void setFilterIconSize(float size) {
        final ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) filterIcon.getLayoutParams();
        // The size is in dp and is converted to px for both sides, so 22 dp becomes 44 px at
        // density 2.
        params.height =  (int) (size * getResources().getDisplayMetrics().density + 0.5f);
        params.width =  (int) (size * getResources().getDisplayMetrics().density + 0.5f);
        filterIcon.setLayoutParams(params);
    }

    public final void updateFilterCount() {
        final boolean[] typeFilters = AppPreferences.getSwitches(this);
        int filterCount = 0;
        // Switches 0 to 3 only count when some but not all of them are on, and then each on switch
        // adds 1; switch 4 being off adds 1 more. For example [on, off, on, off, on] gives 2,
        // while all four on with switch 4 off gives 1.
        if(!typeFilters[0] || !typeFilters[1] || !typeFilters[2] || !typeFilters[3]) {
            if(typeFilters[0] || typeFilters[1] || typeFilters[2] || typeFilters[3]) {
                for(int i = 0; i < 4; i++) {
                    if(typeFilters[i]) {
                        filterCount ++;
                    }
                }
            }
        }
        if(!typeFilters[4]) {
            filterCount ++;
        }

        // Any count shows a larger gray badge with the number; zero shows a smaller white one with
        // no text.
        if(filterCount > 0) {
            filterIcon.setBackgroundResource(R.drawable.circle_gray);
            setFilterIconSize(22f);
            filterCountText.setText(Integer.toString(filterCount));
        } else {
            filterIcon.setBackgroundResource(R.drawable.circle_white);
            setFilterIconSize(18f);
            filterCountText.setText("");
        }
    }

    public final void showFilterMessage() {
        // The hint only fades in while it is pending and switch 4 of the filters is off.
        if(AppPreferences.isFilterMessagePending()
                && !AppPreferences.getSwitches(this)[4]) {
            filterMessage.setVisibility(View.VISIBLE);
            filterMessage.setAlpha(0f);
            filterMessage.animate().alpha(1f).setDuration(250);
        }
    }

    public final void setupPushNotifications() {
        final Climber climber = AppDatabase.climbers.getClimber();

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and newer, notifications need a channel; creating one with an id that
            // already exists does not add a second channel.
            final String channelId  = getString(R.string.default_notification_channel_id);
            final String channelName = getString(R.string.default_notification_channel_name);
            final NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Log any data passed with the launching intent
        if (getIntent().getExtras() != null) {
            for (final String key : getIntent().getExtras().keySet()) {
                final Object value = getIntent().getExtras().get(key);
                Timber.d("Key: " + key + " Value: " + value);
            }
        }

        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(final Task<String> task) {
                        // A failed token request is logged and nothing is stored or sent.
                        if (!task.isSuccessful()) {
                            Timber.d(task.getException(), "Fetching FCM registration token failed");
                            return;
                        }

                        // Get new FCM registration token
                        final String token = task.getResult();
                        // Only a token that differs from the stored one is written to the local
                        // database and sent to the server; the server call ignores both its status
                        // and its errors.
                        if (!token.equals(climber.fcmTokenAndroid)) {
                            climber.setFcmTokenAndroid(token);
                            final ContentValues values = new ContentValues();
                            values.put("FcmTokenAndroid", token);
                            AppDatabase.climbers.updateClimber(climber.getId(), values);
                            final ClimberAuthManager manager =
                                    new ClimberAuthManager(ActivityMap.this,
                                            new ClimberAuthManager.AuthCallback() {
                                                @Override
                                                public void onStatus(final String status) {

                                                }

                                                @Override
                                                public void onError(final int code,
                                                                     final List<String> message) {

                                                }
                                            });
                            final Map<String, String> parameters = new HashMap<>();
                            parameters.put("climber[fcm_token_android]", token);
                            manager.updateClimber(parameters);
                        }

                        // Log the token
                        Timber.d(token);
                    }
                });
    }

    @Override
    public void onResultSelected(final int first, final int second) {
    }

    /**
     * Called when the first camera move to the device position ends or is cancelled: the cluster
     * managers are told the new camera position
     */
    public static void onCameraChanged(final ActivityMap map) {
        // Forwards the camera position to both cluster managers just like the camera-idle
        // listener, so it needs the map and both managers to exist.
        final CameraPosition position = map.googleMap.getCameraPosition();
        map.cragClusterManager.onCameraChange(position);
        map.markerClusterManager.onCameraChange(position);
    }
}
