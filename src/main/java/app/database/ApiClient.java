package app.database;

import android.content.Context;
import android.content.Intent;

import app.crag.ApiConfig;

import com.sollevik.sollevik.MyApplication;
import com.sollevik.sollevik.login.ActivityLogin;
import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.models.PublishStatus;
import com.sollevik.sollevik.models.gson.AscentsWrapper;
import com.sollevik.sollevik.models.gson.ClimberWrapper;
import com.sollevik.sollevik.models.gson.ClimbersWrapper;
import com.sollevik.sollevik.models.gson.CommentsWrapper;
import com.sollevik.sollevik.models.gson.CragWrapper;
import com.sollevik.sollevik.models.gson.CragsWrapper;
import com.sollevik.sollevik.models.gson.LikeWrapper;
import com.sollevik.sollevik.models.gson.MapMarkerWrapper;
import com.sollevik.sollevik.models.gson.RouteDetailsWrapper;
import com.sollevik.sollevik.models.gson.RouteWrapper;
import com.sollevik.sollevik.models.gson.SearchClimbersWrapper;
import com.sollevik.sollevik.models.gson.SearchWrapper;
import com.sollevik.sollevik.models.gson.SectorWrapper;
import com.sollevik.sollevik.models.gson.SubscriptionWrapper;
import com.sollevik.sollevik.models.gson.TeamWrapper;
import com.sollevik.sollevik.models.gson.TopoItemWrapper;
import com.sollevik.sollevik.models.gson.TopoWrapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import l.a0;
import l.b0;
import l.e0;
import l.f0;
import l.g0;
import l.h0;
import o.a0.a;
import o.a0.b_2;
import o.a0.c_2;
import o.a0.d_2;
import o.a0.e_2;
import o.a0.g_2;
import o.a0.j_2;
import o.a0.l_2;
import o.a0.m_2;
import o.a0.o_2;
import o.a0.q_2;
import o.a0.r;
import o.a0.u;
import o.a0.v;

public class ApiClient {

    /**
     * Shared lazily built clients. The flag below is set only by the interceptor and is never
     * reset in this class, so the forced return to the login screen happens at most once per
     * process.
     */
    public static ApiClient shortTimeoutInstance;
    public static ApiClient defaultInstance;
    public static boolean unauthorizedHandled = false;
    public ApiService service;

    /**
     * Without an argument, the two request timeouts default to 60 seconds.
     */
    public ApiClient() {
        service = createService(60);
    }

    public ApiClient(int timeout) {
        service = createService(timeout);
    }

    /**
     * Each call builds a fresh client and service. Callers that want reuse must go through the
     * cached getters below.
     */
    public static ApiService createService(int timeout) {
        return createRetrofit(timeout).b(ApiService.class);
    }

    public static o.t createRetrofit(int timeout) {
        o.t.b_2 builder = new o.t.b_2();
        builder.g(createHttpClient(timeout));
        // The base URL and the API path are joined with no separator added, so any slash between
        // them must already be in the ApiConfig values.
        builder.c(ApiConfig.baseUrl + ApiConfig.apiPath);
        builder.b(o.z.a.a.f());
        builder.a(o.y.a.h_2.d());
        return builder.e();
    }

    public static b0 createHttpClient(int timeout) {
        b0.b_2 builder = new b0.b_2();
        // The first duration is fixed at 5 seconds whatever timeout is passed. Only the next two
        // follow the timeout argument.
        builder.e(5, TimeUnit.SECONDS);
        builder.i(timeout, TimeUnit.SECONDS);
        builder.l(timeout, TimeUnit.SECONDS);

        // Adds the auth token to every request and sends the user to the login screen once
        // when the server no longer accepts the token
        builder.a(chain -> {
            e0 original = chain.request();
            e0.a requestBuilder = original.g();

            // The token of the current climber goes on every request, including the user_session
            // login calls. UserSession must therefore hold a climber before any request is made.
            Climber climber = UserSession.instance.getCurrentClimber();
            requestBuilder.a("api-auth-token", climber.token);
            e0 request = requestBuilder.b();

            g0 response = chain.e(request);

            // Every response code is logged before it is inspected.
            q.a.a.f("response code: %s", response.g());
            // The redirect needs all of these to hold: status 401, a body, a JSON object whose
            // "errors" value is exactly "api-auth-token not found", no earlier redirect, and a URL
            // that is not a user_session call. Any other 401 is simply passed back to the caller.
            if (response.g() == 401) {
                h0 responseBody = response.c();

                if (responseBody != null) {
                    JsonElement parse = new JsonParser().parse(responseBody.i());
                    if (parse.isJsonObject() && parse.getAsJsonObject().get("errors").getAsString().equals("api-auth-token not found")) {
                        if (!unauthorizedHandled) {
                            // Login requests are excluded, so a failed sign-in reports its error
                            // on the login screen instead of restarting that screen.
                            if (!request.i().toString().contains("user_session")) {
                                Context context = MyApplication.getInstance();
                                if (context != null) {
                                    // FLAG_ACTIVITY_NEW_TASK is needed because this starts from
                                    // the application context and not from an activity. CLEAR_TASK
                                    // drops the existing back stack, so the user cannot navigate
                                    // back into screens that need a valid token.
                                    context.startActivity(new Intent(context, ActivityLogin.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .putExtra("unauthorized", true));
                                    // The flag is set only after the activity has actually been
                                    // started. If the application context is null, a later 401
                                    // will try again.
                                    unauthorizedHandled = true;
                                }
                            }
                        }
                    }
                }
            }

            // The response is returned to the caller in every case, so the call that got the 401
            // still gets its own error handling even after the redirect.
            return response;
        });

        return builder.b();
    }

    /**
     * Cached client with 5-second timeouts, created on first use and shared by later callers.
     */
    public static ApiService getShortTimeoutService() {
        if (shortTimeoutInstance == null) {
            shortTimeoutInstance = new ApiClient(5);
        }
        return shortTimeoutInstance.service;
    }

    /**
     * Unlike the other two getters, this one is not cached and builds a new 30-second client on
     * every call.
     */
    public static ApiService getMediumTimeoutService() {
        return createService(30);
    }

    /**
     * Cached client with the default 60-second timeouts, created on first use.
     */
    public static ApiService getDefaultService() {
        if (defaultInstance == null) {
            defaultInstance = new ApiClient();
        }
        return defaultInstance.service;
    }

    public interface ApiService {
        /**
         * A DELETE that carries a form body. The path id is a fixed 0, so the relation is
         * identified only by the team_id and crag_id fields.
         */
        @g_2(hasBody = true, method = "DELETE", path = "crag_relations/0")
        @d_2
        p.a revokeCragMaintainership(@b_2("team_id") int teamId, @b_2("crag_id") int cragId);

        /**
         * Creating a relation uses nested crag_relation[...] keys, while revoking one sends flat
         * team_id and crag_id keys. The two endpoints must keep these differing field names.
         */
        @m_2("crag_relations")
        @d_2
        p.a takeCragMaintainership(@b_2("crag_relation[team_id]") int teamId, @b_2("crag_relation[crag_id]") int cragId);

        @e_2
        @u
        p.d_2<o.s<h0>> downloadFile(@v String downloadUrl);

        @e_2("map_markers/{id}")
        p.d_2<MapMarkerWrapper> getCommercialMapMarker(@q_2("id") int id);

        @e_2("map_markers")
        p.d_2<MapMarkerWrapper> getCommercialMapMarkers();

        @e_2("crags/{id}")
        p.d_2<CragWrapper> getFullCrag(@q_2("id") int cragId);

        @e_2("crags")
        p.d_2<CragsWrapper> getSimpleCrags(@r("ids") String ids);

        /**
         * The "visibility[]" key uses the bracket form for a list of values. Keep the brackets if
         * the filter set changes.
         */
        @e_2("crags/all")
        p.d_2<CragsWrapper> getAllCrags(@r("visibility[]") String[] visibilityFilters);

        @e_2("comments/by_route/{routeId}")
        p.d_2<CommentsWrapper> getComments(@q_2("routeId") int routeId);

        @m_2("crags/{id}/photos_async")
        @j_2
        p.a postCragPhoto(@q_2("id") int id, @o_2 a0.b_2 photo, @o_2("caption") f0 caption);

        @d_2
        @m_2("crags")
        p.d_2<o.s<CragWrapper>> addCrag(@b_2("crag[name]") String name,
                                        @b_2("crag[latitude]") Double latitude,
                                        @b_2("crag[longitude]") Double longitude,
                                        @b_2("crag[visibility]") String visibility);

        /**
         * Only the front page photo id and updated_at are sent. Other crag fields are left out of
         * the request.
         */
        @l_2("crags/{id}")
        @d_2
        p.d_2<CragWrapper> updateCragPhoto(@q_2("id") int cragId,
                                           @b_2("crag[front_page_photo_id]") int photoId,
                                           @b_2("crag[updated_at]") int updatedAt);

        /**
         * Each update endpoint sends the record's updated_at value together with the edited
         * fields. Callers pass the value they last received for that record.
         */
        @l_2("crags/{id}")
        @d_2
        p.d_2<o.s<CragWrapper>> updateCrag(@q_2("id") int id,
                                           @b_2("crag[name]") String name,
                                           @b_2("crag[latitude]") Double latitude,
                                           @b_2("crag[longitude]") Double longitude,
                                           @b_2("crag[description]") String description,
                                           @b_2("crag[history]") String history,
                                           @b_2("crag[access_info]") String accessInfo,
                                           @b_2("crag[access_status]") String accessStatus,
                                           @b_2("crag[updated_at]") int updatedAt);

        @a("crags/{id}")
        p.d_2<o.s<CragWrapper>> deleteCrag(@q_2("id") int cragId);

        @m_2("sectors")
        @d_2
        p.d_2<o.s<SectorWrapper>> addSector(@b_2("sector[crag_id]") int cragId,
                                            @b_2("sector[name]") String name,
                                            @b_2("sector[kind]") String kind,
                                            @b_2("sector[latitude]") Double latitude,
                                            @b_2("sector[longitude]") Double longitude,
                                            @b_2("sector[end_latitude]") Double endLatitude,
                                            @b_2("sector[end_longitude]") Double endLongitude);

        @l_2("sectors/{id}")
        @d_2
        p.d_2<o.s<SectorWrapper>> updateSector(@q_2("id") int id,
                                               @b_2("sector[name]") String name,
                                               @b_2("sector[kind]") String kind,
                                               @b_2("sector[latitude]") Double latitude,
                                               @b_2("sector[longitude]") Double longitude,
                                               @b_2("sector[end_latitude]") Double endLatitude,
                                               @b_2("sector[end_longitude]") Double endLongitude,
                                               @b_2("sector[updated_at]") int updatedAt);

        @a("sectors/{id}")
        p.d_2<o.s<SectorWrapper>> deleteSector(@q_2("id") int id);

        /**
         * The hold, style and terrain flags are boxed Booleans, as are height, rating and setting
         * year, so a caller can pass null for them. addRoute and updateRoute must keep the same
         * field list, apart from the id and updated_at that only the update sends.
         */
        @m_2("routes")
        @d_2
        p.d_2<o.s<RouteWrapper>> addRoute(@b_2("route[sector_id]") int sectorId,
                                          @b_2("route[name]") String name,
                                          @b_2("route[genre]") String genre,
                                          @b_2("route[grade_int]") int gradeInt,
                                          @b_2("route[grade_info]") String gradeInfo,
                                          @b_2("route[info]") String info,
                                          @b_2("route[beta]") String beta,
                                          @b_2("route[height]") Integer height,
                                          @b_2("route[editors_description]") String editorsDescription,
                                          @b_2("route[editors_rating]") Float editorsRating,
                                          @b_2("route[route_setter]") String routeSetter,
                                          @b_2("route[setting_year]") Integer settingYear,
                                          @b_2("route[crimpers]") Boolean showCrimpers,
                                          @b_2("route[slopers]") Boolean showSlopers,
                                          @b_2("route[jugs]") Boolean showJugs,
                                          @b_2("route[pockets]") Boolean showPockets,
                                          @b_2("route[tufas]") Boolean showTufas,
                                          @b_2("route[fingery]") Boolean showFingery,
                                          @b_2("route[powerful]") Boolean showPowerful,
                                          @b_2("route[dyno]") Boolean showDyno,
                                          @b_2("route[crack]") Boolean showCrack,
                                          @b_2("route[endurance]") Boolean showEndurance,
                                          @b_2("route[technical]") Boolean showTechnical,
                                          @b_2("route[mental]") Boolean showMental,
                                          @b_2("route[roof]") Boolean showRoof,
                                          @b_2("route[overhang]") Boolean showOverhang,
                                          @b_2("route[vertical]") Boolean showVertical,
                                          @b_2("route[slab]") Boolean showSlab,
                                          @b_2("route[traverse]") Boolean showTraverse,
                                          @b_2("route[sitstart]") Boolean showSitstart,
                                          @b_2("route[topslasthold]") Boolean showTopslasthold,
                                          @b_2("route[tradgear_required]") Boolean showTradgear,
                                          @b_2("route[dangerous]") Boolean showDangerous);

        /**
         * This takes the same fields as addRoute plus sector_id, so an update can also move a
         * route to another sector.
         */
        @l_2("routes/{id}")
        @d_2
        p.d_2<o.s<RouteWrapper>> updateRoute(@q_2("id") int id,
                                             @b_2("route[sector_id]") int sectorId,
                                             @b_2("route[name]") String name,
                                             @b_2("route[genre]") String genre,
                                             @b_2("route[grade_int]") int gradeInt,
                                             @b_2("route[grade_info]") String gradeInfo,
                                             @b_2("route[info]") String info,
                                             @b_2("route[beta]") String beta,
                                             @b_2("route[height]") Integer height,
                                             @b_2("route[editors_description]") String editorsDescription,
                                             @b_2("route[editors_rating]") Float editorsRating,
                                             @b_2("route[route_setter]") String routeSetter,
                                             @b_2("route[setting_year]") Integer settingYear,
                                             @b_2("route[crimpers]") Boolean showCrimpers,
                                             @b_2("route[slopers]") Boolean showSlopers,
                                             @b_2("route[jugs]") Boolean showJugs,
                                             @b_2("route[pockets]") Boolean showPockets,
                                             @b_2("route[tufas]") Boolean showTufas,
                                             @b_2("route[fingery]") Boolean showFingery,
                                             @b_2("route[powerful]") Boolean showPowerful,
                                             @b_2("route[dyno]") Boolean showDyno,
                                             @b_2("route[crack]") Boolean showCrack,
                                             @b_2("route[endurance]") Boolean showEndurance,
                                             @b_2("route[technical]") Boolean showTechnical,
                                             @b_2("route[mental]") Boolean showMental,
                                             @b_2("route[roof]") Boolean showRoof,
                                             @b_2("route[overhang]") Boolean showOverhang,
                                             @b_2("route[vertical]") Boolean showVertical,
                                             @b_2("route[slab]") Boolean showSlab,
                                             @b_2("route[traverse]") Boolean showTraverse,
                                             @b_2("route[sitstart]") Boolean showSitstart,
                                             @b_2("route[topslasthold]") Boolean showTopslasthold,
                                             @b_2("route[tradgear_required]") Boolean showTradgear,
                                             @b_2("route[dangerous]") Boolean showDangerous,
                                             @b_2("route[updated_at]") int updatedAt);

        @a("routes/{id}")
        p.d_2<o.s<RouteWrapper>> deleteRoute(@q_2("id") int id);

        @e_2("documents/terms")
        p.d_2<h0> getTerms();

        @e_2("documents/privacy")
        p.d_2<h0> getPrivacy();

        @a("comments/{commentId}")
        p.d_2<CommentsWrapper> deleteComment(@q_2("commentId") int id);

        @d_2
        @l_2("comments/{commentId}")
        p.d_2<CommentsWrapper> editComment(@q_2("commentId") int id, @b_2("comment") String comment);

        @m_2("subscriptions/gift_code")
        @d_2
        p.d_2<SubscriptionWrapper> sendGiftCode(@b_2("activation_code") String activationCode);

        @m_2("google_play_purchases")
        @d_2
        p.d_2<SubscriptionWrapper> addSubscription(@b_2("purchase_token") String purchaseToken, @b_2("product_id") String productId);

        @e_2("teams/{id}")
        p.d_2<TeamWrapper> getTeam(@q_2("id") int id);

        @m_2("teams")
        @d_2
        p.d_2<TeamWrapper> addTeam(@b_2("team[name]") String teamName,
                                   @b_2("team[payment_policy]") String paymentPolicy);

        @l_2("teams/{id}/invite_members")
        @d_2
        p.d_2<ClimbersWrapper> inviteMembers(@q_2("id") int id, @b_2("climber_ids[]") int[] members);

        @l_2("teams/{id}")
        @d_2
        p.d_2<o.s<TeamWrapper>> updateTeam(@q_2("id") int id,
                                           @b_2("team[name]") String teamName,
                                           @b_2("team[updated_at]") int updatedAt);

        @e_2("climbers/{id}/ascents/summary")
        p.d_2<AscentsWrapper> getAscentsSummary(@q_2("id") int climberId, @r("type") String type);

        @e_2("climbers/{id}/ascents")
        p.d_2<AscentsWrapper> getAscents(@q_2("id") int climberId,
                                         @r("page") Integer page,
                                         @r("per_page") Integer perPage);

        @e_2("climbers/{id}/ascents?todo=true")
        p.d_2<AscentsWrapper> getTodos(@q_2("id") int climberId,
                                       @r("page") Integer page,
                                       @r("per_page") Integer perPage);

        /**
         * The ascent fields are sent as a map of keys to values, so the caller chooses the field
         * names.
         */
        @d_2
        @m_2("climbers/{id}/ascents")
        p.d_2<AscentsWrapper> addAscent(@q_2("id") int todoId,
                                        @c_2 Map<String, String> ascent);

        @d_2
        @l_2("climbers/{id}/ascents/{ascentId}")
        p.d_2<AscentsWrapper> updateAscent(@q_2("id") int todoId,
                                           @q_2("ascentId") int ascentId,
                                           @c_2 Map<String, String> ascent);

        @a("climbers/{id}/ascents/{ascentId}")
        p.d_2<h0> deleteAscent(@q_2("id") int todoId,
                               @q_2("ascentId") int ascentId);

        @d_2
        @m_2("comments")
        p.d_2<CommentsWrapper> addComment(@b_2("route_id") int routeId, @b_2("comment") String comment);

        @e_2("routes/{id}")
        p.d_2<RouteDetailsWrapper> getRouteDetails(@q_2("id") int routeId);

        /**
         * Both login variants post to user_session, which is the path the interceptor excludes
         * from the unauthorized redirect.
         */
        @m_2("user_session")
        @d_2
        p.d_2<Climber> login(@b_2("username") String username,
                             @b_2("password") String password,
                             @b_2("device_id") String deviceId);

        @m_2("user_session")
        @d_2
        p.d_2<Climber> loginWithFacebook(@b_2("facebook_oauth_access_token") String facebookToken,
                                         @b_2("device_id") String deviceId);

        /**
         * Signup also takes a free-form field map. It posts to climbers, not user_session, so a
         * 401 here can still trigger the redirect.
         */
        @m_2("climbers")
        @d_2
        p.d_2<ClimberWrapper> signup(@c_2 Map<String, String> user);

        @e_2("climbers/{id}")
        p.d_2<ClimberWrapper> getClimber(@q_2("id") int climberId);

        @l_2("climbers/{id}")
        @d_2
        p.d_2<ClimberWrapper> updateClimber(@q_2("id") int climberId, @c_2 Map<String, String> climber);

        /**
         * Liking returns a body, while unlikeCrag does not. Both are sent as PATCH-style calls
         * with no form fields.
         */
        @l_2("crags/{id}/like")
        p.d_2<LikeWrapper> likeCrag(@q_2("id") int cragId);

        @l_2("crags/{id}/unlike")
        p.a unlikeCrag(@q_2("id") int cragId);

        @e_2("search")
        p.d_2<SearchWrapper> search(@r("query") String query);

        /**
         * cragId is a boxed Integer, so a null value can be passed for the content_on_crag_id
         * filter.
         */
        @e_2("climbers/search")
        p.d_2<SearchClimbersWrapper> searchClimbers(@r("content_on_crag_id") Integer cragId,
                                                    @r("name") String query);

        @e_2("crags/{id}/publish_status")
        p.d_2<PublishStatus> getPublishStatus(@q_2("id") int cragId);

        @m_2("crags/{id}/request_review")
        p.a requestReview(@q_2("id") int cragId);

        /**
         * points_percentages is sent as a single string. Both add and update expect the caller to
         * have already encoded the points into it.
         */
        @m_2("topo_items")
        @d_2
        p.d_2<o.s<TopoItemWrapper>> addTopoItem(@b_2("topo_item[topo_image_id]") int topoImageId,
                                                @b_2("topo_item[route_id]") int routeId,
                                                @b_2("topo_item[points_percentages]") String points);

        @l_2("topo_items/{id}")
        @d_2
        p.d_2<o.s<TopoItemWrapper>> updateTopoItem(@q_2("id") int topoItemId,
                                                  @b_2("topo_item[points_percentages]") String points);

        @a("topo_items/{id}")
        p.d_2<o.s<TopoItemWrapper>> deleteTopoItem(@q_2("id") int topoItemId);

        /**
         * A multipart upload. The sector, position and async flag are sent as separate parts next
         * to the photo part.
         */
        @m_2("topo_images")
        @j_2
        p.d_2<o.s<TopoWrapper>> addTopoImage(@o_2("topo_image[sector_id]") int sectorId,
                                             @o_2("topo_image[position]") int position,
                                             @o_2 a0.b_2 photo,
                                             @o_2("async") boolean isAsync);

        @l_2("topo_images/{id}")
        @d_2
        p.d_2<o.s<TopoWrapper>> updateTopoImage(@q_2("id") int imageId,
                                                @b_2("topo_image[position]") int imagePosition,
                                                @b_2("topo_image[updated_at]") int updatedAt);

        @a("topo_images/{id}")
        p.d_2<o.s<TopoWrapper>> deleteTopoImage(@q_2("id") int imageId);

        @a("photos/{id}")
        p.a deletePhoto(@q_2("id") int photoId);
    }
}
