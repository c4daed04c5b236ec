/*
 * Reads and writes rows of the Topo table through the database and tableName inherited from Table.
 * save inserts or updates a single topo. insertAll bulk-loads server topos in one transaction and
 * returns a map from server id to new local row id, which can be passed as TopoItemDao.insertAll's
 * topoIds to link items to their topo. A topo row holds only its SectorId, so the crag-level
 * queries reach the crag by joining Sector.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.SparseIntArray

import com.sollevik.sollevik.models.Photo
import com.sollevik.sollevik.models.Topo

import app.grade.MapHelpers

import timber.log.Timber

class TopoDao(db: SQLiteDatabase) : Table(db, "Topo") {
  /**
   * getById and getUnsyncedByCrag select exactly these names in this order and read each value at
   * columns.indexOf(name), so those two stay in step with this array; getUnsyncedByCrag also uses
   * the array's length to find the extra s.ServerId column.
   */
  val columns: Array<String> =
    arrayOf(
      "Id", "ServerId", "SectorId", "SmallUrl", "HugeUrl", "ContentUri", "Position",
      "SyncRequired", "UpdatedAt", "Ours", "Suggestion", "Public"
    )

  /**
   * Inserts when topo.id is 0 and otherwise updates the row with that Id. Returns the local row id
   * on success, or null when the insert fails or the update matches no row.
   */
  fun save(topo: Topo): Int? {
    val values = ContentValues()
    values.put("ServerId", topo.serverId)
    values.put("SectorId", topo.sectorId)
    values.put("HugeUrl", topo.getHugeUrl(false))
    values.put("ContentUri", topo.contentUri)
    values.put("Position", topo.position)
    values.put("SyncRequired", topo.syncRequired)
    values.put("UpdatedAt", topo.updatedAt)
    // Booleans are stored as 1 or 0, which is why the readers below compare with 1.
    values.put("Ours", topo.ours)
    values.put("Suggestion", topo.suggestion)
    values.put("Public", topo.isPublic)

    if (topo.id == 0) {
      val id = database.insert(tableName, null, values)

      // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as saved.
      if (id > 0) {
        return id.toInt()
      }
    } else {
      val rowsAffected =
        database.update(tableName, values, "Id = ?", arrayOf(topo.id.toString()))
      if (rowsAffected > 0) {
        return topo.id
      }
    }
    return null
  }

  /**
   * COUNT(*) yields one row even when nothing matches, so an unknown crag gives 0.
   */
  fun countByCrag(cragId: Int): Int {
    val query =
      """
      SELECT COUNT(*)
      FROM $tableName t 
      JOIN Sector s ON t.SectorId = s.Id 
      WHERE s.CragId = ?
      """.trimIndent()
    val cursor = database.rawQuery(query, arrayOf(cragId.toString()))
    var result = 0
    if (cursor.moveToFirst()) {
      result = cursor.getInt(0)
    }
    cursor.close()
    return result
  }

  /**
   * Builds Photo objects for every topo whose sector is in the crag, filling only local id, server
   * id, HugeUrl and ContentUri, with topoPhoto set to true on each.
   */
  fun getPhotosByCrag(cragId: Int): List<Photo> {
    val query =
      """
      SELECT t.Id, 
      t.ServerId, 
      t.HugeUrl, 
      t.ContentUri 
      FROM $tableName t 
      JOIN Sector s ON t.SectorId = s.Id 
      WHERE s.CragId = ?
      """.trimIndent()
    val cursor = database.rawQuery(query, arrayOf(cragId.toString()))
    val photos = mutableListOf<Photo>()
    if (cursor.moveToFirst()) {
      do {
        val photo = Photo().apply {
          id = cursor.getInt(0)
          serverId = cursor.getInt(1)
          hugeUrl = cursor.getString(2)
          contentUri = cursor.getString(3)
          topoPhoto = true
        }
        photos.add(photo)
      } while (cursor.moveToNext())
    }
    cursor.close()

    return photos
  }

  /**
   * Returns null when no row has this Id.
   */
  fun getById(id: Int): Topo? {
    val query =
      """
      SELECT ${columns.joinToString(",")}
      FROM $tableName
      WHERE Id = ?
      LIMIT 1
      """.trimIndent()
    val cursor = database.rawQuery(query, arrayOf(id.toString()))

    var topo: Topo? = null
    if (cursor.moveToFirst()) {
      topo = Topo().apply {
        this.id = cursor.getInt(columns.indexOf("Id"))
        serverId = cursor.getInt(columns.indexOf("ServerId"))
        sectorId = cursor.getInt(columns.indexOf("SectorId"))
        hugeUrl = cursor.getString(columns.indexOf("HugeUrl"))
        contentUri = cursor.getString(columns.indexOf("ContentUri"))
        position = cursor.getInt(columns.indexOf("Position"))
        syncRequired = cursor.getInt(columns.indexOf("SyncRequired"))
        updatedAt = cursor.getInt(columns.indexOf("UpdatedAt"))
        ours = cursor.getInt(columns.indexOf("Ours")) == 1
        suggestion = cursor.getInt(columns.indexOf("Suggestion")) == 1
        isPublic = cursor.getInt(columns.indexOf("Public")) == 1
      }
    }
    cursor.close()

    return topo
  }

  /**
   * Values are read by fixed index, so the getters must follow this SELECT list, which differs
   * from columns (Position is fourth here). Ties on Position put the higher Id first: rows
   * (Position 1, Id 5), (1, 7), (0, 3) come back as Id 3, 7, 5.
   */
  fun getBySector(sectorId: Int): List<Topo> {
    val query =
      """
      SELECT 
        t.Id, 
        t.ServerId, 
        t.SectorId, 
        t.Position, 
        t.HugeUrl, 
        t.ContentUri, 
        t.SyncRequired, 
        t.UpdatedAt, 
        t.Ours, 
        t.Suggestion, 
        t.Public 
      FROM $tableName t 
      WHERE t.SectorId = ? 
      ORDER BY t.Position ASC, t.Id DESC
      """.trimIndent()
    val cursor = database.rawQuery(query, arrayOf(sectorId.toString()))
    val topos = mutableListOf<Topo>()
    if (cursor.moveToFirst()) {
      do {
        val topo = Topo().apply {
          id = cursor.getInt(0)
          serverId = cursor.getInt(1)
          this.sectorId = cursor.getInt(2)
          position = cursor.getInt(3)
          hugeUrl = cursor.getString(4)
          contentUri = cursor.getString(5)
          syncRequired = cursor.getInt(6)
          updatedAt = cursor.getInt(7)
          ours = cursor.getInt(8) == 1
          suggestion = cursor.getInt(9) == 1
          isPublic = cursor.getInt(10) == 1
        }
        topos.add(topo)
      } while (cursor.moveToNext())
    }
    cursor.close()

    return topos
  }

  /**
   * Returns the crag's topos with SyncRequired above 0, each carrying its sector's server id.
   * joinToString(",t.", "t.") prefixes every name, producing t.Id,t.ServerId,...,t.Public, so the
   * names do not clash with the joined tables' columns.
   */
  fun getUnsyncedByCrag(cragId: Int): List<Topo> {
    val query = """
      SELECT ${columns.joinToString(",t.", "t.")},s.ServerId
      FROM $tableName t 
      JOIN Sector s
      ON s.Id = t.SectorId
      JOIN Crag c
      ON c.Id = s.CragId
      WHERE c.Id = ? AND t.SyncRequired > 0
      """.trimIndent()
    val cursor = database.rawQuery(query, arrayOf(cragId.toString()))
    val result = mutableListOf<Topo>()

    // Starting before the first row, moveToNext also covers an empty cursor.
    while (cursor.moveToNext()) {
      val topo = Topo().apply {
        id = cursor.getInt(columns.indexOf("Id"))
        serverId = cursor.getInt(columns.indexOf("ServerId"))
        sectorId = cursor.getInt(columns.indexOf("SectorId"))
        hugeUrl = cursor.getString(columns.indexOf("HugeUrl"))
        contentUri = cursor.getString(columns.indexOf("ContentUri"))
        position = cursor.getInt(columns.indexOf("Position"))
        syncRequired = cursor.getInt(columns.indexOf("SyncRequired"))
        updatedAt = cursor.getInt(columns.indexOf("UpdatedAt"))
        ours = cursor.getInt(columns.indexOf("Ours")) == 1
        suggestion = cursor.getInt(columns.indexOf("Suggestion")) == 1
        isPublic = cursor.getInt(columns.indexOf("Public")) == 1
        // s.ServerId is selected right after the table columns
        sectorServerId = cursor.getInt(columns.size)
      }
      result.add(topo)
    }
    cursor.close()

    return result
  }

  /**
   * The SectorId stored for each topo is the local id that sectorIds gives for its sectorServerId.
   * If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back the
   * whole batch. Only rows that executeInsert accepts enter the returned map. For example, server
   * ids 40 and 41 inserted as rows 7 and 8 give {40→7, 41→8}.
   */
  fun insertAll(topos: List<Topo>, sectorIds: SparseIntArray, useXlSize: Boolean): SparseIntArray {
    val localIds = SparseIntArray()
    val query =
      """
      INSERT INTO $tableName 
      (
        ServerId,
        SectorId,
        Position,
        SmallUrl,
        HugeUrl,
        UpdatedAt,
        Ours,
        Suggestion,
        Public
      ) 
      VALUES(?,?,?,?,?,?,?,?,?)
      """.trimIndent()

    database.beginTransaction()
    try {

    topos.forEach { routeSector: Topo ->
      val statement = database.compileStatement(query)
      statement.bindLong(1, routeSector.serverId.toLong())
      statement.bindLong(2, sectorIds[routeSector.sectorServerId].toLong())
      statement.bindLong(3, routeSector.position.toLong())
      // A missing image url is left unbound, which stores NULL.
      routeSector.photo?.getGsonImageUrl("small")?.let { statement.bindString(4, it) }
      // useXlSize picks the "size_xl" url instead of "huge" for the HugeUrl column.
      routeSector.photo?.getGsonImageUrl(
          if (useXlSize) {
            "size_xl"
          } else {
            "huge"
          }
        )?.let { statement.bindString(5, it) }
      statement.bindLong(6, routeSector.updatedAt.toLong())
      statement.bindLong(7, MapHelpers.booleanToLong(routeSector.ours))
      statement.bindLong(8, MapHelpers.booleanToLong(routeSector.suggestion))
      statement.bindLong(9, MapHelpers.booleanToLong(routeSector.isPublic))

      val insertId = statement.executeInsert()
      // executeInsert returns -1 when no row was inserted; that topo is left out of the returned
      // map.
      when (insertId != -1L) {
        true -> localIds.append(routeSector.serverId, insertId.toInt())
        else -> {}
      }
      statement.clearBindings()
    }

    database.setTransactionSuccessful()
    } finally {
      database.endTransaction()
    }

    Timber.i("store topos: %d", localIds.size())
    return localIds
  }
}
