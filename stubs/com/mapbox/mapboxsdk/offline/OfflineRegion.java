// Stand-in for com.mapbox.mapboxsdk.offline.OfflineRegion (Mapbox Maps SDK for Android v9), whose SDK
// can't run here (its native renderer doesn't load). Nothing is fetched: set active, a region
// "downloads" the tiles of its pyramid (every tile of each whole zoom level from its minimum to its
// maximum zoom over its bounds) plus its style's resources, reporting status to its observer on the
// main looper in a few steps until complete; past the tile count limit it reports that instead and
// stops, as the real one.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    /** Style JSON, sprite image and index, glyphs: the resources besides tiles. */
    private static final long STYLE_RESOURCES = 4;
    private static final int STEPS = 4;
    /**
     * Every tile counts as this many bytes in the reported sizes, where the SDK reports the bytes
     * actually stored.
     */
    private static final long BYTES_PER_TILE = 20000;

    private final OfflineManager manager;
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private final long requiredTiles;
    private OfflineRegionObserver observer;
    private int state = STATE_INACTIVE;
    private long completedResources;
    private long completedTiles;
    private boolean deleted;
    private int run;

    OfflineRegion(OfflineManager manager, long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
        this.requiredTiles = countTiles(definition);
    }

    static long countTiles(OfflineRegionDefinition definition) {
        LatLngBounds b = definition.getBounds();
        long total = 0;
        for (int z = (int) Math.floor(definition.getMinZoom()); z <= (int) Math.ceil(definition.getMaxZoom()); z++) {
            long n = 1L << z;
            long x0 = tileX(b.getLonWest(), n);
            long x1 = tileX(b.getLonEast(), n);
            long y0 = tileY(b.getLatNorth(), n);
            long y1 = tileY(b.getLatSouth(), n);
            long xs = x1 >= x0 ? x1 - x0 + 1 : n - x0 + x1 + 1;
            total += xs * (y1 - y0 + 1);
        }
        return total;
    }

    private static long tileX(double lng, long n) {
        return Math.min(n - 1, Math.max(0, (long) Math.floor((lng + 180.0) / 360.0 * n)));
    }

    private static long tileY(double lat, long n) {
        double l = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double sin = Math.sin(Math.toRadians(l));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return Math.min(n - 1, Math.max(0, (long) Math.floor(y * n)));
    }

    long completedTiles() {
        return completedTiles;
    }

    public long getID() {
        return id;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void setDownloadState(int state) {
        if (deleted || this.state == state) {
            return;
        }
        this.state = state;
        run++;
        if (state == STATE_ACTIVE) {
            step(run);
        }
    }

    private OfflineRegionStatus status() {
        // The required count is always marked precise and is tiles plus four style resources; the
        // SDK's may start as an estimate and counts every resource the style needs.
        return new OfflineRegionStatus(state, completedResources,
                completedTiles * BYTES_PER_TILE, completedTiles, completedTiles * BYTES_PER_TILE,
                requiredTiles + STYLE_RESOURCES, true);
    }

    private void step(final int forRun) {
        manager.handler.post(() -> {
            if (forRun != run || deleted || state != STATE_ACTIVE) {
                return;
            }
            long limit = manager.getTileCountLimit();
            long allowed = limit - manager.tilesHeldBesides(this);
            long stepTiles = Math.max(1, (requiredTiles + STEPS - 1) / STEPS);
            long nextTiles = Math.min(requiredTiles, completedTiles + stepTiles);
            if (completedResources == 0 && requiredTiles > 0) {
                completedResources = STYLE_RESOURCES;
                if (observer != null) observer.onStatusChanged(status());
                step(forRun);
                return;
            }
            if (nextTiles > allowed) {
                completedTiles = Math.max(completedTiles, Math.max(0, allowed));
                completedResources = STYLE_RESOURCES + completedTiles;
                if (observer != null) observer.mapboxTileCountLimitExceeded(limit);
                return;
            }
            completedTiles = nextTiles;
            completedResources = STYLE_RESOURCES + completedTiles;
            if (observer != null) observer.onStatusChanged(status());
            if (completedTiles < requiredTiles) {
                step(forRun);
            }
        });
    }

    public void delete(final OfflineRegionDeleteCallback callback) {
        manager.handler.post(() -> {
            if (deleted) {
                callback.onError("This region has already been deleted");
                return;
            }
            deleted = true;
            run++;
            manager.remove(this);
            callback.onDelete();
        });
    }
}
