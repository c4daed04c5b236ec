// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener (Mapbox annotation plugin
// v9), built on the Mapbox map, which can't run here.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener extends OnAnnotationClickListener<Symbol> {
}
