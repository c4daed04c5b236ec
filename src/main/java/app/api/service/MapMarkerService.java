/*
 * Loads commercial map markers, either the whole list or one by id, and hands the result to a
 * callback, with null on any failure and nothing cached.
 */
package app.api.service;

import com.sollevik.sollevik.models.MapMarker;

import app.database.ApiClient;
import app.grade.RxSchedulers;

import java.util.List;

public class MapMarkerService {

    /**
     * Errors are dropped here; only the null result signals them.
     */
    public static void loadCommercialMapMarkers(final MapMarkersCallback callback) {
        ApiClient.getDefaultService().getCommercialMapMarkers()
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(response -> callback.onResult(response.mapMarkers), error -> callback.onResult(null));
    }

    public static void loadCommercialMapMarker(int id, final MapMarkerCallback callback) {
        ApiClient.getDefaultService().getCommercialMapMarker(id)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(response -> callback.onResult(response.mapMarker), error -> callback.onResult(null));
    }

    public interface MapMarkersCallback {
        void onResult(List<MapMarker> markers);
    }

    public interface MapMarkerCallback {
        void onResult(MapMarker marker);
    }
}
