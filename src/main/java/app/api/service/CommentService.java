/*
 * Static wrappers for route comment requests that report through single-method callbacks and keep
 * the local comment cache and each route's discussion flag in step with the server. Every failure
 * is reduced to null or false, so callers get no error detail.
 */
package app.api.service;

import com.sollevik.sollevik.models.Comment;
import com.sollevik.sollevik.models.Route;

import app.database.ApiClient;
import app.database.AppDatabase;
import app.grade.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class CommentService {

    /**
     * The API is addressed by the route's server id, while the cache uses its local id.
     */
    public static void addComment(Route route, String text, final CommentCallback callback) {
        ApiClient.getDefaultService().addComment(route.getServerId(), text)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(wrapper -> {
                    cacheComment(wrapper.comment, route.getId());
                    callback.onResult(wrapper.comment);
                }, error -> callback.onResult(null));
    }

    public static void editComment(int commentId, int routeId, String text, final CommentCallback callback) {
        ApiClient.getDefaultService().editComment(commentId, text)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(wrapper -> {
                    cacheComment(wrapper.comment, routeId);
                    callback.onResult(wrapper.comment);
                }, error -> callback.onResult(null));
    }

    public static void deleteComment(int commentId, int routeId, final DeleteCallback callback) {
        ApiClient.getDefaultService().deleteComment(commentId)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(wrapper -> {
                    // Once the route has no cached comments left its discussion flag is cleared,
                    // so deleting the only comment turns it off.
                    AppDatabase.comments.deleteComment(wrapper.comment.getId());
                    if (AppDatabase.comments.getComments(routeId).isEmpty())
                        AppDatabase.routes.setDiscussionFlag(routeId, false);
                    callback.onResult(true);
                }, error -> callback.onResult(false));
    }

    /**
     * The server list is passed on without being cached.
     */
    public static void loadComments(int routeId, final CommentsCallback callback) {
        ApiClient.getDefaultService().getComments(routeId)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(wrapper -> callback.onResult(wrapper.comments), error -> callback.onResult(null));
    }

    /**
     * Saves one comment through the list-based saveComments and marks the route as having a
     * discussion.
     */
    public static void cacheComment(Comment comment, int routeId) {
        List<Comment> comments = new ArrayList<>();
        comments.add(comment);
        AppDatabase.comments.saveComments(comments, routeId);
        AppDatabase.routes.setDiscussionFlag(routeId, true);
    }

    public interface CommentCallback {
        void onResult(Comment comment);
    }
    public interface DeleteCallback {
        void onResult(boolean success);
    }

    public interface CommentsCallback {
        void onResult(List<Comment> comments);
    }
}
