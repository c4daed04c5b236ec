/*
 * Reports a publishing check as lists of integer ids, naming which routes, topo images and topo
 * items still need publishing, hiding or drawing, plus a readiness flag and a completion
 * percentage.
 */
package com.sollevik.sollevik.models

import com.google.gson.annotations.SerializedName

data class PublishStatus(
    @SerializedName("routes_to_publish") val routesToPublish: List<Int>,
    @SerializedName("topo_images_to_publish") val topoImagesToPublish: List<Int>,
    @SerializedName("topo_images") val topoImages: List<Int>,
    @SerializedName("topo_images_to_hide") val topoImagesToHide: List<Int>,
    @SerializedName("drawn_routes") val drawnRoutes: List<Int>,
    @SerializedName("drawn_routes_to_publish") val drawnRoutesToPublish: List<Int>,
    @SerializedName("topo_items_to_hide") val topoItemsToHide: List<Int>,
    @SerializedName("undrawn_routes") val undrawnRoutes: List<Int>,
    @SerializedName("ready_to_publish") val readyToPublish: Boolean,
    @SerializedName("complete_percentage") val completePercentage: Float
)
