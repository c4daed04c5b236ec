/*
 * Describes a topo with a photo, its topo items and its routes, holding both a local id and the
 * server id that Gson reads from JSON. Lookups scan the item and route lists by id. The image URL
 * prefers a locally stored content URI over the remote one. Equality and hashing cover every
 * property except the stored remote URL.
 */
package com.sollevik.sollevik.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Topo {
    /**
     * Gson honours these Expose flags only when it is built to respect Expose; the empty
     * serialized name keeps this field from clashing with serverId, which takes the JSON key id.
     */
    @Expose(serialize = false, deserialize = false)
    @SerializedName("")
    var id: Int = 0

    @SerializedName("id")
    var serverId: Int = 0
    @SerializedName("sector_id")
    var sectorServerId: Int

    var sectorId: Int
    var position: Int
    var photo: Photo? = null

    var topoItems: List<TopoItem>
    var routes: List<Route>
    var contentUri: String? = null
    var syncRequired: Int
    @SerializedName("updated_at")
    var updatedAt: Int
    var ours: Boolean
    var suggestion: Boolean
    @SerializedName("public")
    var isPublic: Boolean = true

    /**
     * Gives each property without a default a zero, false or empty value, so a fresh Topo has no
     * items or routes.
     */
    constructor() {
        id = 0
        serverId = 0
        sectorServerId = 0
        sectorId = 0
        position = 0
        topoItems = emptyList()
        routes = emptyList()
        syncRequired = 0
        updatedAt = 0
        ours = false
        suggestion = false
    }

    /**
     * Scans in list order and returns the first match, or null when none matches or the list is
     * empty.
     */
    fun getTopoItem(id: Int): TopoItem? {
        for (topoItem in topoItems) {
            if (topoItem.id == id) {
                return topoItem
            }
        }
        return null
    }

    fun getRoute(id: Int): Route? {
        for (route in routes) {
            if (route.id == id) {
                return route
            }
        }
        return null
    }

    fun hasRoute(id: Int): Boolean {
        return getRoute(id) != null
    }

    /**
     * With contentUri set, this returns it; otherwise it returns the stored hugeUrl through the
     * getter below.
     */
    fun getHugeUrl(edit: Boolean): String? {
        return if (edit && contentUri != null) contentUri else hugeUrl
    }

    /**
     * Compares field by field, and lists compare through their own equals.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val topo = o as Topo
        return !(id != topo.id ||
                serverId != topo.serverId ||
                sectorServerId != topo.sectorServerId ||
                sectorId != topo.sectorId ||
                position != topo.position ||
                photo != topo.photo ||
                topoItems != topo.topoItems ||
                routes != topo.routes ||
                contentUri != topo.contentUri ||
                syncRequired != topo.syncRequired ||
                updatedAt != topo.updatedAt ||
                ours != topo.ours ||
                suggestion != topo.suggestion ||
                isPublic != topo.isPublic)
    }

    /**
     * Folds the same properties as equals with multiplier 31, so equal topos hash alike; a null
     * property adds 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + serverId
        result = 31 * result + sectorServerId
        result = 31 * result + sectorId
        result = 31 * result + position
        result = 31 * result + (photo?.hashCode() ?: 0)
        result = 31 * result + topoItems.hashCode()
        result = 31 * result + routes.hashCode()
        result = 31 * result + (contentUri?.hashCode() ?: 0)
        result = 31 * result + syncRequired
        result = 31 * result + updatedAt
        result = 31 * result + ours.hashCode()
        // Folds the last two properties at once: 31*(31*result + suggestion hash) + isPublic hash,
        // the same pattern as the lines above.
        result = 31.times(31.times(result) + suggestion.hashCode()) + isPublic.hashCode()
        return result
    }

    // A local content URI, when set, takes precedence over the remote URL
    var hugeUrl: String? = null
        get() = contentUri ?: field
}
