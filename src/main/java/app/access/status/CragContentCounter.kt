/*
 * Counts a crag's items: one if the crag row exists locally, plus its unsynced sectors, topos,
 * routes and topo items from the database.
 */
package app.access.status

import app.database.AppDatabase

class CragContentCounter {

    fun countItems(cragId: Int) : Int {
        return ((if (AppDatabase.crags.getCragById(cragId) != null) 1 else 0) +
                AppDatabase.sectors.loadUnsyncedSectors(cragId).size +
                AppDatabase.topos.getUnsyncedByCrag(cragId).size +
                AppDatabase.routes.getUnsyncedRoutesByCrag(cragId).size +
                AppDatabase.topoItems.getUnsyncedByCrag(cragId).size)
    }

}
