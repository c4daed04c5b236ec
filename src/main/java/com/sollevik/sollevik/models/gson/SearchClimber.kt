/*
 * One climber search result. JSON "photo" and "topo_images" map to photoUrl and topoImages, and
 * photo may be null.
 */
package com.sollevik.sollevik.models.gson

import com.google.gson.annotations.SerializedName

data class SearchClimber(
    val id: Int,
    val name: String,
    @SerializedName("photo") val photoUrl: String?,
    @SerializedName("topo_images") val topoImages: Int,
    val routes: Int,
    val lines: Int,
    val details: String)
