// Stand-in for com.mapbox.mapboxsdk.maps.Style (Mapbox Maps SDK for Android v9), whose SDK can't run
// here (its native renderer doesn't load). A style is its URI; the stand-in map draws no tiles.
package com.mapbox.mapboxsdk.maps;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String uri;
    private boolean fullyLoaded;

    Style(Builder builder) {
        this.uri = builder.uri;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void onDidFinishLoadingStyle() {
        fullyLoaded = true;
    }

    /**
     * Only marks the style unloaded; the SDK's clear also detaches its layers, sources and images.
     */
    void clear() {
        fullyLoaded = false;
    }

    public static class Builder {
        private String uri;

        public Builder() {
        }

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() {
            return uri;
        }
    }
}
