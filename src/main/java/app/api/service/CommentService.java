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
     * On any failure the callback receives null; a success is cached under the local route id.
     */
    public static void addComment(Route route, String text, final CommentCallback callback) {
        ApiClient.getService().addComment(route.getServerId(), text)
                .c(RxSchedulers.applySingleSchedulers())
                .E(wrapper -> {
                    cacheComment(wrapper.comment, route.getId());
                    callback.onResult(wrapper.comment);
                }, error -> callback.onResult(null));
    }

    public static void editComment(int commentId, int routeId, String text, final CommentCallback callback) {
        ApiClient.getService().editComment(commentId, text)
                .c(RxSchedulers.applySingleSchedulers())
                .E(wrapper -> {
                    cacheComment(wrapper.comment, routeId);
                    callback.onResult(wrapper.comment);
                }, error -> callback.onResult(null));
    }

    public static void deleteComment(int commentId, int routeId, final DeleteCallback callback) {
        ApiClient.getService().deleteComment(commentId)
                .c(RxSchedulers.applySingleSchedulers())
                .E(wrapper -> {
                    // The deleted comment is removed from the same store cacheComment writes to;
                    // the route's flag is cleared once no comments remain.
                    AppDatabase.publicAscents.delete(wrapper.comment.getId());
                    if (AppDatabase.publicAscents.getByRoute(routeId).isEmpty())
                        AppDatabase.routes.setHasComments(routeId, false);
                    callback.onResult(true);
                }, error -> callback.onResult(false));
    }

    public static void loadComments(int routeId, final CommentsCallback callback) {
        ApiClient.getService().getComments(routeId)
                .c(RxSchedulers.applySingleSchedulers())
                .E(wrapper -> callback.onResult(wrapper.comments), error -> callback.onResult(null));
    }

    /**
     * Saving a comment always marks the route as having comments.
     */
    public static void cacheComment(Comment comment, int routeId) {
        List<Comment> comments = new ArrayList<>();
        comments.add(comment);
        AppDatabase.publicAscents.save(comments, routeId);
        AppDatabase.routes.setHasComments(routeId, true);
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
