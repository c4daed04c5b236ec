/*
 * Fetches a route's details by its server id and passes them to the callback, or null after
 * logging the error.
 */
package app.api.service;

import com.sollevik.sollevik.models.RouteDetails;

import app.database.ApiClient;
import app.grade.RxSchedulers;
import timber.log.Timber;

public class RouteDetailsService {

    /**
     * Takes the server id, not the local route id.
     */
    public static void loadRouteDetails(int routeServerId, final RouteDetailsCallback callback) {
        ApiClient.getDefaultService().getRouteDetails(routeServerId)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(result -> callback.onResult(result.route), error -> {
                    Timber.e(error);
                    callback.onResult(null);
                });
    }

    public interface RouteDetailsCallback {
        void onResult(RouteDetails details);
    }
}
