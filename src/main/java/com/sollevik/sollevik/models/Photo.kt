/*
 * Holds a photo's metadata and the URLs used to show it. When contentUri is set, it replaces both
 * the small and the huge remote URL. Sized remote images can also be looked up by key in the
 * styles map.
 */
package com.sollevik.sollevik.models

import com.sollevik.sollevik.models.gson.ImageUrl
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Photo {
    @SerializedName("")
    @Expose(serialize = false, deserialize = false)
    var id: Int = 0

    @SerializedName("id")
    var serverId: Int = 0

    var caption: String? = null
    var albumId: Int? = null
    var cragId: Int = 0
    var topoId: Int = 0
    var descriptionPhoto: Boolean = false
    var historyPhoto: Boolean = false
    var topoPhoto: Boolean = false
    var deletable: Boolean = false

    var contentUri: String? = null

    var styles: Map<String, ImageUrl>? = null
    var voteSum: Int = 0

    // A local content URI takes precedence over the remote URLs
    var smallUrl: String? = null
        get() = if (contentUri != null) contentUri else field

    var hugeUrl: String? = null
        get() = if (contentUri != null) contentUri else field

    /**
     * Returns null when there is no styles map or it has no entry for size.
     */
    fun getGsonImageUrl(size: String): String? {
        return if (styles == null || styles!![size] == null) null
        else
            styles!![size]!!.url
    }
}
