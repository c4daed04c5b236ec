package app.api.service;

import com.sollevik.sollevik.models.MapMarker;

import app.database.ApiClient;
import app.grade.RxSchedulers;

import java.util.List;

public class MapMarkerService {

    /**
     * Callers receive null on any error, which tells a failure apart from an empty list.
     */
    public static void loadCommercialMapMarkers(final MapMarkersCallback callback) {
        ApiClient.getService().getCommercialMapMarkers()
                .c(RxSchedulers.applySingleSchedulers())
                .E(response -> callback.onResult(response.mapMarkers), error -> callback.onResult(null));
    }

    public static void loadCommercialMapMarker(int id, final MapMarkerCallback callback) {
        ApiClient.getService().getCommercialMapMarker(id)
                .c(RxSchedulers.applySingleSchedulers())
                .E(response -> callback.onResult(response.mapMarker), error -> callback.onResult(null));
    }

    public interface MapMarkersCallback {
        void onResult(List<MapMarker> markers);
    }

    public interface MapMarkerCallback {
        void onResult(MapMarker marker);
    }
}
