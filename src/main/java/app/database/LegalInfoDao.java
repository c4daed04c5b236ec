/*
 * Stores and looks up legal texts by title in the LegalInfo table, using the connection handed in
 * by AppDatabase.open(). saveContent strips navigation markup before storing, and getContent
 * returns the stored text as is.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class LegalInfoDao {
    public SQLiteDatabase database;

    public LegalInfoDao(SQLiteDatabase database) {
        this.database = database;
    }

    public int deleteAll() {
        // The where clause "1" is true for every row, so every row is removed and the return value
        // is the number deleted.
        return this.database.delete("LegalInfo", "1", null);
    }

    public String getContent(String title) {
        Cursor cursor = this.database.rawQuery("SELECT Content FROM LegalInfo WHERE Title = ?", new String[]{title});
        // A missing title yields the literal text "not found" instead of null. If several rows
        // share a title, only the first row the cursor returns is used.
        String content = "not found";
        if (cursor.moveToFirst()) {
            content = cursor.getString(0);
        }
        cursor.close();
        return content;
    }

    public void saveContent(String title, String content) {
        // Jsoup wraps the input in a full HTML document. Every nav element is removed, and the
        // serialized document, not the original string, is what gets stored.
        Element document = Jsoup.parse(content);
        document.select("nav").remove();
        this.database.beginTransaction();
        // REPLACE only overwrites an earlier row if a unique constraint exists. LegalInfo defines
        // none on Title, so the earlier row of the title is deleted first.
        this.database.delete("LegalInfo", "Title = ?", new String[]{title});
        SQLiteStatement statement = this.database.compileStatement("REPLACE INTO LegalInfo (Title,Content) VALUES(?,?);");
        statement.bindString(1, title);
        statement.bindString(2, document.toString());
        statement.executeInsert();
        statement.clearBindings();
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }
}
