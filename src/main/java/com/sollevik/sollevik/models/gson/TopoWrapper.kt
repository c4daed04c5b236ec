/*
 * Gson envelope whose property name topo_image is the JSON key read into a Topo.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Topo

data class TopoWrapper(val topo_image: Topo)
