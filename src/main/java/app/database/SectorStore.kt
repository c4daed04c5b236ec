/*
 * Maps Sector rows in SQLite to Sector models through the database and tableName inherited from
 * Table. A single sector is inserted or updated depending on whether it already has a local id,
 * while bulk inserts run in one transaction and return a map from server id to local id. Some
 * readers use SELECT * and read by position; others select the columns array explicitly and look
 * up each index with indexOf, so both the array order and the table's column order matter.
 * loadSectorSummaries adds route and topo counts and an image url for list display.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.SparseIntArray
import app.grade.MapHelpers.toBitInt
import com.sollevik.sollevik.models.Sector
import timber.log.Timber

class SectorStore(db: SQLiteDatabase) : Table(db, "Sector") {
  /**
   * Order matters: loadUnsyncedSectors selects these columns in this order, finds each value with
   * indexOf, and reads the crag server id at index columns.size.
   */
  private val columns = arrayOf(
    "Id",
    "ServerId",
    "CragId",
    "Name",
    "Kind",
    "Lat",
    "Lng",
    "EndLat",
    "EndLng",
    "SectorOrder",
    "SyncRequired",
    "Editable",
    "Deletable",
    "UpdatedAt"
  )

  /**
   * Writes every column except Id and SectorOrder, so an update keeps the stored order. Returns
   * the new local id after an insert, the existing id after an update that matched a row, and null
   * when insert returns -1 or no row matched.
   */
  fun saveSector(sector: Sector): Int? {
    val p = sector.mapBoxPosition
    val e = sector.mapBoxEndPosition

    val cv = ContentValues()
    cv.put("ServerId", sector.serverId)
    cv.put("CragId", sector.cragId)
    cv.put("Name", sector.name)
    cv.put("Kind", sector.kind)
    cv.put("Lat", p.latitude)
    cv.put("Lng", p.longitude)
    // A missing end position puts NULL into both end columns, which the readers treat as having no
    // end position.
    cv.put("EndLat", e?.latitude)
    cv.put("EndLng", e?.longitude)
    cv.put("SyncRequired", sector.syncRequired)
    cv.put("Editable", sector.editable)
    cv.put("Deletable", sector.deletable)
    cv.put("UpdatedAt", sector.updatedAt)

    return if (sector.id == 0) {
      // insert
      val insertId = database.insert(tableName, null, cv)
      if (insertId > 0) insertId.toInt() else null
    } else {
      // update
      val rowsAffected = database.update(tableName, cv, "Id = ?", arrayOf(sector.id.toString()))
      if (rowsAffected > 0) sector.id else null
    }
  }

  fun getSector(sectorId: Int): Sector? {
    var sector: Sector? = null
    // SELECT * is read by position below, so indexes 0 to 13 depend on the table's column order;
    // index 9 is not read.
    val c = database.rawQuery("SELECT *  FROM $tableName " +
        "WHERE Id = $sectorId", null)
    if (c.moveToFirst()) {
      sector = Sector()
      sector.id = c.getInt(0)
      sector.serverId = c.getInt(1)
      sector.cragId = c.getInt(2)
      sector.name = c.getString(3)
      sector.kind = c.getString(4)
      sector.setPosition(c.getDouble(5), c.getDouble(6))
      // A NULL end coordinate leaves the end position unset.
      if (!c.isNull(7)) {
        sector.setEndPosition(c.getDouble(7), c.getDouble(8))
      }
      sector.syncRequired = c.getInt(10)
      sector.editable = c.getInt(11) == 1
      sector.deletable = c.getInt(12) == 1
      sector.updatedAt = c.getInt(13)
    }
    c.close()
    return sector
  }

  /**
   * Per-sector route and topo counts are computed in subqueries grouped by sector Id and joined
   * back on Id. Each sector therefore gets its own counts and its own result row.
   */
  fun loadSectorSummaries(cragId: Int): List<Sector> {
    val ret = mutableListOf<Sector>()
    // COUNT over a LEFT JOIN gives 0 for a sector with no routes or topos. The final LEFT JOIN
    // Topo yields one row per topo, and GROUP BY s.Id folds them back into one row; SQLite then
    // takes SmallUrl and ContentUri from one of those topo rows, or NULL when the sector has none.
    val sql: String = """
      SELECT 
        s.Id, 
        s.ServerId, 
        s.Name, 
        s.SyncRequired,
        r.Count, 
        t.Count, 
        t.SmallUrl, 
        t.ContentUri 
      FROM $tableName s 
      LEFT JOIN (
        SELECT 
          s.Id AS SummaryId, 
          COUNT(r.Id) AS Count 
        FROM Sector s 
        LEFT JOIN Route r 
          ON r.SectorId = s.Id 
        GROUP BY s.Id
      ) r 
        ON r.SummaryId = s.Id 
      LEFT JOIN (
        SELECT 
          s.Id AS SummaryId, 
          COUNT(t.Id) AS Count 
        FROM Sector s 
        LEFT JOIN Topo t 
          ON t.SectorId = s.Id 
        GROUP BY s.Id
      ) t 
        ON t.SummaryId = s.Id 
      LEFT JOIN Topo t 
        ON t.SectorId = s.Id 
      WHERE s.CragId = ? 
      GROUP BY s.Id 
      ORDER BY s.Name
      """.trimIndent()

    val c = database.rawQuery(sql, arrayOf(cragId.toString()))
    if (c.moveToFirst()) {
      do {
        val s = Sector()
        s.id = c.getInt(0)
        s.serverId = c.getInt(1)
        s.name = c.getString(2)
        s.syncRequired = c.getInt(3)
        s.routeCount = c.getInt(4)
        s.topoCount = c.getInt(5)
        // prefer the topo's content uri, fall back to its small url
        s.sectorImgUrl = if (c.getString(7) != null) {
          c.getString(7)
        } else {
          c.getString(6)
        }
        ret.add(s)
      } while (c.moveToNext())
    }
    c.close()
    return ret
  }

  fun loadSectorsByCrag(cragId: Int): List<Sector> {
    val ret = mutableListOf<Sector>()
    // Reads by position like getSector but leaves SectorOrder, SyncRequired and UpdatedAt unset,
    // and no ORDER BY is given, so row order is unspecified.
    val c = database.rawQuery(
      "SELECT *  FROM $tableName " +
      "WHERE CragId = ?",
      arrayOf(cragId.toString())
    )
    if (c.moveToFirst()) {
      do {
        val s = Sector()
        s.id = c.getInt(0)
        s.serverId = c.getInt(1)
        s.cragId = c.getInt(2)
        s.name = c.getString(3)
        s.kind = c.getString(4)
        s.setPosition(c.getDouble(5), c.getDouble(6))
        if (!c.isNull(7)) {
          s.setEndPosition(c.getDouble(7), c.getDouble(8))
        }
        s.editable = c.getInt(11) == 1
        s.deletable = c.getInt(12) == 1
        ret.add(s)
      } while (c.moveToNext())
    }
    c.close()
    return ret
  }

  fun loadUnsyncedSectors(cragId: Int): List<Sector> {
    // The joinToString prefix and separator put the s alias on every column, e.g. Id, ServerId,
    // CragId becomes s.Id,s.ServerId,s.CragId. Only sectors with SyncRequired above zero are
    // returned.
    val c = database.rawQuery("""
      SELECT ${columns.joinToString(",s.", "s.")},c.ServerId
      FROM $tableName s 
      JOIN Crag c
      ON c.Id = s.CragId
      WHERE c.Id = ? AND s.SyncRequired > 0
      """.trimIndent(),
      arrayOf(cragId.toString())
    )

    val sectors = mutableListOf<Sector>()
    // A fresh cursor sits before the first row, so moveToNext alone visits every row, and an empty
    // result skips the loop.
    while (c.moveToNext()) {
      val s = Sector()
      s.id = c.getInt(columns.indexOf("Id"))
      s.serverId = c.getInt(columns.indexOf("ServerId"))
      s.cragId = c.getInt(columns.indexOf("CragId"))
      s.name = c.getString(columns.indexOf("Name"))
      s.kind = c.getString(columns.indexOf("Kind"))
      s.setPosition(
        c.getDouble(columns.indexOf("Lat")),
        c.getDouble(columns.indexOf("Lng"))
      )
      val endLatIndex = columns.indexOf("EndLat")
      // A NULL EndLat leaves the end position unset.
      val endLat: Double? = if (c.isNull(endLatIndex)) null else c.getDouble(endLatIndex)
      if (endLat != null) {
        s.setEndPosition(endLat, c.getDouble(columns.indexOf("EndLng")))
      }
      s.order = c.getInt(columns.indexOf("SectorOrder"))
      s.syncRequired = c.getInt(columns.indexOf("SyncRequired"))
      s.updatedAt = c.getInt(columns.indexOf("UpdatedAt"))
      // the crag's server id is selected right after the sector columns
      s.cragServerId = c.getInt(columns.size)
      sectors.add(s)
    }
    c.close()
    return sectors
  }

  /**
   * Inserts each sector with its list position as SectorOrder, e.g. the third sector gets 2, and
   * returns a map from each sector's serverId to its new local row id.
   */
  fun insertSectors(sectors: List<Sector>, cragId: Int): SparseIntArray {
    val sectorSparse = SparseIntArray()

    val qString = """
      INSERT INTO $tableName 
      (
        ServerId, 
        CragId, 
        Name, 
        Kind, 
        Lat, 
        Lng, 
        EndLat, 
        EndLng,
        SectorOrder,
        Editable,
        Deletable,
        UpdatedAt 
      ) 
      VALUES (?,?,?,?,?,?,?,?,?,?,?,?)
      """.trimIndent()

    database.beginTransaction()
    try {
    for ((order, s) in sectors.withIndex()) {
      // A statement is compiled for each sector; when endPosition is null, parameters 7 and 8 stay
      // unbound and SQLite stores NULL.
      val st = database.compileStatement(qString)
      st.bindLong(1, s.serverId.toLong())
      st.bindLong(2, cragId.toLong())
      st.bindString(3, s.name)
      st.bindString(4, s.kind)
      st.bindDouble(5, s.position.latitude)
      st.bindDouble(6, s.position.longitude)
      if (s.endPosition != null) {
        st.bindDouble(7, s.endPosition!!.latitude)
        st.bindDouble(8, s.endPosition!!.longitude)
      }
      st.bindLong(9, order.toLong())
      st.bindLong(10, s.editable.toBitInt().toLong())
      st.bindLong(11, s.deletable.toBitInt().toLong())
      st.bindLong(12, s.updatedAt.toLong())

      val insertId = st.executeInsert()
      // executeInsert returns -1 on failure, and such sectors are left out of the returned map.
      if (insertId != -1L) {
        sectorSparse.append(s.serverId, insertId.toInt())
      }

      st.clearBindings()
    }
      // Marking success lets endTransaction commit every insert; if anything in the loop throws,
      // the finally block ends the transaction without it and all the inserts are rolled back.
      database.setTransactionSuccessful()
    } finally {
      database.endTransaction()
    }
    Timber.i("store sectors: %d", sectorSparse.size())
    return sectorSparse
  }
}
