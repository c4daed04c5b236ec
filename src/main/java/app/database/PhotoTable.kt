/*
 * Reads and writes rows of the Photo table on top of the Table base class. Server photos arrive in
 * bulk through insertPhotos, which turns their album server ids into local crag ids and returns a
 * map from photo server id to local photo id. A photo the user adds locally goes in through
 * insertPhoto. The read methods build Photo objects that fill only the fields their query selects,
 * and getSectorTopoPhoto wraps a sector's topo image in a Photo.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.util.SparseIntArray

import com.sollevik.sollevik.models.Photo

import app.grade.MapHelpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import timber.log.Timber

class PhotoTable(database: SQLiteDatabase) : Table(database, "Photo") {

    /**
     * Photos come back in the order insertPhotos stored them, through SectorOrder, with
     * FavouriteCount breaking ties. Boolean columns hold 1 for true.
     */
    fun getPhotosByCrag(cragId: Int): List<Photo> {
        val columns = arrayOf(
                "Id",
                "ServerId",
                "CragId",
                "Caption",
                "HugeUrl",
                "ContentUri",
                "DescriptionPhoto",
                "HistoryPhoto",
                "Deletable"
        )
        val photos = ArrayList<Photo>()
        val cursor = getDatabase().query(getTableName(), columns, "CragId = ?",
                arrayOf(cragId.toString()), null, null, "SectorOrder ASC, FavouriteCount DESC", null)
        if (cursor.moveToFirst()) {
            do {
                val photo = Photo()
                photo.id = cursor.getInt(0)
                photo.serverId = cursor.getInt(1)
                photo.cragId = cursor.getInt(2)
                photo.caption = cursor.getString(3)
                photo.hugeUrl = cursor.getString(4)
                photo.contentUri = cursor.getString(5)
                photo.descriptionPhoto = cursor.getInt(6) == 1
                photo.historyPhoto = cursor.getInt(7) == 1
                photo.deletable = cursor.getInt(8) == 1
                photos.add(photo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return photos
    }

    /**
     * Limited to one row; returns null when no photo has this local id.
     */
    fun getPhotoById(photoId: Int): Photo? {
        val columns = arrayOf(
                "Id",
                "ServerId",
                "SmallUrl",
                "HugeUrl",
                "ContentUri"
        )
        getDatabase().query(getTableName(), columns, "Id = ?",
                arrayOf(photoId.toString()), null, null, null, "1").use { cursor ->
            if (cursor.moveToFirst()) {
                return Photo().apply {
                    id = cursor.getInt(0)
                    serverId = cursor.getInt(1)
                    smallUrl = cursor.getString(2)
                    hugeUrl = cursor.getString(3)
                    contentUri = cursor.getString(4)
                }
            }
        }
        return null
    }

    /**
     * The argument is matched against the sector's local Id. The result carries only the topo's
     * HugeUrl and ContentUri, or is null when the sector has no topo.
     */
    fun getSectorTopoPhoto(selectorId: Int): Photo? {
        getDatabase().rawQuery("""SELECT t.HugeUrl, 
t.ContentUri FROM Topo t 
JOIN Sector s ON t.SectorId = s.Id 
WHERE s.Id = ? 
LIMIT 1""", arrayOf(selectorId.toString())).use { cursor ->
            if (cursor.moveToFirst()) {
                return Photo().apply {
                    hugeUrl = cursor.getString(0)
                    contentUri = cursor.getString(1)
                }
            }
        }
        return null
    }

    /**
     * Adds a photo with no ServerId, marked deletable, and returns it with its new local id, or
     * null when the insert fails.
     */
    fun insertPhoto(cragId: Int, caption: String?, contentUri: Uri): Photo? {
        val now = Date()
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("GMT0")
        // The timestamp is written in UTC in the form yyyy-MM-ddTHH:mm:ss.000Z, with the seconds
        // part always .000.
        val updatedAt = formatter.format(now).replace(" ", "T") + ".000Z"
        val values = ContentValues()
        values.put("CragId", cragId)
        values.put("Caption", caption)
        values.put("ContentUri", contentUri.toString())
        values.put("UpdatedAt", updatedAt)
        values.put("Deletable", true)
        val id = getDatabase().insert("Photo", null, values)
        if (id != -1L) {
            Timber.i("Photo stored")
            return Photo().apply {
                this.id = id.toInt()
                this.cragId = cragId
                this.caption = caption
                this.contentUri = contentUri.toString()
            }
        }
        return null
    }

    /**
     * All rows are inserted in one transaction. The returned map holds server id to local id for
     * each row that was inserted.
     */
    fun insertPhotos(photos: List<Photo>,
                     cragMap: SparseIntArray?,
                     imageSizeXl: Boolean): SparseIntArray {
        val photoMap = SparseIntArray()
        val columns = arrayOf(
                "ServerId",
                "CragId",
                "DescriptionPhoto",
                "HistoryPhoto",
                "Caption",
                "SmallUrl",
                "HugeUrl",
                "FavouriteCount",
                "UpdatedAt",
                "SectorOrder",
                "Deletable"
        )
        // Column names and placeholders come from the same array, so the 11 columns give 11 "?" in
        // the same order.
        val sql = """
      INSERT INTO Photo
      (${columns.joinToString(",")})
      VALUES (${columns.joinToString { "?" }})
    """.trimIndent()
        getDatabase().beginTransaction()
        try {
        for ((orderIndex, photo) in photos.withIndex()) {
            val stmt = getDatabase().compileStatement(sql)
            // SQLite parameters start at 1, so each column's array index is shifted by one;
            // ServerId at index 0 binds parameter 1.
            stmt.bindLong(columns.indexOf("ServerId") + 1, photo.serverId.toLong())
            if (cragMap != null && photo.albumId != null) {
                // SparseIntArray returns 0 for a key it does not hold, so a photo whose album is
                // missing from cragMap gets CragId 0. Without a map or album id, CragId stays
                // NULL.
                stmt.bindLong(columns.indexOf("CragId") + 1, cragMap[photo.albumId!!].toLong())
            }
            stmt.bindLong(columns.indexOf("DescriptionPhoto") + 1, if (photo.descriptionPhoto) 1 else 0)
            stmt.bindLong(columns.indexOf("HistoryPhoto") + 1, if (photo.historyPhoto) 1 else 0)

            if (photo.caption != null) {
                stmt.bindString(columns.indexOf("Caption") + 1, photo.caption)
            }
            photo.getGsonImageUrl("small")?.let { stmt.bindString(columns.indexOf("SmallUrl") + 1, it) }
            // Premium crags with high-resolution topos enabled store the size_xl rendition as
            // HugeUrl in place of the huge one.
            photo.getGsonImageUrl(if (imageSizeXl) "size_xl" else "huge")?.let { stmt.bindString(columns.indexOf("HugeUrl") + 1, it) }
            stmt.bindLong(columns.indexOf("FavouriteCount") + 1, photo.voteSum.toLong())
            // The photo's position in the input list becomes SectorOrder, so the first photo gets
            // 0.
            stmt.bindLong(columns.indexOf("SectorOrder") + 1, orderIndex.toLong())
            stmt.bindLong(columns.indexOf("Deletable") + 1, MapHelpers.booleanToLong(photo.deletable))

            val photoId = stmt.executeInsert()
            if (photoId != -1L) {
                photoMap.append(photo.serverId, photoId.toInt())
            }
            stmt.clearBindings()
        }
        getDatabase().setTransactionSuccessful()
        } finally {
            getDatabase().endTransaction()
        }
        Timber.i("store photos: %d", photoMap.size())
        return photoMap
    }
}
