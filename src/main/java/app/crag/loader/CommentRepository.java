/*
 * Loads a route's comments from the network first and uses a local copy as a fallback. Requests
 * use the route's server id, while the cache is keyed by its local id. A successful reply replaces
 * the cache before the callback gets it. A null reply falls back to the cached comments, and the
 * callback gets null when there are none.
 */
package app.crag.loader;

import com.sollevik.sollevik.models.Comment;
import com.sollevik.sollevik.models.Route;

import app.api.service.CommentService;
import app.database.AppDatabase;

import java.util.List;

public class CommentRepository {

    public interface CommentsCallback {
        void onComments(List<Comment> comments);
    }

    public static void loadComments(Route route, CommentsCallback callback) {
        CommentService.loadComments(route.getServerId(), response -> {
            if (response != null) {
                saveLocalComments(response, route.getId());
                // The caller receives the downloaded list itself, after it has been stored.
                callback.onComments(response);
            } else {
                List<Comment> offlineComments = getLocalComments(route.getId());
                if (!offlineComments.isEmpty()) {
                    callback.onComments(offlineComments);
                } else {
                    // An empty cache is reported as null, the same as having no data at all.
                    callback.onComments(null);
                }
            }
        });
    }

    public static List<Comment> getLocalComments(int id) {
        return AppDatabase.comments.getComments(id);
    }

    public static void saveLocalComments(List<Comment> comments, int id) {
        AppDatabase.comments.saveComments(comments, id);
    }

}
