/*
 * Loads a route's details from the network and keeps its public ascents in the local database. On
 * success, the stored ascents for the route's local id are replaced by the downloaded ones and
 * then read back. The caller therefore receives the database copy in place of the downloaded list.
 * Without a reply, details are built from the stored ascents alone and marked offline.
 */
package app.crag.loader;

import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.models.RouteDetails;

import app.api.service.RouteDetailsService;
import app.database.AppDatabase;

public class RouteDetailsRepository {

    public interface RouteDetailsCallback {
        void onRouteDetails(RouteDetails routeDetails);
    }

    public static void loadRouteDetails(Route route, RouteDetailsCallback callback) {
        RouteDetailsService.loadRouteDetails(route.getServerId(), details -> {
            if (details != null) {
                AppDatabase.publicAscents.replaceAscents(route.getId(), details.publicAscents);
                // Overwrites the downloaded list with what the database now holds for the route,
                // so online and offline results take the same shape.
                details.publicAscents = AppDatabase.publicAscents.loadAscentsForRoute(route.getId());
                callback.onRouteDetails(details);
            } else {
                // The offline result has only public ascents, the local route id and the offline
                // flag set. The callback gets null when nothing is stored.
                RouteDetails offlineDetails = new RouteDetails();
                offlineDetails.publicAscents = AppDatabase.publicAscents.loadAscentsForRoute(route.getId());
                if (!offlineDetails.publicAscents.isEmpty()) {
                    offlineDetails.id = route.getId();
                    offlineDetails.offline = true;
                    callback.onRouteDetails(offlineDetails);
                } else {
                    callback.onRouteDetails(null);
                }
            }
        });
    }
}
