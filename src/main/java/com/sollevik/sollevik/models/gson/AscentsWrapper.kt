/*
 * Gson fills it through the no-argument constructor, so a body without "ascents" leaves the empty
 * list and callers can use firstOrNull directly.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Ascent

/**
 * Body of the ascent endpoints: a page of ascents under "ascents", or a statistics summary under
 * "summary" together with the ascent "type" it was asked for.
 */
class AscentsWrapper {
    var ascents: List<Ascent> = emptyList()
    var type: String? = null
    private var summary: AscentsSummary? = null

    fun getSummary(): AscentsSummary? = summary

    // Returns the wrapper itself, so a wrapper can be built and filled in one expression.
    fun setSummary(summary: AscentsSummary): AscentsWrapper {
        this.summary = summary
        return this
    }
}
