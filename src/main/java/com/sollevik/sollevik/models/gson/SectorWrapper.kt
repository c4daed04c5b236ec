/*
 * Gson envelope that unwraps the JSON "sector" object into a Sector.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Sector

data class SectorWrapper(val sector: Sector)
