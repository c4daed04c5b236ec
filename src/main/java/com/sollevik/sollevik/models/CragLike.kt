/*
 * Gson-mapped record of one climber's like on a crag, with the server's id in serverId and the
 * creation time kept as raw text.
 */
package com.sollevik.sollevik.models

import com.google.gson.annotations.SerializedName

data class CragLike(
        @SerializedName("")
        val id: Int,
        @SerializedName("id")
        val serverId: Int,
        @SerializedName("crag_id")
        val cragId: Int,
        @SerializedName("climber_id")
        val climberId: Int,
        @SerializedName("climber_name")
        val climberName: String,
        @SerializedName("climber_photo")
        val photoUrl: String?,
        @SerializedName("created_at")
        val createdAt: String
)
