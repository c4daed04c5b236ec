/*
 * Robolectric tests of the main map screen and the screens it leads to: crag previews, the list
 * view, filters, search, commercial markers, location, map links, adding or picking a position,
 * and the drawer. openMap signs in, builds the map the way the login screen does and keeps its
 * controller in a static field, so tests can pause and resume the same activity to trigger
 * reloads. Helpers turn a coordinate into a real tap on the map view, submit search queries and
 * wait for a given number of results, and grant location permission with a last known GPS
 * position. Tests that change server data or add a Timber tree restore them in finally blocks.
 */
package com.sollevik.sollevik.mainmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.crag.CragMarkerHolder;
import app.crag.SearchFragment;
import app.database.AppDatabase;
import app.grade.AppPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.sollevik.sollevik.ActivityAbout;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.cragdetails.ActivityCrag;
import com.sollevik.sollevik.filter.ActivityFilter;
import com.sollevik.sollevik.marker.ActivityMarker;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.profile.ActivityProfile;
import com.sollevik.sollevik.settings.ActivitySettings;
import com.sollevik.sollevik.store.ActivityStore;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topomaker.addcrag.ActivityAddCrag;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.server.ApiServer;
import testing.TestServer;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class ActivityMapTest {

    /**
     * Replaced on each openMap call; the tests use it for pause().resume() cycles on the map they
     * opened last.
     */
    public static ActivityController<ActivityMap> controller;

    @BeforeClass
    public static void server() {
        // Only makes sure the test server exists; the returned value is not kept.
        TestServer.get();
    }

    /** Signs in and opens the map as the login screen does. */
    public static ActivityMap openMap() {
        // Signs in before the map is built, the way the login screen hands over to it.
        TestServer.signIn("anna", "boulder42");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        controller = Robolectric.buildActivity(ActivityMap.class, intent).setup();
        ActivityMap map = controller.get();
        // Returns only once the map is ready, at least one crag has loaded and the markers are
        // set.
        TestServer.await(() -> map.mapReady && map.crags.size() > 0 && map.mapMarkers != null);
        return map;
    }

    /** Moves the camera and taps the map view at the given place. */
    static void tap(ActivityMap map, double lat, double lng) {
        LatLng at = new LatLng(lat, lng);
        // The camera is moved first so the projection maps the point onto the screen.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 15));
        // An await whose condition is already true, placed between the camera move and reading the
        // projection.
        TestServer.await(() -> true);
        Point p = map.googleMap.getProjection().toScreenLocation(at);
        // Touches go to the map fragment's view in content_frame, like a finger on the map.
        View view = map.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and place, 5 pixels above the projected point; for a point
        // at (540, 960) both touches land at (540, 955).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        TestServer.await(() -> true);
    }

    @Test
    public void tappingACragShowsItsPreviewWhichOpensTheCrag() {
        ActivityMap map = openMap();
        assertEquals(3, map.crags.size()); // Storhaugen, with premium topos, is filtered out on a fresh install
        // The coordinates of Vikafjell.
        tap(map, 60.905, 6.521);
        assertEquals(View.VISIBLE, map.detailFrame.getVisibility());
        assertEquals("Vikafjell", ((TextView) map.detailFrame.findViewById(R.id.cragName)).getText().toString());
        TextView sport = map.detailFrame.findViewById(R.id.sportCountText);
        // The counts in the preview fill in asynchronously, so the test waits for "3".
        TestServer.await(() -> sport.getText().toString().equals("3"));
        map.detailFrame.performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(ActivityCrag.class.getName(), started.getComponent().getClassName());
        // The crag page gets the name as an extra, as ActivityCragTest.open also sends it.
        assertEquals("Vikafjell", started.getStringExtra("cragName"));
    }

    @Test
    public void listViewShowsCragsAndMarkersInViewAndOpensThem() {
        ActivityMap map = openMap();
        // At zoom 10 around this point, two crags and one marker are in view.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.905, 6.53), 10));
        map.changeViewButton.performClick();
        // The list fragment's recycler only exists after the view switch has run.
        TestServer.await(() -> map.listFragment.recyclerView != null);
        RecyclerView list = map.listFragment.recyclerView;
        list.measure(0, 0);
        // A tall layout creates rows for every item: crags first, then markers.
        list.layout(0, 0, 1000, 3000);
        assertEquals(2, map.visibleCrags.size());
        assertEquals(1, map.visibleMarkers.size());
        // Row 0 is a crag, and row 2 is the marker that follows the two crag rows.
        list.getChildAt(0).performClick();
        assertEquals(ActivityCrag.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(2).performClick();
        Intent marker = shadowOf(map).getNextStartedActivity();
        assertEquals(ActivityMarker.class.getName(), marker.getComponent().getClassName());
        // The marker screen receives the marker's id, 901.
        assertEquals(901, marker.getIntExtra("id", 0));
        // At the list's most, 50 crags, the first marker is the 51st row.
        map.listFragment.setData(new ArrayList<>(Collections.nCopies(50, map.visibleCrags.get(0))), map.visibleMarkers);
        // 50 copies of one crag take positions 0 to 49, so position 50 is the first marker.
        list.scrollToPosition(50);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertTrue(list.findViewHolderForAdapterPosition(50) instanceof CragMarkerHolder);
    }

    @Test
    public void filterSwitchesAreSavedAndFilterTheMapAndBadge() {
        ActivityMap map = openMap();
        // The filter button opens ActivityFilter for a result.
        map.findViewById(R.id.map_filter).performClick();
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        ActivityFilter filter = Robolectric.buildActivity(ActivityFilter.class, intent).setup().get();
        // Sport and trad are switched off.
        filter.findViewById(R.id.switch_sport).performClick();
        filter.findViewById(R.id.switch_trad).performClick();
        // Leaving with back stores the switches and returns RESULT_OK.
        filter.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        boolean[] saved = AppPreferences.getSwitches(map);
        // After the two clicks, indexes 1 and 2 are off and 0 and 3 stay on.
        assertTrue(saved[0] && !saved[1] && !saved[2] && saved[3]);
        shadowOf(map).receiveResult(intent, Activity.RESULT_OK, null);
        // Pausing and resuming makes the map apply the saved switches.
        controller.pause().resume();
        TestServer.await(() -> map.crags.size() == 1);
        assertEquals("Vikafjell", map.crags.get(0).getName());
        // The badge counts filters that are off: the one off on a fresh install plus the two just
        // cleared gives 3.
        assertEquals("3", map.filterCountText.getText().toString());
    }

    @Test
    public void thePremiumSwitchHidesCragsWithPremiumToposWhenOffAsTheBadgeSays() {
        ActivityMap map = openMap();
        // A fresh install starts with one filter off, which is why Storhaugen is missing.
        assertEquals("1", map.filterCountText.getText().toString());
        assertFalse(names(map).contains("Storhaugen"));
        shadowOf(map).clickMenuItem(R.id.action_add); // the + turns every crag filter on
        // With every filter on, the badge is empty and Storhaugen is listed.
        assertEquals("", map.filterCountText.getText().toString());
        assertTrue(names(map).contains("Storhaugen"));
        shadowOf(map).clickMenuItem(R.id.action_add);
        map.findViewById(R.id.map_filter).performClick();
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        ActivityFilter filter = Robolectric.buildActivity(ActivityFilter.class, intent).setup().get();
        // Named premium in the test; after the + it is on, and one click turns it off.
        Switch premium = filter.findViewById(R.id.switch_free);
        assertTrue(premium.isChecked());
        premium.performClick();
        filter.onBackPressed();
        shadowOf(map).receiveResult(intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        // The map is back to three crags and one filter off, as on a fresh install.
        TestServer.await(() -> map.crags.size() == 3);
        assertFalse(names(map).contains("Storhaugen"));
        assertEquals("1", map.filterCountText.getText().toString());
    }

    /** Types a query and submits it in the map's search field. */
    static SearchFragment search(ActivityMap map, String query) {
        // Expands the search view; setQuery with submit true sends the query.
        map.searchView.setIconified(false);
        map.searchView.setQuery(query, true);
        // Returns the search fragment only once search mode is active.
        TestServer.await(() -> map.searchActive);
        return map.searchFragment;
    }

    static RecyclerView results(SearchFragment fragment, int count) {
        RecyclerView results = fragment.getView().findViewById(R.id.searchRecycler);
        // Waits for exactly count results, then lays out the list so its rows can be clicked.
        TestServer.await(() -> results.getAdapter().getItemCount() == count);
        results.measure(0, 0);
        results.layout(0, 0, 1000, 3000);
        return results;
    }

    @Test
    public void searchSendsQueriesLongerThanTwoCharactersAndOpensACrag() {
        ActivityMap map = openMap();
        // A two-character query is submitted.
        SearchFragment fragment = search(map, "zq");
        long submitted = System.currentTimeMillis();
        View noResults = fragment.getView().findViewById(R.id.no_results);
        // After more than a second, the no-results view is still GONE, so no search result came
        // back for "zq".
        TestServer.await(() -> System.currentTimeMillis() > submitted + 1000);
        assertEquals(View.GONE, noResults.getVisibility());
        map.searchView.setQuery("solb", true);
        // A four-character query returns exactly one crag.
        RecyclerView results = results(fragment, 1);
        results.getChildAt(0).performClick();
        // The search result starts the crag page from the application context, so the intent is
        // read there.
        Intent crag = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCrag.class.getName(), crag.getComponent().getClassName());
        assertEquals(102, crag.getIntExtra("cragServerId", 0));
        // The intent carries both the server id 102 and the local id stored for it.
        assertEquals((int) AppDatabase.crags.findIdByServerId(102), crag.getIntExtra("cragId", 0));
    }

    @Test
    public void searchResultsOpenTheTopoOrMoveTheMap() {
        ActivityMap map = openMap();
        // "crack" returns two rows, a sector and then a route.
        RecyclerView results = results(search(map, "crack"), 2);
        TextView secondary = results.getChildAt(1).findViewById(R.id.secondaryText);
        // A route's secondary text gives its grade in brackets, then sector and crag.
        assertEquals("(6a+), Main Wall, Vikafjell", secondary.getText().toString());
        results.getChildAt(0).performClick();
        Intent sector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityTopo.class.getName(), sector.getComponent().getClassName());
        // Sector results open the topo by sectorServerId, and route results by routeServerId
        // (303).
        assertEquals(204, sector.getIntExtra("sectorServerId", 0));
        results.getChildAt(1).performClick();
        assertEquals(303, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("routeServerId", 0));
        // A place result moves the camera instead of opening a screen, and leaves search mode.
        map.searchView.setQuery("oslo", true);
        results = results(map.searchFragment, 1);
        results.getChildAt(0).performClick();
        TestServer.await(() -> !map.searchActive);
        assertEquals(59.95, map.googleMap.getCameraPosition().target.latitude, 0.001);
        // The place result sets zoom 11.
        assertEquals(11f, map.googleMap.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void aFailedSearchDoesNotStopLaterSearches() {
        ActivityMap map = openMap();
        ApiServer server = TestServer.get();
        List<String> logged = new CopyOnWriteArrayList<>(); // the app logs "search error" once the failure is handled
        // Collects every message logged while the tree is planted.
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        };
        Timber.plant(tree);
        server.set("crags", 103, "name", JsonNull.INSTANCE); // the stand-in reads every crag name: search answers 500
        // The finally block restores crag 103's name and removes the tree even if the wait fails.
        try {
            search(map, "crack");
            // Waits until the failure has been handled, which the app logs as "search error".
            TestServer.await(() -> logged.stream().anyMatch(message -> message.startsWith("search error")));
        } finally {
            server.set("crags", 103, "name", new JsonPrimitive("Kvitberget"));
            Timber.uproot(tree);
        }
        // The same query after the restore returns two results again, so the failed search did not
        // block later ones.
        map.searchView.setQuery("crack", true);
        results(map.searchFragment, 2);
    }

    @Test
    public void commercialMarkerOpensItsScreen() {
        ActivityMap map = openMap();
        // Taps the commercial marker at 60.9, 6.53 and opens its preview.
        tap(map, 60.9, 6.53);
        map.detailFrame.performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(901, intent.getIntExtra("id", 0));
        ActivityMarker marker = Robolectric.buildActivity(ActivityMarker.class, intent).setup().get();
        // The marker's details load asynchronously.
        TestServer.await(() -> marker.marker != null);
        assertEquals("Fjord Camping", marker.nameText.getText().toString());
        // The distance is shown rounded to whole kilometres.
        assertEquals("2 km", marker.distanceText.getText().toString());
        marker.websiteButton.performClick();
        // The website, email and booking buttons each start a view intent with its own Uri.
        assertEquals("http://127.0.0.1/camping", shadowOf(marker).getNextStartedActivity().getDataString());
        marker.emailText.performClick();
        assertEquals("mailto:post@camping.example", shadowOf(marker).getNextStartedActivity().getDataString());
        marker.bookButton.performClick();
        assertEquals("http://127.0.0.1/book", shadowOf(marker).getNextStartedActivity().getDataString());
        marker.addressText.performClick();
        // Tapping the address starts directions whose destination latitude is the marker's.
        assertTrue(shadowOf(marker).getNextStartedActivity().getDataString().contains("daddr=60.9"));
        marker.copyCoordinatesButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) marker.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts "latitude,longitude" on the clipboard, with no space.
        assertEquals("60.9,6.53", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void myLocationAsksForThePermissionFirst() {
        ActivityMap map = openMap();
        map.myLocationButton.performClick();
        // Without the permission, the button first asks for it with request code 3.
        assertEquals(3, shadowOf(map).getLastRequestedPermission().requestCode);
    }

    /** Grants the location permission; the device's location (Robolectric's LocationManager) is given. */
    static LocationManager device(double lat, double lng) {
        // Grants both location permissions before the map is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // A current time makes the fix count as recent.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return manager;
    }

    @Test
    public void myLocationMovesTheMapToTheLastKnownLocation() {
        // Called before openMap so the location is available as soon as the map opens.
        device(59.95, 10.75);
        ActivityMap map = openMap();
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60, 6), 8));
        map.myLocationButton.performClick();
        TestServer.await(() -> true);
        assertEquals(59.95, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        // My location moves the camera there at zoom 12.
        assertEquals(12f, map.googleMap.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void aFilterChangeInListViewFiltersTheListedCragsAndMarkers() {
        ActivityMap map = openMap();
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.905, 6.53), 10));
        map.changeViewButton.performClick();
        // Waits for the list adapter, which the filter result below changes.
        TestServer.await(() -> map.listFragment.adapter != null);
        // boulder only, no accommodation
        AppPreferences.saveSwitches(map, new boolean[]{true, false, false, false, false, false, true, true, true});
        // The result is delivered to the map directly, without going through the filter screen.
        map.onActivityResult(83, Activity.RESULT_OK, null);
        // One crag (Vikafjell) and no markers remain in the list.
        assertEquals(1, map.listFragment.adapter.crags.size());
        assertEquals("Vikafjell", map.listFragment.adapter.crags.get(0).getName());
        assertEquals(0, map.listFragment.adapter.markers.size());
    }

    @Test
    public void cragsAreDownloadedAgainOnlyAfterADay() {
        ActivityMap map = openMap();
        ApiServer server = TestServer.get();
        // The server's name for crag 103 changes; the map should not fetch it again yet.
        server.set("crags", 103, "name", new JsonPrimitive("Kvitberget Nord"));
        try {
            // A resume within a day keeps the crags already downloaded, so the old name remains.
            controller.pause().resume();
            TestServer.await(() -> true);
            assertTrue(names(map).contains("Kvitberget"));
            // Moves the stored download time two days back, past the one-day limit.
            AppPreferences.getPreferences(map).edit().putLong(map.getString(R.string.crag_download_time),
                    System.currentTimeMillis() - Duration.ofDays(2).toMillis()).apply();
            controller.pause().resume();
            // The next resume downloads again and shows the new name.
            TestServer.await(() -> names(map).contains("Kvitberget Nord"));
        } finally {
            // Restores crag 103's name even if a wait fails.
            server.set("crags", 103, "name", new JsonPrimitive("Kvitberget"));
        }
    }

    static List<String> names(ActivityMap map) {
        // Names in the order of map.crags.
        List<String> names = new ArrayList<>();
        for (Crag crag : map.crags) names.add(crag.getName());
        return names;
    }

    @Test
    public void addingACragOpensTheFormAtTheCrosshairWithTheNearbyCrags() {
        ActivityMap map = openMap();
        // The camera target becomes the position of the new crag.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.905, 6.49), 15));
        // In add mode the crosshair is shown.
        shadowOf(map).clickMenuItem(R.id.action_add);
        assertEquals(View.VISIBLE, map.crosshairGroup.getVisibility());
        // Save opens ActivityAddCrag for a result, with the camera target's coordinates.
        map.saveButton.performClick();
        Intent form = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAddCrag.class.getName(), form.getComponent().getClassName());
        assertEquals(60.905, form.getDoubleExtra("lat", 0), 1e-6);
        // One nearby crag id is passed to the form.
        assertEquals(1, form.getIntArrayExtra("cragIds").length);
    }

    @Test
    public void inEditModeThePickedPositionIsReturned() {
        TestServer.signIn("anna", "boulder42");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class)
                .putExtra("lat", 60.0).putExtra("lng", 7.0);
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
        TestServer.await(() -> map.mapReady);
        assertEquals(View.VISIBLE, map.crosshairGroup.getVisibility());
        map.saveButton.performClick();
        // Save finishes the map at once and returns the position with RESULT_OK.
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(7.0, shadowOf(map).getResultIntent().getDoubleExtra("lng", 0), 1e-6);
    }

    @Test
    public void aMapLinkMovesTheMapThereWithItsFilters() {
        // The device is at 60, 6, away from the link's target, so the link must win.
        LocationManager manager = device(60, 6);
        TestServer.signIn("anna", "boulder42");
        // The link path holds latitude, longitude, zoom, and a comma-separated filter list.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://climbing.example/map/59.95,10.75,14z,boulder%2Csport"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // The manifest routes such links to ActivityMap.
        assertEquals(ActivityMap.class.getName(), target.activityInfo.name);
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, link).setup().get();
        TestServer.await(() -> map.mapReady);
        // The location update comes after the map is ready and does not move the camera away from
        // the link.
        shadowOf(manager).simulateLocation(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        TestServer.await(() -> true);
        assertEquals(59.95, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(14f, map.googleMap.getCameraPosition().zoom, 0.01);
        boolean[] switches = AppPreferences.getSwitches(map);
        // The link's filter list leaves indexes 0 and 1 on and 2 and 3 off.
        assertTrue(switches[0] && switches[1] && !switches[2] && !switches[3]);
    }

    @Test
    public void theDrawerOpensTheScreensAndSendsAFreeClimberToTheStore() {
        ActivityMap map = openMap();
        // That drawer item is hidden for this climber.
        assertEquals(View.GONE, map.findViewById(R.id.drawer_telviRix).getVisibility());
        // Parallel arrays: each drawer item is checked against the screen at the same index.
        int[] items = {R.id.drawer_myProfile, R.id.drawer_getpremium, R.id.drawer_about, R.id.drawer_settings};
        Class<?>[] screens = {ActivityProfile.class, ActivityStore.class, ActivityAbout.class, ActivitySettings.class};
        for (int i = 0; i < items.length; i++) {
            map.findViewById(items[i]).performClick();
            // For a free climber the premium item opens ActivityStore.
            assertEquals(screens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
