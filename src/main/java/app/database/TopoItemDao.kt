/*
 * Persists TopoItem rows. Each row links a local TopoId and RouteId and keeps its points as a Gson
 * JSON string in PointsJson. save writes one item, and makeRoomForOrder calls it to shift
 * SectorOrder values. insertAll bulk-loads server items in one transaction, turning topo and route
 * server ids into local ids through maps such as the one TopoDao.insertAll returns. Readers decode
 * PointsJson back into List<PointF> through the PointsToken type tokens.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.SparseIntArray

import com.sollevik.sollevik.models.TopoItem
import com.google.gson.Gson

import app.grade.MapHelpers

import timber.log.Timber

class TopoItemDao(db: SQLiteDatabase) : Table(db, "TopoItem") {

  /**
   * Inserts when id is 0 and otherwise updates that row. Returns the local id, or null if the
   * insert fails or no row matches. orderNumber is stored in the SectorOrder column.
   */
  fun save(topoItem: TopoItem): Int? {
    val values = ContentValues()
    values.put("ServerId", topoItem.serverId)
    values.put("TopoId", topoItem.topoId)
    values.put("RouteId", topoItem.routeId)
    values.put("PointsJson", Gson().toJson(topoItem.points))
    values.put("Editable", topoItem.editable)
    values.put("Deletable", topoItem.deletable)
    values.put("SyncRequired", topoItem.syncRequired)
    values.put("SectorOrder", topoItem.orderNumber)
    values.put("Ours", topoItem.ours)
    values.put("Suggestion", topoItem.suggestion)
    values.put("Public", topoItem.isPublic)

    if (topoItem.id == 0) {
      val id = database.insert(tableName, null, values)
      if (id > 0) {
        return id.toInt()
      }
    } else {
      val rowsAffected =
        database.update(tableName, values, "Id = ?", arrayOf(topoItem.id.toString()))
      if (rowsAffected > 0) {
        return topoItem.id
      }
    }
    return null
  }

  /**
   * Items reach the crag through their topo's sector, so an item without matching Topo and Sector
   * rows is not counted.
   */
  fun countByCrag(cragId: Int): Int {
    val query =
      """
      SELECT COUNT(*)
      FROM $tableName ti 
      JOIN Topo t ON ti.TopoId = t.Id 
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
   * Returns null if no row has this Id. Getters use positions in this SELECT list, where
   * PointsJson is third and RouteId comes before TopoId.
   */
  fun getById(topoItemId: Int): TopoItem? {
    var topoItem: TopoItem? = null
    val cursor =
      database.rawQuery(
        """
      SELECT 
        Id, 
        ServerId,
        PointsJson, 
        RouteId, 
        TopoId, 
        Editable, 
        Deletable, 
        SyncRequired, 
        SectorOrder,
        Ours,
        Suggestion,
        Public
      FROM $tableName 
      WHERE Id = ?
      LIMIT 1
      """.trimIndent(),
        arrayOf(topoItemId.toString())
      )
    val gson = Gson()

    if (cursor.moveToFirst()) {
      topoItem = TopoItem().apply {
        id = cursor.getInt(0)
        serverId = cursor.getInt(1)
        // The token carries the List<PointF> generic type that Gson needs to rebuild the points; a
        // plain class literal would lose the element type.
        points = gson.fromJson(
          cursor.getString(2), PointsTokenById().type
        )
        routeId = cursor.getInt(3)
        topoId = cursor.getInt(4)
        editable = cursor.getInt(5) == 1
        deletable = cursor.getInt(6) == 1
        syncRequired = cursor.getInt(7)
        orderNumber = cursor.getInt(8)
        ours = cursor.getInt(9) == 1
        suggestion = cursor.getInt(10) == 1
        isPublic = cursor.getInt(11) == 1
      }
    }

    cursor.close()
    return topoItem
  }

  /**
   * Ties on SectorOrder put the lower Id first: (order 2, Id 9), (1, 4), (2, 6) come back as Id 4,
   * 6, 9.
   */
  fun getByTopo(topoId: Int): MutableList<TopoItem> {
    val cursor = database.rawQuery(
      """
      SELECT 
        Id, 
        ServerId, 
        PointsJson, 
        RouteId, 
        TopoId, 
        Editable, 
        Deletable, 
        SyncRequired,
        SectorOrder,
        Ours,
        Suggestion,
        Public
      FROM $tableName 
      WHERE TopoId = ?
      ORDER BY SectorOrder ASC, Id ASC
      """.trimIndent(), arrayOf(topoId.toString())
    )
    val gson = Gson()
    val topoItems = mutableListOf<TopoItem>()

    if (cursor.moveToFirst()) {
      do {
        val topoItem = TopoItem().apply {
          id = cursor.getInt(0)
          serverId = cursor.getInt(1)
          points = gson.fromJson(
            cursor.getString(2), PointsTokenByTopo().type
          )
          routeId = cursor.getInt(3)
          this.topoId = cursor.getInt(4)
          editable = cursor.getInt(5) == 1
          deletable = cursor.getInt(6) == 1
          syncRequired = cursor.getInt(7)
          orderNumber = cursor.getInt(8)
          ours = cursor.getInt(9) == 1
          suggestion = cursor.getInt(10) == 1
          isPublic = cursor.getInt(11) == 1
        }
        topoItems.add(topoItem)
      } while (cursor.moveToNext())
    }

    cursor.close()
    return topoItems
  }

  /**
   * Reaches the crag through the item's Route rather than its topo's sector. The topo and route
   * server ids are added as columns 12 and 13. Inner joins drop any item whose Topo or Route row
   * is absent.
   */
  fun getUnsyncedByCrag(cragId: Int): List<TopoItem> {
    val cursor = database.rawQuery(
      """
      SELECT 
        ti.Id, 
        ti.ServerId, 
        ti.PointsJson, 
        ti.RouteId, 
        ti.TopoId, 
        ti.Editable, 
        ti.Deletable, 
        ti.SyncRequired,
        ti.SectorOrder,
        ti.Ours,
        ti.Suggestion,
        ti.Public,
        t.ServerId,
        r.ServerId
      FROM $tableName ti
      INNER JOIN Topo t ON t.Id = ti.TopoId
      INNER JOIN Route r ON r.Id = ti.RouteId
      INNER JOIN Crag c ON c.Id = r.CragId
      WHERE c.Id = ? AND ti.SyncRequired > 0
      """.trimIndent(), arrayOf(cragId.toString())
    )
    val gson = Gson()
    val result = mutableListOf<TopoItem>()

    while (cursor.moveToNext()) {
      val topoItem = TopoItem().apply {
        id = cursor.getInt(0)
        serverId = cursor.getInt(1)
        points = gson.fromJson(
          cursor.getString(2), PointsTokenUnsynced().type
        )
        routeId = cursor.getInt(3)
        topoId = cursor.getInt(4)
        editable = cursor.getInt(5) == 1
        deletable = cursor.getInt(6) == 1
        syncRequired = cursor.getInt(7)
        orderNumber = cursor.getInt(8)
        ours = cursor.getInt(9) == 1
        suggestion = cursor.getInt(10) == 1
        isPublic = cursor.getInt(11) == 1
        topoServerId = cursor.getInt(12)
        routeServerId = cursor.getInt(13)
      }
      result.add(topoItem)
    }
    cursor.close()

    return result
  }

  // Shifts the other items of the topo at or after the new item's order one place back.
  fun makeRoomForOrder(newTopoItem: TopoItem, topoId: Int) {
    // Compares against stored order values. Example: a new item at order 2 with others stored at
    // 1, 2, 3 leaves 1 in place and moves the rest to 3 and 4. The new item is excluded by id, so
    // if it is already saved it is not shifted itself. Each shift is a separate save, outside any
    // transaction.
    getByTopo(topoId)
      .filterNot { topoItem: TopoItem -> topoItem.id == newTopoItem.id }
      .filter { topoItem: TopoItem -> topoItem.orderNumber >= newTopoItem.orderNumber }
      .forEach { topoItem: TopoItem ->
        topoItem.orderNumber += 1
        // save takes the update branch here because rows read from the table carry a non-zero id.
        save(topoItem)
      }
  }

  /**
   * topoIds and routeIds map server ids to local row ids. Unlike TopoDao.insertAll, this returns
   * nothing and only logs the number of inserted items.
   */
  fun insertAll(topoItems: List<TopoItem>, topoIds: SparseIntArray, routeIds: SparseIntArray) {
    val query =
      """
      INSERT INTO $tableName 
      (
        ServerId, 
        TopoId,
        RouteId,
        PointsJson,
        Editable,
        Deletable,
        SectorOrder,
        Ours,
        Suggestion,
        Public
      ) 
      VALUES(?,?,?,?,?,?,?,?,?,?)
      """.trimIndent()
    database.beginTransaction()
    val gson = Gson()
    var count = 0
    try {

    topoItems.forEach { topoItem: TopoItem ->
      if (topoIds[topoItem.topoServerId] != 0 && routeIds[topoItem.routeServerId] != 0) {
        val statement = database.compileStatement(query)
        statement.bindLong(1, topoItem.serverId.toLong())
        statement.bindLong(2, topoIds[topoItem.topoServerId].toLong())
        statement.bindLong(3, routeIds[topoItem.routeServerId].toLong())
        statement.bindString(4, gson.toJson(topoItem.points))
        statement.bindLong(5, MapHelpers.booleanToLong(topoItem.editable))
        statement.bindLong(6, MapHelpers.booleanToLong(topoItem.deletable))
        statement.bindLong(7, topoItem.orderNumber.toLong())
        statement.bindLong(8, MapHelpers.booleanToLong(topoItem.ours))
        statement.bindLong(9, MapHelpers.booleanToLong(topoItem.suggestion))
        statement.bindLong(10, MapHelpers.booleanToLong(topoItem.isPublic))

        // executeInsert returns -1 on failure; only successful rows add to count.
        when (statement.executeInsert() != -1L) {
          true -> count++
          else -> {}
        }
        statement.clearBindings()
      }
    }

    // Reached only when no insert threw; without it, endTransaction rolls back every item of this
    // call.
    database.setTransactionSuccessful()
    } finally {
      database.endTransaction()
    }
    Timber.i("store topoItems: %d", count)
  }
}
