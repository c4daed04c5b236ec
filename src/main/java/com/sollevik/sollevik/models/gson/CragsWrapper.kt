package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Crag

/**
 * Matches a JSON body of the form {"crags": [...]}.
 */
data class CragsWrapper(val crags: List<Crag>)
