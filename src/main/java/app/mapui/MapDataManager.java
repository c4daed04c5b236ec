/*
 * Loads crags and commercial map markers for the map screen and filters them by the switch array
 * kept in AppPreferences. refreshAll, showSingleCrag and showCragList each set filterMode before
 * starting a CragLoader request. When the loader calls back, onCragsLoaded reads that mode to
 * decide how the result reaches ActivityMap. Markers are fetched once and cached, then filtered on
 * each display. Switch slots 0 to 3 select crag types and slots 5 to 8 select marker kinds, and
 * parseUrlFilters rewrites the slots from a link.
 */
package app.mapui;

import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.models.MapMarker;
import com.sollevik.sollevik.services.AscentsService;

import app.api.service.MapMarkerService;
import app.api.service.SubscriptionManager;
import app.crag.loader.AscentRepository;
import app.crag.loader.CragDownloadListener;
import app.crag.loader.CragLoader;
import app.database.AppDatabase;
import app.grade.AppPreferences;
import app.grade.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/** This is handling the data normally associated with just fetching from the server or
 *  the local database.
 */
public class MapDataManager implements CragDownloadListener
{
    public String filterMode;
    public ActivityMap mapActivity;
    public CragLoader loader;
    public AscentRepository ascentSync;
    public List<MapMarker> cachedMarkers;

    public MapDataManager(ActivityMap activity)
    {
        mapActivity = activity;

        loader = new CragLoader(this, activity);
    }

    @Override
    public void onError()
    {
        Timber.i("No internet connection and no valid subscription");
        // Passes an empty list to the activity instead of leaving it without a result.
        List<Crag> crags = new ArrayList<>();
        mapActivity.onCragsLoaded(crags);
    }

    @Override
    public void onCragsLoaded(List<Crag> cragsFromServer)
    {
        // filterMode must be set before the load starts; it is the only link between the caller's
        // request and this callback.
        switch (filterMode)
        {
            case "all":
                // Only the full refresh prunes expired offline crags and shows markers before
                // handing over the list.
                SubscriptionManager.removeExpiredOfflineCrags(mapActivity);
                showMarkers();

                mapActivity.onCragsLoaded(cragsFromServer);
                break;
            case "list":
                mapActivity.onCragsLoaded(cragsFromServer);
                break;
            case "one":
                // The single-crag mode shows the first crag returned for the one-element request
                // made by showSingleCrag.
                mapActivity.showCragDetail(cragsFromServer.get(0));
                break;
        }
    }

    public List<Crag> filterCragsByType(List<Crag> crags)
    {
        List<Crag> filteredCrags = new ArrayList<>();
        boolean[] switches = AppPreferences.getSwitches(mapActivity);

        // With all four type switches off, the result is empty. Otherwise a crag is kept if any
        // enabled type has a positive count: with only switches[1] on, a crag with sport count 2
        // is kept and one with sport count 0 is dropped, whatever its boulder count.
        if (!(switches[0] || switches[1] || switches[2] || switches[3]))
            return filteredCrags;

        for (Crag crag : crags)
        {
            if ((switches[0] && (crag.getBoulderCount() > 0)) ||
                    (switches[1] && (crag.getSportCount() > 0)) ||
                    (switches[2] && (crag.getTradCount() > 0)) ||
                    (switches[3] && (crag.getDwsCount() > 0)))
            {
                filteredCrags.add(crag);
            }
        }

        return filteredCrags;
    }

    public boolean hasAnyDisabledFilter()
    {
        boolean[] switches = AppPreferences.getSwitches(mapActivity);
        // True if any of slots 0 to 4 is off; marker slots 5 to 8 are not considered.
        return !(switches[0] && switches[1] && switches[2] && switches[3] && switches[4]);
    }

    public boolean isGuest()
    {
        // A climber id of -1 on the stored token marks a guest; refreshAll uses the same test.
        return AppDatabase.climbers.getApiToken().climberId == -1;
    }

    public void refreshAll(List<Crag> existingCrags)
    {
        // Ascent syncing starts only for a logged-in climber; the repository is created once and
        // its summary request is cancelled in release.
        if (AppDatabase.climbers.getApiToken().climberId != -1)
        {
            // Logged in
            if (ascentSync == null)
                ascentSync = new AscentRepository();
            AscentsService.syncAll();
        }
        filterMode = "all";
        // Crags are downloaded again when none are held or when DateUtils.daysBetween reports more
        // than zero since the stored download time; otherwise only expired offline crags are
        // removed.
        if ((existingCrags == null) || (existingCrags.size() == 0) ||
                DateUtils.daysBetween(AppPreferences.getCragDownloadTime(mapActivity), new Date().getTime()) > 0)
            loader.loadCrags(true);
        // Check for expired crags
        else
            SubscriptionManager.removeExpiredOfflineCrags(mapActivity);
    }

    public void applyFilters(boolean resetCommercialSwitch)
    {
        boolean[] switches = AppPreferences.getSwitches(mapActivity);
        // Resetting turns on slots 0 to 4 and saves them before the query, so the database filter
        // and later reads of the switches agree.
        if (resetCommercialSwitch)
        {
            switches[0] = true;
            switches[1] = true;
            switches[2] = true;
            switches[3] = true;
            switches[4] = true;
            AppPreferences.saveSwitches(mapActivity, switches);
        }
        List<Crag> cragsForThisFilter = AppDatabase.crags.getFilteredCrags(
                switches, false);

        mapActivity.onCragsLoaded(cragsForThisFilter);
    }

    public final void showMarkers()
    {
        // Once a non-null marker list has arrived it is reused without a new request; a null reply
        // is not cached, so the next call asks again.
        if (cachedMarkers != null)
            mapActivity.onMarkersLoaded(filterMarkers(cachedMarkers));
        else
        {
            MapMarkerService.MapMarkersCallback listener = new MapMarkerService.MapMarkersCallback()
            {
                @Override
                public void onResult(List<MapMarker> markers)
                {
                    if (markers != null)
                    {
                        cachedMarkers = markers;
                        mapActivity.onMarkersLoaded(filterMarkers(markers));
                    }
                }
            };
            MapMarkerService.loadCommercialMapMarkers(listener);
        }
    }

    public void showSingleCrag(Crag crag)
    {
        filterMode = "one";
        List<Crag> cragList = new ArrayList<>();
        cragList.add(crag);
        loader.fetchSimpleCrags(cragList);
    }

    public void showCragList(List<Crag> crags)
    {
        filterMode = "list";
        loader.fetchSimpleCrags(crags);
    }

    public void release() {
        // Cancels the pending crag load and the ascent summary request; either object may be
        // absent.
        if (loader != null)
            loader.cancelLoad();
        if (ascentSync != null)
            ascentSync.cancelSummaryRequest();
    }

    public String[] parseUrlFilters(String intentData)
    {
        // Worked example: ".../59.91,10.75,12z," keeps the part after the last slash, drops the
        // trailing comma and splits into "59.91", "10.75" and "12z".
        intentData = intentData.substring(intentData.lastIndexOf("/") + 1);
        if (intentData.charAt(intentData.length() - 1) == ',')
            intentData = intentData.substring(0, intentData.length() - 1);
        String[] data = intentData.split(",");

        if (data.length < 3)
            return null;

        // Latitude, longitude and zoom must be numbers
        try
        {
            double lat = Double.parseDouble(data[0].trim());
            double lon = Double.parseDouble(data[1].trim());
            // The last character of the zoom part is dropped before parsing, so "12z" parses as
            // 12. The parsed numbers only validate the link and are not kept; the raw strings are
            // returned.
            float zoom = Float
                    .parseFloat(data[2].substring(0, data[2].length() - 1).trim());
        } catch (NumberFormatException exc)
        {
            Timber.e(exc, "getDataFromIntent. Error parsing numbers");
            return null;
        }

        switch (data.length)
        {
            case 3:
                // A link with no filter turns on boulder, sport and trad; the other slots take
                // their defaults.
                boolean[] switches = {true, true, true, false, false, true, true, true, true};
                AppPreferences.saveSwitches(mapActivity, switches);
                // Return data
                return data;

            case 4:
                // The type slots start off and only names present in the link turn on; slot 4
                // stays off and marker slots 5 to 8 stay on. Names are split on %2C, the
                // percent-encoded comma, so "boulder%2Csport" enables slots 0 and 1. Unknown names
                // are ignored.
                switches = new boolean[]{false, false, false, false, false, true, true, true, true};
                String[] filterNames = data[3].split("%2C");
                for (String filterName : filterNames)
                {
                    switch (filterName)
                    {
                        case "boulder":
                            switches[0] = true;
                            break;
                        case "sport":
                            switches[1] = true;
                            break;
                        case "trad":
                            switches[2] = true;
                            break;
                        case "premium":
                            switches[3] = true;
                            break;
                    }
                }
                AppPreferences.saveSwitches(mapActivity, switches);
                return data;

            default:
                // Links with more than four comma-separated parts are rejected.
                return null;
        }
    }

    public List<MapMarker> filterMarkers(List<MapMarker> allMarkers)
    {
        boolean[] switches = AppPreferences.getSwitches(mapActivity);
        List<MapMarker> markers = new ArrayList<>();
        for (MapMarker marker : allMarkers)
        {
            // Each marker kind has its own switch; a marker whose kind matches no enabled switch
            // is left out.
            if ((switches[5] && marker.getKind().equals("accommodation")) ||
                    (switches[6] && marker.getKind().equals("climbing_shop")) ||
                    (switches[7] && marker.getKind().equals("climbing_guide")) ||
                    (switches[8] && marker.getKind().equals("gym")))
                markers.add(marker);
        }
        return markers;
    }
}
