/*
 * Stores and reads route comments in the Comment table. saveComments upserts a batch for one route
 * in a single transaction, getComments returns all rows of a route, and deleteComment removes one
 * comment by Id.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sollevik.sollevik.models.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentDao {
    public SQLiteDatabase database;

    public CommentDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no comment has that Id.
     */
    public int deleteComment(int commentId) {
        return database.delete(
                "Comment",
                "Id = ?",
                new String[]{Integer.toString(commentId)}
        );
    }

    public List<Comment> getComments(int routeId) {
        List<Comment> comments = new ArrayList<>();

        Cursor result = database.rawQuery(
                "SELECT Id, RouteId, Comment, Commenter, CommenterId, CreatedAt FROM Comment WHERE RouteId = ?",
                new String[]{Integer.toString(routeId)}
        );

        // An empty result returns an empty list. Rows come back in whatever order SQLite yields,
        // since no ORDER BY is given.
        if (result.moveToFirst()) {
            do {
                Comment comment = new Comment();
                comment.setId(result.getInt(0));
                comment.setContent(result.getString(2));
                comment.setCommenter(result.getString(3));
                comment.setCommenterId(result.getInt(4));
                comment.setCreatedAt(result.getInt(5));
                comments.add(comment);
            } while (result.moveToNext());
        }

        result.close();
        return comments;
    }

    public void saveComments(List<Comment> comments, int routeId) {
        database.beginTransaction();
        try {
            for (Comment comment : comments) {
                // The routeId argument, not a field of the comment, is bound to RouteId. A null
                // content or commenter makes bindString throw, so endTransaction runs without
                // success and the whole batch is rolled back.
                SQLiteStatement statement = database.compileStatement("REPLACE INTO Comment (Id,RouteId,Comment,Commenter,CommenterId,CreatedAt) VALUES(?,?,?,?,?,?);");
                statement.bindLong(1, comment.getId());
                statement.bindLong(2, routeId);
                statement.bindString(3, comment.getContent());
                statement.bindString(4, comment.getCommenter());
                statement.bindLong(5, comment.getCommenterId());
                statement.bindLong(6, comment.getCreatedAt());

                statement.executeInsert();
                statement.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
