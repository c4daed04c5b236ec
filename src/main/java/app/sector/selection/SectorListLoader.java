/*
 * Builds the sector list for a crag's selection dialog: an "all" entry with id 0 first, then the
 * cached sector summaries, then an "unattached" entry with id -1 that holds the count of routes
 * without a sector. The finished list goes to the dialog's showSectors.
 */
package app.sector.selection;

import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.models.Sector;
import com.sollevik.sollevik.sectorselection.ActivitySectorSelectionDialog;

import app.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class SectorListLoader {

    public ActivitySectorSelectionDialog dialog;

    public SectorListLoader(ActivitySectorSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void loadSectors(int cragId) {

        //List of all loaded sectors
        List<Sector> sortedSectors = new ArrayList<>();

        //Add temporary sector for "All" entry
        Sector allSector = new Sector();
        allSector.setId(0);
        allSector.setName("all");
        sortedSectors.add(allSector);

        //Add all the cached sectors for current crag ID
        List<Sector> cachedSectors = AppDatabase.sectors.loadSectorSummaries(cragId);
        sortedSectors.addAll(cachedSectors);

        //Add temporary sector for "Unattached" entry
        Sector unattachedSector = new Sector();
        unattachedSector.setId(-1);
        unattachedSector.setName("unattached");

        List<Route> unattachedRoutes = AppDatabase.routes.getRoutesByCragAndSector(cragId, null);
        unattachedSector.setRouteCount(unattachedRoutes.size());
        // Added only when such routes exist: 3 unattached routes add the entry with count 3 at the
        // end, and none leave it out.
        if (unattachedSector.getRouteCount() > 0)
            sortedSectors.add(unattachedSector);

        dialog.showSectors(sortedSectors);
    }
}
