/*
 * Stores and reads the map markers of one crag in the Marker table. insertMarkers writes a list of
 * markers under a local crag id inside one transaction. getMarkersByCrag reads them back as
 * MapMarker objects.
 */
package app.database

import android.database.sqlite.SQLiteDatabase

import com.sollevik.sollevik.models.MapMarker

import timber.log.Timber

class MarkerTable(private val database: SQLiteDatabase) {


    /**
     * Columns are read by position from SELECT *, so this depends on the table's column order: ids
     * first, then Lat, Lng, Kind and Info. Coordinates come back as strings, and a null or blank
     * Info becomes "Parking space".
     */
    fun getMarkersByCrag(cragId: Int): List<MapMarker> {
        val markers: ArrayList<MapMarker> = ArrayList<MapMarker>()
        database
                .rawQuery("""SELECT * 
FROM Marker 
WHERE CragId = ?""", arrayOf(cragId.toString()))
                .use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            markers.add(MapMarker(
                                    cursor.getInt(0),
                                    cursor.getInt(1),
                                    cursor.getInt(2),
                                    cursor.getDouble(3).toString(),
                                    cursor.getDouble(4).toString(),
                                    cursor.getString(5),
                                    if (cursor.getString(6) != null && !cursor.getString(6).isBlank()) cursor.getString(6) else "Parking space"
                            ))
                        } while (cursor.moveToNext())
                    }
                }
        return markers
    }

    fun insertMarkers(mapMarkers: List<MapMarker>, cragId: Int) {
        var affectedRowsCount = 0
        // All inserts share one transaction, so a failure partway through leaves no markers from
        // this call stored.
        database.beginTransaction()
        try {
        for (marker in mapMarkers) {
            val sql = """INSERT INTO Marker 
(
  ServerId,
  CragId,
  Lat,
  Lng,
  Kind,
  Info
) 
VALUES(?,?,?,?,?,?)"""
            // A fresh statement is compiled for every marker, and its bindings are cleared after
            // each insert.
            val stmt = database.compileStatement(sql)
            stmt.bindLong(1, marker.serverId.toLong())
            stmt.bindLong(2, cragId.toLong())
            stmt.bindDouble(3, marker.position.latitude)
            stmt.bindDouble(4, marker.position.longitude)
            stmt.bindString(5, marker.kind)
            // When info is null, parameter 6 stays unbound and SQLite inserts NULL for Info.
            if (marker.info != null) {
                stmt.bindString(6, marker.info)
            }
            val markerId = stmt.executeInsert()
            // executeInsert returns -1 when the row was not inserted, so only successful rows are
            // counted.
            if (markerId != -1L) {
                affectedRowsCount++
            }
            stmt.clearBindings()
        }
        // If any bind or insert throws, this is skipped and the transaction rolls back.
        database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // Reached only after a successful commit, since an exception skips it.
        Timber.i("store markers: %d", affectedRowsCount)
    }

}
