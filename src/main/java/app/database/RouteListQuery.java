/*
 * Loads the route list for one crag from SQLite. Each route is joined with its sector, topo image
 * and ascent record, and every result row becomes a RouteListItem. queryRoutes builds the SQL text
 * step by step: name search, an optional sector filter, grouping, then the ORDER BY text from
 * orderClause. The bind arguments it passes must match the number of placeholders in the text it
 * built. The caller supplies an open database, and the cursor is closed before the list is
 * returned.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollevik.sollevik.models.RouteListItem;

import java.util.ArrayList;
import java.util.List;

import app.crag2.CragViewModel.SortOrder;

public class RouteListQuery {

    /**
     * Database handle used by every query; this class never opens or closes it.
     */
    public SQLiteDatabase database;

    public RouteListQuery(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * sectorId selects the filter: 0 keeps all sectors, -1 keeps only routes with no sector, and
     * any other value keeps only routes in that sector. A null order gives the default ordering.
     * The list is empty, not null, when nothing matches.
     */
    public List<RouteListItem> queryRoutes(int cragId, int sectorId, SortOrder order, String search) {

        List<RouteListItem> routes = new ArrayList<>();

        boolean filterSectors = false;
        // The numbered column comments mark the cursor indexes read below, so adding or moving a
        // column shifts every later index. The search term gets % on both sides, so "arc" matches
        // "Parc Wall", and an empty term matches any non-null route name.
        String sql = "" +
                "SELECT r.Id, " + // 0
                       "s.Id, " +
                       "r.Name, " +
                       "r.Grade, " +
                       "r.GradeInt, " +
                       "r.Genre, " +
                       "r.Rating, " +
                       "r.DiscussionCount, " +
                       "r.VideoCount, " +
                       "r.ThumbnailUrl, " +
                       "s.Name, " +
                       "t.SmallUrl, " +
                       "t.ContentUri, " + // 12
                       "a.RouteServerId, " +
                       "a.SyncRequired, " +
                       "a.IsTodo, " +
                       "r.ServerId, " +  // 16
                       "r.SyncRequired, " +
                       "r.Editable, " +
                       "r.Deletable, " +
                       "r.Suggestion " + // 20
                "FROM Route r " +
                    "LEFT JOIN Sector s ON s.Id = r.SectorId " +
                    "LEFT JOIN TopoItem l ON l.RouteId = r.Id " +
                    "LEFT JOIN Topo t ON t.Id = l.TopoId " +
                    "LEFT JOIN Ascent a ON a.RouteServerId = r.ServerId " +
                    "WHERE r.CragId = ? AND r.Name LIKE \'%\' || ? || \'%\'";

        if (sectorId != 0) {
            if (sectorId == -1) {
                sql = sql.concat(" AND r.SectorId IS NULL");
            } else {
                filterSectors = true;
                sql = sql.concat(" AND s.Id = ?");
            }
        }

        // The topo and ascent joins can give several rows for one route. Grouping by route id
        // keeps one list entry per route.
        sql = sql.concat(" GROUP BY r.Id");

        sql = sql.concat(" ORDER BY " + orderClause(order));

        Cursor cursor;

        // Only the sector branch adds a third placeholder, so the argument array must grow with
        // it. A count mismatch makes rawQuery fail.
        if (filterSectors) {
            cursor = database.rawQuery(sql, new String[] {
                    Integer.toString(cragId),
                    search,
                    Integer.toString(sectorId)
            });
        } else {
            cursor = database.rawQuery(sql, new String[] {
                    Integer.toString(cragId),
                    search
            });
        }

        if (cursor.moveToFirst()) {

            do {
                RouteListItem route = new RouteListItem();

                // Route
                route.setRouteId(cursor.getInt(0));

                // Sector
                route.setSectorId(cursor.getInt(1));
                route.setRouteName(cursor.getString(2));
                route.setGrade(cursor.getString(3));
                if (!cursor.isNull(4)) route.setGradeInt(cursor.getInt(4));
                route.setGenre(cursor.getString(5));
                route.setRating(cursor.getFloat(6));
                route.setDiscussionCount(cursor.getInt(7));
                route.setVideoCount(cursor.getInt(8));
                route.setThumbnailUrl(cursor.getString(9));
                route.setSectorName(cursor.getString(10));
                // A route without a sector gets a fixed display name instead of the joined sector
                // name.
                if (!route.hasSector()) {
                    route.setSectorName("unattached");
                }
                route.setImageUrl(cursor.getString(11));
                route.setImagePath(cursor.getString(12));

                if (cursor.getInt(13) != 0 && cursor.getInt(14) != 2) {
                    if (cursor.getInt(15) == 0) {
                        route.setDone("done");
                    } else {
                        route.setDone("todo");
                    }
                }

                route.setRouteServerId(cursor.getInt(16));
                route.setSyncRequired(cursor.getInt(17));
                // These integer flags become true only for the exact value 1; any other value
                // gives false.
                route.editable = cursor.getInt(18) == 1;
                route.deletable = cursor.getInt(19) == 1;
                route.suggestion = cursor.getInt(20) == 1;

                routes.add(route);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return routes;
    }

    /**
     * Returns only the text after ORDER BY, which is pasted straight into the SQL. Each result
     * must therefore be a valid ordering over the r, s and t aliases.
     */
    public final String orderClause(SortOrder order) {

        // Default ordering puts suggestions first. Next come routes whose sector has a
        // SectorOrder, ahead of those without, in that order. Then routes with a topo position
        // come before the rest, and grade breaks remaining ties. The default branch below returns
        // the same text.
        if (order == null) return "r.Suggestion DESC, CASE WHEN s.SectorOrder IS NULL THEN 1 ELSE 0 END, s.SectorOrder, CASE WHEN t.Position IS NULL THEN 1 ELSE 0 END, r.Grade";


        switch(order) {
            case GRADES_ASC:
                return "r.Grade ASC";
            case GRADES_DESC:
                return "r.Grade DESC";
            case RATING:
                return "r.Rating DESC";
            case ASCENTS:
                return "r.Ascents DESC";
            default:
                return "r.Suggestion DESC, CASE WHEN s.SectorOrder IS NULL THEN 1 ELSE 0 END, s.SectorOrder, CASE WHEN t.Position IS NULL THEN 1 ELSE 0 END, r.Grade";
        }
    }
}
