/*
 * Gson envelope whose property name topo_item is itself the JSON key.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.TopoItem

data class TopoItemWrapper(val topo_item: TopoItem)
