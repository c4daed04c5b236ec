package app.api.service;

import com.sollevik.sollevik.models.RouteDetails;

import app.database.ApiClient;
import app.grade.RxSchedulers;

public class RouteDetailsService {

    public static void loadRouteDetails(int routeServerId, final RouteDetailsCallback callback) {
        ApiClient.getService().getRouteDetails(routeServerId)
                .c(RxSchedulers.applySingleSchedulers())
                .E(result -> callback.onResult(result.route), error -> {
                    q.a.a.d(error);
                    callback.onResult(null);
                });
    }

    public interface RouteDetailsCallback {
        void onResult(RouteDetails details);
    }
}
