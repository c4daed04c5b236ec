/*
 * Gson envelope that unwraps the JSON "route" object into a Route.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Route

data class RouteWrapper(val route: Route)
