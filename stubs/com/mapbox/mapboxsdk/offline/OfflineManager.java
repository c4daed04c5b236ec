// Stand-in for com.mapbox.mapboxsdk.offline.OfflineManager (Mapbox Maps SDK for Android v9), whose SDK
// can't run here (its native renderer doesn't load). Keeps the offline regions in memory for the
// process; callbacks run on the main looper, as the real ones.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {
    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    private static OfflineManager instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OfflineRegion> regions = new ArrayList<>();
    private long nextId = 1;
    private long tileCountLimit = 6000;

    private OfflineManager() {
    }

    /**
     * The context is ignored; the SDK uses it to reach its file source and offline database.
     */
    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        handler.post(() -> {
            OfflineRegion[] list;
            synchronized (regions) {
                list = regions.toArray(new OfflineRegion[0]);
            }
            callback.onList(list);
        });
    }

    public void createOfflineRegion(final OfflineRegionDefinition definition, final byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        handler.post(() -> {
            // Only missing bounds are rejected; the SDK also rejects bounds beyond the world's.
            if (definition.getBounds() == null) {
                callback.onError("A region needs bounds");
                return;
            }
            OfflineRegion region;
            synchronized (regions) {
                region = new OfflineRegion(this, nextId++, definition, metadata);
                regions.add(region);
            }
            callback.onCreate(region);
        });
    }

    /** The most tiles the offline regions may hold together (the real default is 6000). */
    public void setOfflineMapboxTileCountLimit(long limit) {
        tileCountLimit = limit;
    }

    long getTileCountLimit() {
        return tileCountLimit;
    }

    /** Tiles already held by the regions other than this one. */
    long tilesHeldBesides(OfflineRegion region) {
        long count = 0;
        synchronized (regions) {
            for (OfflineRegion r : regions) {
                if (r != region) count += r.completedTiles();
            }
        }
        return count;
    }

    void remove(OfflineRegion region) {
        synchronized (regions) {
            regions.remove(region);
        }
    }
}
