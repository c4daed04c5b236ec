/*
 * Reads and writes cached ascents in the local SQLite "Ascent" table, along with per-type
 * summaries in "AscentSummary". Every read goes through the shared columns projection and
 * readAscent. Writes come from insertAscent or storeAscents, which capitalize the ascent type on
 * the way in. The SyncRequired column drives the sync cycle: markForDeletion flags rows,
 * getPendingSync picks rows to send, and markSynced clears the flag afterwards. getTodoAscents
 * hides rows that are flagged for deletion.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.sollevik.sollevik.models.Ascent
import com.sollevik.sollevik.models.gson.AscentsSummary
import java.util.Locale

class AscentDao(database: SQLiteDatabase): Table(database, "Ascent") {
    /**
     * This order sets both the query projection and the bind positions in storeAscents. Readers
     * find positions with indexOf, so every name here must match a real table column.
     */
    val columns = arrayOf("ServerId", "AscentDate", "AscentType", "GradeOpinion", "GradeOpinionInt",
        "Info", "Rating", "IsTodo", "FirstAscent", "CreatedAt", "SyncRequired", "RouteServerId",
        "RouteName", "Genre", "Grade", "GradeInt", "RouteRating", "ThumbnailUrl", "CragServerId",
        "CragName")

    /**
     * Only the first character changes, using the default locale: "redpoint" becomes "Redpoint".
     * Null or empty input gives "".
     */
    fun capitalize(s: String?): String {
        if (s.isNullOrEmpty()) return ""
        return s.substring(0, 1).uppercase(Locale.getDefault()) + s.substring(1)
    }

    /**
     * Returns the number of rows removed. A row is deleted only when both ids match, so 0 means no
     * ascent has that pair.
     */
    fun deleteAscent(ascentServerId: Int, routeServerId: Int): Int {
        return database.delete(tableName,
            "ServerId = ? AND RouteServerId = ?",
            arrayOf(ascentServerId.toString(), routeServerId.toString()))
    }

    fun findByRouteId(routeId: Int): Ascent? {
        val cursor = database.query(
            tableName,
            columns,
            "RouteServerId = ?",
            arrayOf(routeId.toString()),
            null,
            null,
            null
        )
        // If several ascents share the route, only the first row the query returns is used.
        val ascent = if (cursor.moveToFirst()) readAscent(cursor) else null
        cursor.close()
        return ascent
    }

    fun getTodoAscents(todo: Boolean): List<Ascent> {
        val ascents = mutableListOf<Ascent>()
        // "< 2" keeps SyncRequired 0 and 1, so rows marked for deletion disappear from these lists
        // at once. The newest date comes first, with CreatedAt breaking ties.
        val cursor = database.query(
            tableName, columns, "IsTodo = ? AND SyncRequired < 2",
            if (todo) arrayOf("1") else arrayOf("0"), null, null, "AscentDate DESC, CreatedAt DESC")
        if (cursor.moveToFirst()) {
            do { ascents.add(readAscent(cursor)) } while (cursor.moveToNext())
        }
        cursor.close()
        timber.log.Timber.i("fetchAscents: %d", ascents.size)
        return ascents
    }

    fun getSummary(ascentType: String): AscentsSummary {
        val summary = AscentsSummary()
        val cursor = database.query("AscentSummary",
            arrayOf("Years", "Points"), "Type = ?", arrayOf(ascentType), null, null, null)
        // When no row exists for the type, the AscentsSummary is returned in its default state.
        if (cursor.moveToFirst()) {
            summary.years = cursor.getString(0)
            summary.points = cursor.getString(1)
        }
        cursor.close()
        return summary
    }

    enum class SyncOperation { NEW, EDIT, DELETE }

    // SyncRequired: 0 = synced, 1 = changed locally, 2 = marked for deletion
    fun getPendingSync(type: SyncOperation): List<Ascent> {
        // Loads every row with a pending change, then filters in Kotlin. With ServerId 0 and
        // SyncRequired 1 the row goes to NEW. With ServerId 57 and SyncRequired 1 it goes to EDIT.
        // Any row with SyncRequired 2 goes to DELETE.
        val ascents = ArrayList<Ascent>()
        val cursor = database.query (
            tableName, columns, "SyncRequired > 0", null, null, null, null
        )
        if (cursor.moveToFirst()) {
            do {
                val add = when (type) {
                    SyncOperation.NEW -> cursor.getInt(columns.indexOf("ServerId")) == 0
                    SyncOperation.EDIT -> cursor.getInt(columns.indexOf("ServerId")) > 0 &&
                            cursor.getInt(columns.indexOf("SyncRequired")) == 1
                    SyncOperation.DELETE -> cursor.getInt(columns.indexOf("SyncRequired")) == 2
                }
                if (add)
                    ascents.add(readAscent(cursor))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return ascents
    }

    /**
     * Flags every ascent on the route rather than deleting it, so getPendingSync(DELETE) can still
     * find the rows. Returns the count of rows changed.
     */
    fun markForDeletion(routeServerId: Int): Int {
        val values = ContentValues().apply { put("SyncRequired", 2) }
        return database.update(
            tableName,
            values,
            "RouteServerId = ?",
            arrayOf(routeServerId.toString())
        )
    }

    /**
     * The cursor must come from a query that used columns as its projection, since each position
     * is looked up by name in that array. GradeInt and GradeOpinionInt stay null when the column
     * holds NULL, and IsTodo is true only for 1.
     */
    fun readAscent(cursor: Cursor): Ascent {
        val routeServerId = cursor.getInt(columns.indexOf("RouteServerId"))
        val routeName = cursor.getString(columns.indexOf("RouteName"))
        val routeGenre = cursor.getString(columns.indexOf("Genre"))
        val routeGrade = cursor.getString(columns.indexOf("Grade"))
        val routeGradeInt = if (cursor.isNull(columns.indexOf("GradeInt"))) null else cursor.getInt(columns.indexOf("GradeInt"))
        val routeRating = cursor.getFloat(columns.indexOf("RouteRating"))
        val routePhotoUrl = cursor.getString(columns.indexOf("ThumbnailUrl"))
        val cragServerId = cursor.getInt(columns.indexOf("CragServerId"))
        val cragName = cursor.getString(columns.indexOf("CragName"))
        return Ascent(routeServerId, routeName, cragServerId, cragName, routeGenre, routeGrade,
            routeGradeInt, routeRating, routePhotoUrl).apply {
            serverId = cursor.getInt(columns.indexOf("ServerId"))
            date = cursor.getString(columns.indexOf("AscentDate"))
            ascentType = cursor.getString(columns.indexOf("AscentType"))
            gradeOpinion = cursor.getString(columns.indexOf("GradeOpinion"))
            gradeOpinionInt = if (cursor.isNull(columns.indexOf("GradeOpinionInt"))) null else cursor.getInt(columns.indexOf("GradeOpinionInt"))
            details = cursor.getString(columns.indexOf("Info"))
            rating = cursor.getInt(columns.indexOf("Rating"))
            isTodo = cursor.getInt(columns.indexOf("IsTodo")) == 1
            firstAscent = cursor.getString(columns.indexOf("FirstAscent"))
            createdAt = cursor.getInt(columns.indexOf("CreatedAt"))
            syncRequired = cursor.getInt(columns.indexOf("SyncRequired"))
        }
    }

    /**
     * Matches on both ServerId and RouteServerId, the same key deleteAscent uses.
     */
    fun markSynced(ascent: Ascent): Int {
        val values = ContentValues().apply { put("SyncRequired", 0) }
        return database.update(tableName, values,
            "ServerId = ? AND RouteServerId = ?",
            arrayOf(ascent.serverId.toString(), ascent.routeServerId.toString()))
    }

    /**
     * Uses REPLACE, so a row that collides with an existing one on a uniqueness constraint
     * overwrites it instead of failing.
     */
    fun saveSummary(summary: AscentsSummary, type: String?) {
        val values = ContentValues()
        values.put("Type", type)
        values.put("Years", summary.yearsJsonString)
        values.put("Points", summary.pointsJsonString)
        database.replace("AscentSummary", null, values)
    }

    /**
     * Returns the new row id, or -1 if the replace failed.
     */
    fun insertAscent(ascent: Ascent): Long {
        val values = ContentValues().apply {
            put("ServerId", ascent.serverId)
            put("AscentDate", ascent.date)
            put("AscentType", capitalize(ascent.ascentType))
            put("GradeOpinion", ascent.gradeOpinion)
            put("GradeOpinionInt", ascent.gradeOpinionInt)
            put("Info", ascent.details)
            put("Rating", ascent.rating)
            put("IsTodo", ascent.isTodo)
            put("FirstAscent", ascent.firstAscent)
            put("CreatedAt", ascent.createdAt)
            put("SyncRequired", ascent.syncRequired)
            // route details
            put("RouteServerId", ascent.routeServerId)
            put("RouteName", ascent.routeName)
            put("Genre", ascent.routeGenre)
            put("Grade", ascent.routeGrade)
            put("GradeInt", ascent.routeGradeInt)
            put("RouteRating", ascent.routeRating)
            put("ThumbnailUrl", ascent.routePhotoUrl)
            put("CragServerId", ascent.cragServerId)
            put("CragName", ascent.cragName)
        }
        return database.replace(tableName, null, values)
    }

    fun storeAscents(ascents: List<Ascent>) {
        // Builds one placeholder per column: 20 columns give 20 "?" marks, in the order of
        // columns.
        val sql = """
      REPLACE INTO $tableName 
      (${columns.joinToString(",")})
      VALUES(${columns.joinToString { "?" }})
      """.trimIndent()
        database.beginTransaction()
        val result = ArrayList<Long>()
        try {
        for (ascent in ascents) {
            val stmt = database.compileStatement(sql)
            // SQLite bind positions start at 1, so the array index gets +1: ServerId at index 0
            // binds to 1, and CragName at index 19 binds to 20.
            stmt.bindLong(columns.indexOf("ServerId") + 1, ascent.serverId.toLong())
            stmt.bindString(columns.indexOf("AscentDate") + 1, ascent.date)
            stmt.bindString(columns.indexOf("AscentType") + 1, capitalize(ascent.ascentType))
            // A null optional field is left unbound, and an unbound parameter inserts as NULL.
            ascent.gradeOpinion?.let { stmt.bindString(columns.indexOf("GradeOpinion") + 1, it) }
            ascent.gradeOpinionInt?.let {
                stmt.bindLong(columns.indexOf("GradeOpinionInt") + 1, it.toLong())
            }
            ascent.details?.let { stmt.bindString(columns.indexOf("Info") + 1, it) }
            stmt.bindLong(columns.indexOf("Rating") + 1, ascent.rating.toLong())
            stmt.bindLong(columns.indexOf("IsTodo") + 1, if (ascent.isTodo) 1 else 0)
            stmt.bindString(columns.indexOf("FirstAscent") + 1, ascent.firstAscent)
            stmt.bindLong(columns.indexOf("CreatedAt") + 1, ascent.createdAt.toLong())
            stmt.bindLong(columns.indexOf("SyncRequired") + 1, ascent.syncRequired.toLong())
            stmt.bindLong(columns.indexOf("RouteServerId") + 1, ascent.routeServerId.toLong())
            stmt.bindString(columns.indexOf("RouteName") + 1, ascent.routeName)
            stmt.bindString(columns.indexOf("Genre") + 1, ascent.routeGenre)
            stmt.bindString(columns.indexOf("Grade") + 1, ascent.routeGrade)
            ascent.routeGradeInt?.let {
                stmt.bindLong(columns.indexOf("GradeInt") + 1, it.toLong())
            }
            ascent.routeRating?.let {
                stmt.bindDouble(columns.indexOf("RouteRating") + 1, it.toDouble())
            }
            ascent.routePhotoUrl?.let { stmt.bindString(columns.indexOf("ThumbnailUrl") + 1, it) }
            stmt.bindLong(columns.indexOf("CragServerId") + 1, ascent.cragServerId.toLong())
            stmt.bindString(columns.indexOf("CragName") + 1, ascent.cragName)
            val rowId = stmt.executeInsert()
            if (rowId != -1L) result.add(rowId)
            stmt.clearBindings()
        }
        // Reached only if every row ran without throwing. Otherwise endTransaction rolls the whole
        // batch back.
        database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        timber.log.Timber.i("store ascents: %d", result.size)
    }

}
