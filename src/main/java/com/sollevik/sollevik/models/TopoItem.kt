/*
 * Holds one topo line as Gson reads and writes it, with a local id and topo and route ids beside
 * the matching server ids. Fields without @SerializedName use their Kotlin names as JSON keys.
 * equals, hashCode and toString each cover all fourteen fields, so two items match only when every
 * field, including every point, is equal.
 */
package com.sollevik.sollevik.models

import android.graphics.PointF

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TopoItem {
    @Expose(deserialize = false, serialize = false)
    @SerializedName("")
    var id: Int = 0
    /**
     * The server's JSON "id" lands in serverId, so the local id and server id never overwrite each
     * other.
     */
    @SerializedName("id")
    var serverId: Int = 0
    var topoId: Int = 0
    var routeId: Int = 0
    @SerializedName("topo_image_id")
    var topoServerId: Int = 0
    @SerializedName("route_id")
    var routeServerId: Int = 0
    /**
     * Each point is read from the JSON list "points_percentages", so the values are percentages
     * rather than pixels.
     */
    @SerializedName("points_percentages")
    var points: List<PointF> = emptyList()
    var editable: Boolean = false
    var deletable: Boolean = false
    var syncRequired: Int = 0
    @SerializedName("orderno")
    var orderNumber: Int = 0
    var ours: Boolean = false
    var suggestion: Boolean = false
    @SerializedName("public")
    var isPublic: Boolean = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TopoItem
        if (id != other.id) return false
        if (serverId != other.serverId) return false
        if (topoId != other.topoId) return false
        if (routeId != other.routeId) return false
        if (topoServerId != other.topoServerId) return false
        if (routeServerId != other.routeServerId) return false
        if (points != other.points) return false
        if (editable != other.editable) return false
        if (deletable != other.deletable) return false
        if (syncRequired != other.syncRequired) return false
        if (orderNumber != other.orderNumber) return false
        if (ours != other.ours) return false
        if (suggestion != other.suggestion) return false
        if (isPublic != other.isPublic) return false
        return true
    }

    /**
     * Uses the same fields as equals, so equal items always give equal hash codes.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + serverId
        result = 31 * result + topoId
        result = 31 * result + routeId
        result = 31 * result + topoServerId
        result = 31 * result + routeServerId
        result = 31 * result + points.hashCode()
        result = 31 * result + editable.hashCode()
        result = 31 * result + deletable.hashCode()
        result = 31 * result + syncRequired
        result = 31 * result + orderNumber
        result = 31 * result + ours.hashCode()
        result = 31 * result + suggestion.hashCode()
        result = 31 * result + isPublic.hashCode()
        return result
    }

    override fun toString(): String {
        return "TopoItem(id=$id, serverId=$serverId, topoId=$topoId, routeId=$routeId, topoServerId=$topoServerId, routeServerId=$routeServerId, points=$points, editable=$editable, deletable=$deletable, syncRequired=$syncRequired, orderNumber=$orderNumber, ours=$ours, suggestion=$suggestion, isPublic=$isPublic)"
    }
}
