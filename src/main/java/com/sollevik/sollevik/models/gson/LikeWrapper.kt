/*
 * Gson envelope that reads the JSON key "crag_relation" into like.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.CragLike
import com.google.gson.annotations.SerializedName

data class LikeWrapper(@SerializedName("crag_relation") val like: CragLike)
