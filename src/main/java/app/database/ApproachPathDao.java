/*
 * Reads and writes approach paths in the ApproachPath table through a SQLiteDatabase supplied by
 * the caller. Reads return every path of one crag, with its stored point string parsed into
 * coordinates. Writes upsert a batch of paths in one transaction, and a separate batch changes
 * only the Visible flag of paths matched by Id.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sollevik.sollevik.models.ApproachPath;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ApproachPathDao {
    public SQLiteDatabase database;

    public ApproachPathDao(SQLiteDatabase database) {
        this.database = database;
    }

    public List<ApproachPath> getPathsForCrag(int cragId) {
        List<ApproachPath> paths = new ArrayList<>();

        Cursor result = database.query("ApproachPath",
                new String[] {"Id", "CragId", "Name", "PathPoints", "Color", "Visible"},
                "CragId = ?",
                new String[] {Integer.toString(cragId)},
                null, null, null);

        // An empty result skips the loop and returns an empty list. Columns are read by position,
        // so these indices must match the order of the projection above.
        if (result.moveToFirst()) {
            do {
                ApproachPath path = new ApproachPath();
                path.id = result.getInt(0);
                path.cragId = result.getInt(1);
                path.name = result.getString(2);

                // PathPoints is stored as "lat,lng;lat,lng;..."
                List<LatLng> coords = new ArrayList<>();
                // For a stored value of "59.9,10.7;60.0,10.8", split(";") gives two pairs, and
                // splitting each pair on "," yields one LatLng, so the path gets two points. A
                // pair without a comma, or with a part that is not a number, throws.
                for (String pair: result.getString(3).split(";")) {
                    String[] latlng = pair.split(",");
                    coords.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
                }

                path.path = coords;
                path.color = result.getString(4);
                // Only a stored 1 counts as visible; 0 or any other value reads as hidden.
                path.visible = result.getInt(5) == 1;
                paths.add(path);
            } while (result.moveToNext());
        }

        result.close();
        return paths;
    }

    public void insertPaths(List<ApproachPath> paths, int cragId) {
        database.beginTransaction();
        try {
        for (ApproachPath path : paths) {
            // REPLACE resolves a unique-key conflict by deleting the conflicting row before
            // inserting, so saving the same paths again does not fail on their Ids.
            SQLiteStatement statement = database.compileStatement("REPLACE INTO ApproachPath (Id,CragId,Name,PathPoints,Color,Visible) VALUES(?,?,?,?,?,?);");
            statement.bindLong(1, path.id);
            statement.bindLong(2, cragId);
            statement.bindString(3, path.name);
            statement.bindString(4, path.points);
            statement.bindString(5, path.color);
            statement.bindLong(6, path.visible ? 1 : 0);

            statement.executeInsert();
            statement.clearBindings();
        }
        // The rows are committed only when this is reached. If a bind throws first, the
        // transaction is rolled back.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void updateVisibility(List<ApproachPath> paths) {
        database.beginTransaction();
        for (ApproachPath path : paths) {
            // Rows are matched by Id alone, so a path whose Id is not stored changes nothing.
            SQLiteStatement statement = database.compileStatement("UPDATE ApproachPath SET Visible = ? WHERE Id = ?");
            statement.bindLong(1, path.visible ? 1 : 0);
            statement.bindLong(2, path.id);

            statement.executeUpdateDelete();
            statement.clearBindings();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
