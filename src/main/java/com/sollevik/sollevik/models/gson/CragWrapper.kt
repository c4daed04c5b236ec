/*
 * Gson envelope that unwraps the JSON "crag" object into a Crag.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Crag

data class CragWrapper(val crag: Crag)
