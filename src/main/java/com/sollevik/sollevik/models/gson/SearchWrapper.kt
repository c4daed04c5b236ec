package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.SearchResult
import com.google.gson.annotations.SerializedName

/**
 * Matches a JSON body of the form {"search_results": [...]}.
 */
data class SearchWrapper(@JvmField @SerializedName("search_results") val searchResults: List<SearchResult>)
