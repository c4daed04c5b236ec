package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.RouteDetails

/**
 * Matches a JSON body of the form {"route": {...}} holding the route's public ascents, beta videos
 * and products.
 */
data class RouteDetailsWrapper(@JvmField val route: RouteDetails)
