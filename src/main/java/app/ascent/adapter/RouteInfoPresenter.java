package app.ascent.adapter;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.models.Comment;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.routeinfo.ActivityRouteInfo;
import com.sollevik.sollevik.services.AscentsService;

import app.api.service.CommentService;
import app.crag.loader.CommentRepository;
import app.crag.loader.CragDownloadListener;
import app.crag.loader.CragLoader;
import app.crag.loader.RouteDetailsRepository;
import app.database.AppDatabase;

import java.util.List;

public class RouteInfoPresenter {

    public ActivityRouteInfo view;

    public RouteInfoPresenter(ActivityRouteInfo view) {
        this.view = view;
    }

    public final void showRoute(Route route) {
        Ascent ascent = AppDatabase.ascents.findByRouteId(route.getServerId());
        if (ascent != null && ascent.getSyncRequired() < 2) route.setDone(ascent.isTodo()?"todo":"done");
        if(route.getId() != -1) {
            view.showRoute(route);
        } else {
            view.showSnackbar(R.string.route_not_found);
        }
    }

    public void loadRoute(int sectorId, int routeId, int cragId) {
        // A sector or route id of 0 is passed to the lookup as null.
        Integer finalSectorId = sectorId == 0? null: sectorId;
        Integer finalRouteId = routeId == 0? null: routeId;
        // The database is tried first; the crag is downloaded only on a miss.
        Route route = AppDatabase.routes.getRouteDetails(cragId, finalSectorId, finalRouteId);
        if (route == null) {
            CragLoader cragLoader = new CragLoader(new CragDownloadListener() {
                @Override
                public void onError() {
                    view.showSnackbar(R.string.crag_download_error);
                }

                @Override
                public void onCragsLoaded(List<Crag>  response) {
                    // Repeats the same lookup after the download and stores the result, even when
                    // it is null, on the view.
                    Route finalRoute = AppDatabase.routes.getRouteDetails(cragId, finalSectorId, finalRouteId);
                    view.route = finalRoute;
                    if (finalRoute == null) {
                        view.showSnackbar(R.string.route_not_found);
                    } else {
                        showRoute(finalRoute);
                    }
                }
            }, view);
            cragLoader.loadFullCrag(cragId, false, false);
        } else {
            showRoute(route);
        }
    }

    public void loadRouteByServerId(int cragId, int routeServerId) {
        // The crag's server id is mapped to a local id, and 0 is used when the crag is not stored
        // locally; the route is then looked up by its server id.
        Route route = AppDatabase.routes.getRouteDetails(AppDatabase.crags.findIdByServerId(cragId) != null ? AppDatabase.crags.findIdByServerId(cragId) : 0, null, routeServerId);
        if (route == null) {
            CragLoader cragLoader = new CragLoader(new CragDownloadListener() {
                @Override
                public void onError() {
                    view.showSnackbar(R.string.crag_download_error);
                }

                @Override
                public void onCragsLoaded(List<Crag> crags) {
                    // Same lookup as before the download. A crag that has been stored by now
                    // resolves to its real local id.
                    Route finalRoute = AppDatabase.routes.getRouteDetails(AppDatabase.crags.findIdByServerId(cragId) != null ? AppDatabase.crags.findIdByServerId(cragId) : 0, null, routeServerId);
                    if (finalRoute == null) {
                        view.showSnackbar(R.string.route_not_found);
                    } else {
                        showRoute(finalRoute);
                    }
                }
            }, view);
            cragLoader.fetchFullCrag(cragId, false);
        } else {
            showRoute(route);
        }
    }

    public void loadRouteDetails(Route route) {
        RouteDetailsRepository.loadRouteDetails(route, routeDetails -> view.showRouteDetails(routeDetails));
    }

    public void loadComments(Route route) {
        CommentRepository.loadComments(route, comments -> view.onCommentsLoaded(comments));
    }

    public void postComment(Route route, String commentText) {
        // Text that is empty after trimming is rejected before any request. For example, "   "
        // trims to length 0 and shows comment_empty_error.
        if (commentText.trim().length() > 0) {
            CommentService.addComment(route, commentText, comment -> {
                // A null comment in the reply is treated as a connection failure.
                if (comment != null) {
                    view.onCommentAdded(comment);
                } else {
                    view.showSnackbar(R.string.connection_error);
                }
            });
        } else {
            view.showSnackbar(R.string.comment_empty_error);
        }
    }

    public void editComment(int commentId, int routeServerId, String commentText) {
        CommentService.editComment(commentId, routeServerId, commentText, (Comment comment) -> {
            if (comment != null) {
                // Only the returned content is passed to the view; updating the adapter row is
                // left to the view.
                view.showCommentText(comment.getContent());
            } else {
                view.showSnackbar(R.string.connection_error);
            }
        });
    }

    public void deleteComment(int commentId, int routeServerId) {
        CommentService.deleteComment(commentId, routeServerId, success -> {
            if (success) {
                view.onCommentDeleted();
            } else {
                view.showSnackbar(R.string.connection_error);
            }
        });
    }

    public void toggleAscent(Route route) {
        if (route.getDone() == null || route.getDone().isEmpty()) {
            AscentsService.addTodo(route, success -> {
                if (success) view.toggleTodo();
                return null;
            });
        } else {
            Ascent ascent = AppDatabase.ascents.findByRouteId(route.getServerId());
            if (ascent != null) {
                AscentsService.deleteAscent(ascent, success -> {
                    if (success) view.toggleTodo();
                    return null;
                });
            }
        }
    }

    /**
     * Returns the stored ascent unless it is missing or its sync-required value is 2 or more. In
     * that case a new ascent is built from the route and its crag. The result is null when no
     * usable ascent exists and the crag is not in the database.
     */
    public Ascent getAscentForRoute(Route route) {
        Ascent ascent = AppDatabase.ascents.findByRouteId(route.getServerId());
        if(ascent ==null || ascent.getSyncRequired() >= 2) {
            Crag crag = AppDatabase.crags.getCragById(route.getCragId());
            if (crag != null) {
                ascent = new Ascent(
                        route.getServerId(),
                        route.getName(),
                        crag.getServerId(),
                        crag.getName(),
                        route.getGenre(),
                        route.getGrade(),
                        route.getGradeInt(),
                        route.getRating(),
                        route.getImageUrl());
                ascent.setTodo(route.getDone() != null && route.getDone().equals("todo"));
            }
        }
        return ascent;
    }
}
