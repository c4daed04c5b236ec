/*
 * Stores Team records in SQLite through the database and tableName inherited from Table. Queries
 * select the columns array in its order, so indexOf on that array gives the cursor index and, plus
 * one, the statement parameter index. replaceTeams calls deleteAll and then writes the whole list
 * in one transaction.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.grade.MapHelpers.toBitInt
import com.sollevik.sollevik.models.Team
import timber.log.Timber

class TeamStore(db: SQLiteDatabase) : Table(db, "Team") {
  private val columns = arrayOf(
    "Id",
    "Name",
    "Verified",
    "PremiumTopoEditor",
    "UpdatedAt"
  )

  /**
   * replace writes the caller's Id explicitly; it returns the row id, or -1 on failure, which
   * becomes null.
   */
  fun saveTeam(team: Team): Int? {
    val cv = ContentValues()
    cv.put("Id", team.id)
    cv.put("Name", team.name)
    cv.put("Verified", team.verified)
    cv.put("PremiumTopoEditor", team.premiumTopoEditor)
    cv.put("UpdatedAt", team.updatedAt)

    val insertId = database.replace(tableName, null, cv)
    return if (insertId > -1) insertId.toInt() else null
  }

  fun getTeam(teamId: Int): Team? {
    val sql: String = """
      SELECT ${columns.joinToString(",")}
      FROM $tableName
      WHERE Id = ?
      LIMIT 1
      """.trimIndent()

    var team: Team? = null
    val c = database.rawQuery(sql, arrayOf(teamId.toString()))
    if (c.moveToFirst()) {
      team = Team(c.getInt(columns.indexOf("Id")))
      team.name = c.getString(columns.indexOf("Name"))
      // Booleans are stored as 0 or 1, and only 1 reads back as true.
      team.verified = c.getInt(columns.indexOf("Verified")) == 1
      team.premiumTopoEditor = c.getInt(columns.indexOf("PremiumTopoEditor")) == 1
      team.updatedAt = c.getInt(columns.indexOf("UpdatedAt"))
    }
    c.close()
    return team
  }

  fun loadAllTeams(): List<Team> {
    val ret = mutableListOf<Team>()
    val sql: String = """
      SELECT ${columns.joinToString(",")}
      FROM $tableName
      """.trimIndent()
    val c = database.rawQuery(sql, null)
    if (c.moveToFirst()) {
      do {
        val team = Team(c.getInt(columns.indexOf("Id")))
        team.name = c.getString(columns.indexOf("Name"))
        team.verified = c.getInt(columns.indexOf("Verified")) == 1
        team.premiumTopoEditor = c.getInt(columns.indexOf("PremiumTopoEditor")) == 1
        team.updatedAt = c.getInt(columns.indexOf("UpdatedAt"))

        ret.add(team)
      } while (c.moveToNext())
    }
    c.close()
    return ret
  }

  fun replaceTeams(teams: List<Team>) {
    val insertIds = mutableListOf<Int>()
    // joinToString { "?" } uses the default separator, so the five columns give "?, ?, ?, ?, ?".
    val qString = """
      REPLACE INTO $tableName 
      (${columns.joinToString(",")}) 
      VALUES (${columns.joinToString { "?" }})
      """.trimIndent()

    deleteAll()
    database.beginTransaction()
    try {
    for (t in teams) {
      val st = database.compileStatement(qString)
      // SQLite parameters start at 1 while indexOf starts at 0, hence the +1.
      st.bindLong(columns.indexOf("Id") + 1, t.id.toLong())
      st.bindString(columns.indexOf("Name") + 1, t.name)
      st.bindLong(columns.indexOf("Verified") + 1, t.verified.toBitInt().toLong())
      st.bindLong(
        columns.indexOf("PremiumTopoEditor") + 1,
        t.premiumTopoEditor.toBitInt().toLong()
      )
      st.bindLong(columns.indexOf("UpdatedAt") + 1, t.updatedAt.toLong())

      // Failed inserts return -1 and are not counted in the logged total.
      val insertId = st.executeInsert()
      if (insertId != -1L) {
        insertIds.add(insertId.toInt())
      }

      st.clearBindings()
    }
    database.setTransactionSuccessful()
    } finally {
      database.endTransaction()
    }
    Timber.i("store teams: %d", insertIds.size)
  }
}
