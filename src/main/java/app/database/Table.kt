/*
 * Base class for the table wrappers, holding one database and one table name. Its row operations
 * work on a table's local Id column or its ServerId column. Subclasses such as PhotoTable reach
 * the shared database and name through getDatabase and getTableName.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import timber.log.Timber

open class Table(@JvmField protected val database: SQLiteDatabase,
                 @JvmField protected val tableName: String) {

    fun deleteRow(id: Int) {
        val deleteCount = database.delete(tableName, "Id = ?", arrayOf(id.toString()))
        if (deleteCount > 0) {
            Timber.i("Delete row from table $tableName")
        }
    }

    fun deleteAll() {
        val deleteCount = database.delete(tableName, null, null)
        Timber.i("Delete %s rows from table $tableName", deleteCount)
    }

    fun getDatabase(): SQLiteDatabase {
        return database
    }

    /**
     * Returns the local Id of the first row with this server id, or null when none exists.
     */
    fun findIdByServerId(serverId: Int): Int? {
        val cursor = database.query(tableName, arrayOf("Id"), "ServerId = ?", arrayOf(serverId.toString()), null, null, null)
        var id: Int? = null
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0)
        }
        cursor.close()
        return id
    }

    /**
     * A ServerId of 0 is treated the same as no row, so the result is null in both cases.
     */
    fun findServerIdById(id: Int): Int? {
        val cursor = database.query(tableName, arrayOf("ServerId"), "Id = ?", arrayOf(id.toString()), null, null, null)

        var serverId: Int? = null
        if (cursor.moveToFirst()) {
            serverId = cursor.getInt(0)
        }
        cursor.close()
        return if (serverId ?: 0 != 0) serverId else null
    }

    fun getTableName(): String {
        return tableName
    }

    /**
     * A pending sync is stored as 2 and a cleared one as 0; the value is only set here, not
     * checked.
     */
    fun markSyncRequired(id: Int) {
        val values = ContentValues()
        values.put("SyncRequired", 2)
        database.update(tableName, values, "Id = ?", arrayOf(id.toString()))
    }

    fun clearSyncRequired(id: Int) {
        val values = ContentValues()
        values.put("SyncRequired", 0)
        database.update(tableName, values, "Id = ?", arrayOf(id.toString()))
    }


    /**
     * Every value is put as a string, and a null value writes NULL. Returns the number of rows
     * updated, 0 when the id does not exist.
     */
    fun updateRow(id: Int, updates: Map<String, String?>): Int {
        val values = ContentValues()
        for ((key, value) in updates) {
            values.put(key, value)
        }
        return database.update(tableName, values, "Id = ?", arrayOf(id.toString()))
    }
}
