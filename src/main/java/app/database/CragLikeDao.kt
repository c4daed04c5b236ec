/*
 * Caches the likes of a crag in the local "CragLike" table. Entries are written in one
 * transaction, read back newest first, checked for the logged-in climber, and removed per crag and
 * climber. The logged-in climber's id comes from the stored API token in AppDatabase.climbers.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import com.sollevik.sollevik.models.CragLike

class CragLikeDao(database: SQLiteDatabase): Table(database, "CragLike") {
    val columns = arrayOf("Id", "ServerId", "CragId", "ClimberId", "Name", "SmallUrl", "CreatedAt")

    fun hasLiked(cragId: Int): Boolean {
        // The limit of "1" is enough, because only the existence of a matching row decides the
        // result.
        val cursor = database.query(tableName, arrayOf("Id"),
            "CragId = ? AND ClimberId = ?",
            arrayOf(cragId.toString(), AppDatabase.climbers.getApiToken().climberId.toString()), null, null, null, "1")
        val liked = cursor.moveToFirst()
        cursor.close()
        return liked
    }

    fun deleteLikes(cragId: Int, loggedInClimberId: Int) {
        val count = database.delete(tableName, "CragId = ? AND ClimberId = ?",
            arrayOf(cragId.toString(), loggedInClimberId.toString()))
        timber.log.Timber.i("deleted likes: $count")
    }

    fun getLikes(cragId: Int): List<CragLike> {
        val likes = ArrayList<CragLike>()
        // getLikes reads by fixed position, 0 to 6, so this columns order must match the CragLike
        // constructor's argument order.
        val cursor = database.query(tableName, columns, "CragId = ?",
            arrayOf(cragId.toString()), null, null, "ServerId DESC")
        if (cursor.moveToFirst()) {
            do {
                likes.add(CragLike(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6)
                ))
            } while (cursor.moveToNext())
        }
        cursor.close()
        timber.log.Timber.i("fetchLikes: ${likes.size}")
        return likes
    }

    fun saveLikes(likes: List<CragLike>, cragId: Int) {
        val sql = """
      INSERT INTO $tableName 
      (${columns.joinToString(",")})
      VALUES(${columns.joinToString { "?" }})
      """.trimIndent()
        var counter = 0
        database.beginTransaction()
        try {
        for (like in likes) {
            val stmt = database.compileStatement(sql)
            stmt.bindLong(columns.indexOf("ServerId") + 1, like.serverId.toLong())
            // Every stored like takes the cragId argument, not a value from the like itself.
            stmt.bindLong(columns.indexOf("CragId") + 1, cragId.toLong())
            stmt.bindLong(columns.indexOf("ClimberId") + 1, like.climberId.toLong())
            stmt.bindString(columns.indexOf("Name") + 1, like.climberName)
            like.photoUrl?.let { stmt.bindString(columns.indexOf("SmallUrl") + 1, it) }
            stmt.bindString(columns.indexOf("CreatedAt") + 1, like.createdAt)
            val rowId = stmt.executeInsert()
            if (rowId != -1L) counter++
            stmt.clearBindings()
        }
        // The finally block ends the transaction even if the loop throws.
        database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        timber.log.Timber.i("store likes: $counter")
    }


}
