/*
 * Reads and writes the Crag rows through the database handle and table name from Table. Crag reads
 * select columns and turn each cursor row into a Crag with readCrag, and list queries come back
 * sorted by name. Writes take three shapes: saveCrag for crags edited here or their synced copies,
 * insertCrags for full server rows that replace stored ones, and replaceCragsByVisibility for the
 * map list of one visibility, which also deletes crags gone from it. The last two each run in one
 * transaction.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.SparseIntArray

import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Team
import com.google.gson.Gson

import timber.log.Timber

/**
 * Rows of the Crag table. DataLevel tells how much of a crag is stored: 1 for the map list, 2 for
 * the short crag with its photo, 3 for the full crag and 4 for the full crag with premium content.
 * Offline is 0 for an online crag, 1 for a downloaded one and 2 for one whose download is pending.
 */
class CragDao(db: SQLiteDatabase) : Table(db, "Crag") {
    /**
     * readCrag reads the cursor by positions in this array, so every query here selects it as is.
     */
    val columns = arrayOf("Id", "ServerId", "Name", "Lat", "Lng", "Description", "History",
            "AccessInfo", "FavouriteCount", "LocalUpdatedAt", "Offline", "GradeCounts", "SportCount",
            "TradCount", "BoulderCount", "DWSCount", "DataLevel", "PremiumActive", "ParamId",
            "AccessStatus", "MaintainerTeamId", "MaintainerTeamName", "UserMaintainership",
            "MaintenanceState", "Editable", "Deletable", "Suggestable", "Addable", "SyncRequired",
            "UpdatedAt", "ContentSyncRequired", "TopoImageLimit", "TopoItemLimit", "Location",
            "NearbyCragIds", "Visibility", "PendingMaintainership", "InReview", "FrontPagePhotoId")

    /**
     * Matches the local id, not the server id; at most one row is read.
     */
    fun getCragById(id: Int): Crag? {
        val cursor = database.query(tableName, columns, "Id = ?", arrayOf(id.toString()),
                null, null, null, "1")
        // Null when no row has that id.
        val crag = if (cursor.moveToFirst()) readCrag(cursor) else null
        cursor.close()
        return crag
    }

    /**
     * All stored crags at every data level and offline state, sorted by name.
     */
    fun getCrags(): List<Crag> = queryCrags(null, null)

    /**
     * switches holds the filter switches in the order AppPreferences stores them; the first five
     * apply to crags: boulder, sport, trad, dws and free. When no genre switch is on, the genres do
     * not filter; otherwise a crag is kept when it has routes of a chosen genre or no counted
     * routes at all. With the free switch off, only crags without premium topos are kept.
     */
    fun getFilteredCrags(switches: BooleanArray, withPhotos: Boolean): List<Crag> {
        // switches needs at least five entries, since index 4 is read below.
        val genreFilter = switches[0] || switches[1] || switches[2] || switches[3]
        // Example: with only boulder on, a crag with 3 sport routes and 0 boulders is dropped, one
        // with no counted routes stays, and with free off any premium crag is dropped whatever its
        // routes.
        val crags = getCrags().filter { crag ->
            val counts = intArrayOf(crag.boulderCount, crag.sportCount, crag.tradCount, crag.dwsCount)
            (!genreFilter || counts.all { it == 0 } || (0..3).any { switches[it] && counts[it] > 0 }) &&
                    (switches[4] || !crag.isPremium)
        }
        // Photos cost one query per crag and are read only when asked for.
        if (withPhotos) {
            for (crag in crags) {
                crag.photos = AppDatabase.photos.getPhotosByCrag(crag.id)
            }
        }
        return crags
    }

    // Crags come back in the order of the ids; unknown ids are left out.
    fun getCragsByIds(ids: List<Int>): List<Crag> = ids.mapNotNull { getCragById(it) }

    /**
     * Downloaded (1) and pending (2) crags both count.
     */
    fun getOfflineCrags(): List<Crag> = queryCrags("Offline > 0", null)

    fun getCragCount(): Int {
        // Counts every row, whatever its data level or offline state.
        val cursor = database.rawQuery("SELECT COUNT(*) FROM $tableName", null)
        var count = 0
        // An empty table still gives one row, holding 0.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0)
        }
        cursor.close()
        return count
    }

    /**
     * Null when the crag is not stored.
     */
    fun getDataLevel(id: Int): Int? {
        // Reads the one column without building a Crag.
        val cursor = database.query(tableName, arrayOf("DataLevel"), "Id = ?",
                arrayOf(id.toString()), null, null, null, "1")
        val level = if (cursor.moveToFirst()) cursor.getInt(0) else null
        cursor.close()
        return level
    }

    // A saved crag is one kept for offline use (Offline 1).
    fun isSaved(cragId: Int): Boolean = getCragById(cragId)?.offline == 1

    /**
     * Writes only the Offline flag, to 1; the crag's content is not fetched here.
     */
    fun add(cragId: Int) {
        updateRow(cragId, mapOf("Offline" to "1"))
    }

    /**
     * Only the flag goes back to 0; the row and its stored content stay.
     */
    fun remove(cragId: Int) {
        updateRow(cragId, mapOf("Offline" to "0"))
    }

    // True when the crag has no local changes waiting for the server.
    fun isSynced(cragId: Int): Boolean = getCragById(cragId)?.syncRequired == 0

    /**
     * ContentSyncRequired is 1 while the crag's content is being sent to the server; a crag in
     * that state is not refreshed from the server.
     */
    fun setStatus(cragId: Int, status: Int) {
        val values = ContentValues()
        values.put("ContentSyncRequired", status)
        // Matches the local id; an unknown id changes no row.
        database.update(tableName, values, "Id = ?", arrayOf(cragId.toString()))
    }

    /**
     * Stores a crag that was created or edited here, or the server's copy of it after a sync. A
     * crag with id 0 is matched to a stored row by its server id, and inserted when there is none;
     * any other id updates that row. Only the fields such a crag carries are written, so the
     * download state (DataLevel, Offline) and the counts of a stored crag are kept. Returns the
     * local id, or null when nothing was written.
     */
    fun saveCrag(crag: Crag): Int? {
        val values = ContentValues()
        values.put("ServerId", crag.serverId)
        values.put("Name", crag.name)
        values.put("Lat", crag.latitude)
        values.put("Lng", crag.longitude)
        values.put("Description", crag.description)
        values.put("History", crag.history)
        values.put("AccessInfo", crag.accessInfo)
        values.put("AccessStatus", crag.accessStatus)
        values.put("PremiumActive", crag.isPremium)
        values.put("UserMaintainership", crag.userMaintainership)
        // Enums are stored by name, or null when unset; readCrag turns the names back into values.
        values.put("MaintenanceState", crag.maintenanceState?.name)
        // Without a team the two team columns are not written, so an update keeps the stored team.
        crag.maintainerTeam?.let {
            values.put("MaintainerTeamId", it.id)
            values.put("MaintainerTeamName", it.name)
        }
        values.put("Editable", crag.editable)
        values.put("Deletable", crag.deletable)
        values.put("Suggestable", crag.suggestable)
        values.put("Addable", crag.addable)
        values.put("SyncRequired", crag.syncRequired)
        values.put("UpdatedAt", crag.updatedAt)
        values.put("TopoImageLimit", crag.topoImageLimit)
        values.put("TopoItemLimit", crag.topoItemLimit)
        values.put("Location", crag.getLocation())
        values.put("Visibility", crag.visibility?.name)
        values.put("PendingMaintainership", crag.pendingTeamMaintainership)
        values.put("InReview", crag.inReview)

        // Example: a synced copy with id 0 and server id 42 updates the row already holding server
        // id 42; with no such row, or with server id 0, id stays 0 and a new row is inserted.
        val id = if (crag.id == 0 && crag.serverId > 0) findIdByServerId(crag.serverId) ?: 0 else crag.id
        if (id == 0) {
            // A new row takes DataLevel and Offline from the crag itself.
            values.put("DataLevel", crag.dataLevel)
            values.put("Offline", crag.offline)
            val insertId = database.insert(tableName, null, values)
            // insert gives -1 on failure, which ends in null.
            if (insertId > 0) {
                return insertId.toInt()
            }
        } else {
            // update gives the number of rows changed, so an id no row has also ends in null.
            if (database.update(tableName, values, "Id = ?", arrayOf(id.toString())) > 0) {
                return id
            }
        }
        return null
    }

    /**
     * Writes whole rows as they come from the server. A crag with a local id replaces that row,
     * which also removes the rows hanging off it (sectors, routes, photos...), so they can be
     * stored afresh; a crag without one is inserted. The new local id is written back to each crag.
     * Returns server id to local id for every crag stored.
     */
    fun insertCrags(crags: List<Crag>): SparseIntArray {
        val cragMap = SparseIntArray()
        // One Gson serves the whole batch, for the ticks JSON.
        val gson = Gson()
        // One transaction covers the whole batch, begun before the first row and ended after the
        // last.
        database.beginTransaction()
        for (crag in crags) {
            val values = listValues(crag)
            // With id 0 the Id column stays out, so SQLite assigns a fresh id.
            if (crag.id != 0) {
                values.put("Id", crag.id)
            }
            values.put("Description", crag.description)
            values.put("History", crag.history)
            values.put("AccessInfo", crag.accessInfo)
            // The server's copy carries no download state: a stored crag keeps its Offline flag.
            values.put("Offline", if (crag.offline == 0 && crag.id != 0) getCragById(crag.id)?.offline ?: 0 else crag.offline)
            values.put("DataLevel", crag.dataLevel)
            values.put("ParamId", crag.paramId)
            values.put("AccessStatus", crag.accessStatus)
            crag.maintainerTeam?.let {
                values.put("MaintainerTeamId", it.id)
                values.put("MaintainerTeamName", it.name)
            }
            values.put("UserMaintainership", crag.userMaintainership)
            values.put("MaintenanceState", crag.maintenanceState?.name)
            values.put("Editable", crag.editable)
            values.put("Deletable", crag.deletable)
            values.put("Suggestable", crag.suggestable)
            values.put("Addable", crag.addable)
            values.put("SyncRequired", crag.syncRequired)
            values.put("UpdatedAt", crag.updatedAt)
            values.put("ContentSyncRequired", crag.contentSyncRequired)
            values.put("TopoImageLimit", crag.topoImageLimit)
            values.put("TopoItemLimit", crag.topoItemLimit)
            values.put("NearbyCragIds", crag.nearbyCragIds)
            values.put("PendingMaintainership", crag.pendingTeamMaintainership)
            values.put("InReview", crag.inReview)
            // Ticks go in as JSON, null when absent; this column is not in columns, so readCrag
            // does not read it back.
            values.put("PublicAscentsJson", crag.ticks?.let { gson.toJson(it) })
            values.put("FrontPagePhotoId", crag.frontPagePhotoServerId)

            // replace gives -1 on failure; that crag keeps its old id and is left out of the map.
            val id = database.replace(tableName, null, values)
            if (id != -1L) {
                crag.id = id.toInt()
                // Keyed by server id; two crags with the same server id leave the later local id.
                cragMap.append(crag.serverId, crag.id)
            }
        }
        // Set after the loop, so endTransaction commits every row written in it.
        database.setTransactionSuccessful()
        database.endTransaction()
        Timber.i("store crags: %d", cragMap.size())
        return cragMap
    }

    /**
     * Stores the crag list of one visibility as the server sends it. Known crags get the list's
     * fields updated and keep everything else; new ones are stored at data level 1. Stored crags
     * of that visibility which the list no longer holds are deleted, except crags not yet sent to
     * the server.
     */
    fun replaceCragsByVisibility(crags: List<Crag>, visibility: Crag.Visibility) {
        val serverIds = HashSet<Int>()
        database.beginTransaction()
        for (crag in crags) {
            // Set on the crag before listValues writes the Visibility column, so each row is filed
            // under the list it came in.
            crag.visibility = visibility
            val values = listValues(crag)
            // Matched by server id; any local id the crag carries is not used.
            val id = findIdByServerId(crag.serverId)
            if (id != null) {
                database.update(tableName, values, "Id = ?", arrayOf(id.toString()))
            } else {
                // A new crag starts as an online map-list row.
                values.put("DataLevel", 1)
                values.put("Offline", 0)
                database.insert(tableName, null, values)
            }
            // Collects the server ids the list still holds, for the sweep below.
            serverIds.add(crag.serverId)
        }
        // ServerId > 0 keeps crags not yet on the server out of the sweep.
        val cursor = database.query(tableName, arrayOf("Id", "ServerId"),
                "Visibility = ? AND ServerId > 0", arrayOf(visibility.name), null, null, null)
        val removed = ArrayList<Int>()
        while (cursor.moveToNext()) {
            // Example: stored crags of that visibility with server ids 5 and 9, and a list holding
            // only 5, mean the row with 9 is deleted.
            if (!serverIds.contains(cursor.getInt(1))) {
                removed.add(cursor.getInt(0))
            }
        }
        cursor.close()
        // Ids are collected while reading and deleted only after the cursor is closed.
        for (id in removed) {
            deleteRow(id)
        }
        database.setTransactionSuccessful()
        database.endTransaction()
        Timber.i("store %s crags: %d, removed: %d", visibility, crags.size, removed.size)
    }

    /**
     * Adds one route of the genre to the crag's counts, in the grade category (0 to 5 for grades 4
     * to 9) and in the genre's count, or takes it away again with decrement.
     */
    fun adjustGradeCount(cragId: Int, category: Int, genre: String, decrement: Boolean = false) {
        // An unknown crag changes nothing.
        val crag = getCragById(cragId) ?: return
        val change = if (decrement) -1 else 1
        // Example: adding to category 2 of 1,4,0,2,0,0 gives 1,4,1,2,0,0, stored back as that
        // comma-joined text.
        val gradeCounts = crag.groupedGradeCounts
        gradeCounts[category] += change
        val updates = HashMap<String, String?>()
        updates["GradeCounts"] = gradeCounts.joinToString(",")
        // Other genres change only the grade counts.
        when (genre) {
            "Boulder" -> updates["BoulderCount"] = (crag.boulderCount + change).toString()
            "Sport" -> updates["SportCount"] = (crag.sportCount + change).toString()
            "Traditional" -> updates["TradCount"] = (crag.tradCount + change).toString()
            "DWS" -> updates["DWSCount"] = (crag.dwsCount + change).toString()
        }
        // All changes go in one updateRow call, as strings keyed by column name.
        updateRow(cragId, updates)
    }

    // The fields that every crag from the server carries, down to those of the map list.
    private fun listValues(crag: Crag): ContentValues {
        val values = ContentValues()
        values.put("ServerId", crag.serverId)
        values.put("Name", crag.name)
        values.put("Lat", crag.latitude)
        values.put("Lng", crag.longitude)
        values.put("FavouriteCount", crag.favCount)
        // The grade counts are one text column; readCrag hands it to setGroupedGradeCounts.
        values.put("GradeCounts", crag.groupedGradeCountsString)
        values.put("SportCount", crag.sportCount)
        values.put("TradCount", crag.tradCount)
        values.put("BoulderCount", crag.boulderCount)
        values.put("DWSCount", crag.dwsCount)
        // Stored as 1 or 0, which readCrag turns back into a boolean.
        values.put("PremiumActive", crag.isPremium)
        values.put("Location", crag.getLocation())
        values.put("Visibility", crag.visibility?.name)
        return values
    }

    /**
     * selection is a WHERE clause, or null for every row; results always come sorted by name.
     */
    private fun queryCrags(selection: String?, selectionArgs: Array<String>?): List<Crag> {
        val crags = ArrayList<Crag>()
        val cursor = database.query(tableName, columns, selection, selectionArgs,
                null, null, "Name ASC")
        while (cursor.moveToNext()) {
            crags.add(readCrag(cursor))
        }
        cursor.close()
        return crags
    }

    private fun readCrag(cursor: Cursor): Crag {
        fun index(column: String) = columns.indexOf(column)
        // Nullable int columns come back as null instead of 0.
        fun intOrNull(column: String): Int? =
                if (cursor.isNull(index(column))) null else cursor.getInt(index(column))

        return Crag().apply {
            id = cursor.getInt(index("Id"))
            serverId = cursor.getInt(index("ServerId"))
            name = cursor.getString(index("Name"))
            latitude = cursor.getString(index("Lat"))
            longitude = cursor.getString(index("Lng"))
            description = cursor.getString(index("Description"))
            history = cursor.getString(index("History"))
            accessInfo = cursor.getString(index("AccessInfo"))
            favCount = cursor.getInt(index("FavouriteCount"))
            localUpdatedAt = cursor.getInt(index("LocalUpdatedAt"))
            offline = cursor.getInt(index("Offline"))
            setGroupedGradeCounts(cursor.getString(index("GradeCounts")))
            sportCount = cursor.getInt(index("SportCount"))
            tradCount = cursor.getInt(index("TradCount"))
            boulderCount = cursor.getInt(index("BoulderCount"))
            dwsCount = cursor.getInt(index("DWSCount"))
            dataLevel = cursor.getInt(index("DataLevel"))
            // Only 1 reads as true; 0 and any other value read as false.
            isPremium = cursor.getInt(index("PremiumActive")) == 1
            paramId = cursor.getString(index("ParamId"))
            accessStatus = cursor.getString(index("AccessStatus"))
            // A team is built only when a team id is stored; a missing name becomes an empty
            // string.
            maintainerTeam = intOrNull("MaintainerTeamId")?.let { teamId ->
                Team(teamId).apply { name = cursor.getString(index("MaintainerTeamName")) ?: "" }
            }
            userMaintainership = cursor.getInt(index("UserMaintainership")) == 1
            setMaintenanceState(cursor.getString(index("MaintenanceState")))
            editable = cursor.getInt(index("Editable")) == 1
            deletable = cursor.getInt(index("Deletable")) == 1
            suggestable = cursor.getInt(index("Suggestable")) == 1
            addable = cursor.getInt(index("Addable")) == 1
            syncRequired = cursor.getInt(index("SyncRequired"))
            updatedAt = cursor.getInt(index("UpdatedAt"))
            // setStatus may store any int, but only 1 reads as true here.
            contentSyncRequired = cursor.getInt(index("ContentSyncRequired")) == 1
            topoImageLimit = intOrNull("TopoImageLimit")
            topoItemLimit = intOrNull("TopoItemLimit")
            location = cursor.getString(index("Location"))
            nearbyCragIds = cursor.getString(index("NearbyCragIds"))
            // A stored name is turned back into the enum; one that names no Visibility constant
            // makes valueOf throw.
            visibility = cursor.getString(index("Visibility"))?.let { Crag.Visibility.valueOf(it) }
            pendingTeamMaintainership = intOrNull("PendingMaintainership")
            inReview = cursor.getInt(index("InReview")) == 1
            frontPagePhotoServerId = intOrNull("FrontPagePhotoId")
        }
    }
}
