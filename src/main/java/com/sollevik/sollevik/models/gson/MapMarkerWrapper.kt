package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.MapMarker
import com.google.gson.annotations.SerializedName

/**
 * One marker arrives under "map_marker", the list of all markers under "map_markers".
 */
data class MapMarkerWrapper(
        @JvmField @SerializedName("map_marker") val mapMarker: MapMarker?,
        @JvmField @SerializedName("map_markers") val mapMarkers: List<MapMarker>?)
