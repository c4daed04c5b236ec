package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.sollevik.sollevik.models.Ascent
import com.sollevik.sollevik.models.PublicAscent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber
import java.util.Locale

class PublicAscentStore(private val db: SQLiteDatabase) {
  /**
   * Holds the cursor of the most recent query; both loaders close it before they return.
   */
  private var lastCursor: Cursor? = null

  /**
   * Uppercases only the first character using the default locale, e.g. "redpoint" becomes
   * "Redpoint"; null and empty input come back unchanged.
   */
  private fun capitalize(str: String?): String? {
    var r = str
    if (str != null && str.isNotEmpty()) {
      r = str.substring(0, 1).uppercase(Locale.getDefault()) + str.substring(1)
    }
    return r
  }

  fun loadAscentsForRoute(routeId: Int): List<Ascent> {
    val ascents = mutableListOf<Ascent>()

    // The projection order is fixed: readAscent reads indexes 0 to 10 and the climber name and id
    // sit at 11 and 12, so any column added or moved here must be matched in both places.
    lastCursor = db.query(
      "PublicAscent",
      arrayOf(
        "Id",
        "RouteId",
        "AscentDate",
        "AscentType",
        "GradeOpinion",
        "GradeOpinionInt",
        "Info",
        "Rating",
        "IsTodo",
        "FirstAscent",
        "CreatedAt",
        "Climber",
        "ClimberId"
      ),
      "RouteId = ? AND IsTodo = 0",
      arrayOf(routeId.toString()),
      null,
      null,
      "AscentDate DESC, CreatedAt DESC"
    )

    lastCursor?.let {
      if (it.moveToFirst()) {
        do {
          val a = readAscent(it)
          a.setClimber(it.getString(11), it.getInt(12))
          ascents.add(a)
        } while (it.moveToNext())
      }
      it.close()
    }
    return ascents
  }

  fun loadPublicAscents(cragId: Int): List<PublicAscent> {
    val ret = mutableListOf<PublicAscent>()

    lastCursor = db.query(
      "Crag", arrayOf("PublicAscentsJson"),
      "Id = ?", arrayOf(cragId.toString()), null, null, null, "1"
    )

    lastCursor?.let {
      if (it.moveToFirst()) {
        val gson = Gson()
        // The TypeToken subclass keeps the List<PublicAscent> element type at runtime; a NULL JSON
        // column makes fromJson return null, which the next line skips, leaving an empty list.
        val ascents = gson.fromJson<List<PublicAscent>>(
          it.getString(0), PublicAscentListType().type
        )
        ascents?.let { a -> ret.addAll(a) }
      }
      it.close()
    }

    return ret
  }

  fun replaceAscents(routeId: Int, ascents: List<Ascent>) {
    val i = db.delete("PublicAscent", "RouteId = ?", arrayOf(routeId.toString()))
    Timber.i("deleted %s public ascents", i)
    db.beginTransaction()
    val insertIds = mutableListOf<Long>()
    try {

    for (a in ascents) {
      if (a.isTodo) continue

      val cols =
        "Id,RouteId,AscentDate,AscentType,GradeOpinion,GradeOpinionInt,Info,Rating,FirstAscent,Climber,ClimberId,IsTodo,CreatedAt"

      val qString = "REPLACE INTO PublicAscent " +
          "($cols) " +
          "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);"

      val st = db.compileStatement(qString)
      st.bindLong(1, a.serverId.toLong())
      st.bindLong(2, routeId.toLong())
      st.bindString(3, a.date)
      st.bindString(4, capitalize(a.ascentType))

      // bindString rejects null, so optional fields are bound only when present and otherwise stay
      // unbound, which SQLite stores as NULL.
      a.gradeOpinion?.let { O -> st.bindString(5, O) }
      a.gradeOpinionInt?.let { I -> st.bindLong(6, I.toLong()) }
      a.details?.let { O -> st.bindString(7, O) }
      st.bindLong(8, a.rating.toLong())
      st.bindString(9, a.firstAscent)
      st.bindString(10, a.getClimber(true))
      st.bindLong(11, a.getClimberId().toLong())
      st.bindLong(12, if (a.isTodo) 1 else 0)
      st.bindLong(13, a.createdAt.toLong())

      val insertId = st.executeInsert()
      insertIds.add(insertId)
      st.clearBindings()
    }

    // The transaction is marked successful only after every insert; an exception skips this line
    // and endTransaction then rolls the inserts back.
    db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
    Timber.i("storePublicAscents: %d", insertIds.size)
  }

  fun deleteAscent(id: Int) {
    val cnt = db.delete("PublicAscent", "Id = ?", arrayOf(id.toString()))
    Timber.i("deleted %s public ascents", cnt)
  }

  private fun readAscent(c: Cursor): Ascent {
    // The route id comes from column 1; every other field is then overwritten from the cursor by
    // position.
    val a = Ascent(c.getInt(1), "", 0, "", "", "", 0, 0f, "")
    a.serverId = c.getInt(0)
    a.date = c.getString(2)
    a.ascentType = c.getString(3)
    a.gradeOpinion = c.getString(4)
    a.gradeOpinionInt = if (c.isNull(5)) null else c.getInt(5)
    a.details = c.getString(6)
    a.rating = c.getInt(7)
    a.isTodo = c.getInt(8) == 1
    a.firstAscent = c.getString(9)
    a.createdAt = c.getInt(10)
    return a
  }

  class PublicAscentListType : TypeToken<List<PublicAscent>>()
}
