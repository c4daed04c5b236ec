/*
 * Carries one public ascent record that Gson fills from snake_case JSON keys, pairing route
 * details with the climber who logged it.
 */
package com.sollevik.sollevik.models

import com.google.gson.annotations.SerializedName

data class PublicAscent(
    val id: Int,
    @SerializedName("route_name") val routeName: String,
    @SerializedName("route_grade") val routeGrade: String,
    @SerializedName("route_grade_int") val routeGradeInt: Int?,
    @SerializedName("route_genre") val routeGenre: String?,
    val type: String,
    @SerializedName("climber_id") val climberId: Int,
    @SerializedName("climber_name") val climberName: String,
    @SerializedName("climber_photo") val climberPhotoUrl: String,
    @SerializedName("created_at") val createdAt: String
)
