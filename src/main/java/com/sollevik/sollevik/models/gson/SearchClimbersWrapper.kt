/*
 * Gson envelope that unwraps a "climbers" array of search results.
 */
package com.sollevik.sollevik.models.gson

data class SearchClimbersWrapper(val climbers: List<SearchClimber>)
