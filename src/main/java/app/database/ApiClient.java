/*
 * Builds the Retrofit and OkHttp stack for the backend API and declares its endpoints as methods
 * of ApiService. createHttpClient sets the timeouts and an interceptor, createRetrofit wraps that
 * client with the base URL, Gson conversion and RxJava call adaptation, and createService turns
 * the result into an ApiService proxy. The static getters hand out a cached 5-second client, a
 * fresh 30-second client on every call, or a cached 60-second client. Every client shares the
 * static unauthorizedHandled flag and reads the current token from AppDatabase.climbers on each
 * request.
 */
package app.database;

import android.content.Context;
import android.content.Intent;

import app.crag.Constants.ApiConfig;

import com.sollevik.sollevik.MyApplication;
import com.sollevik.sollevik.login.ActivityLogin;
import com.sollevik.sollevik.models.ApiToken;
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

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Completable;
import rx.Observable;
import timber.log.Timber;

public class ApiClient {

    /**
     * Lazily created by getShortTimeoutService and reused on later calls; its read and write
     * timeouts are 5 seconds.
     */
    public static ApiClient shortTimeoutInstance;
    /**
     * Lazily created by getDefaultService through the no-argument constructor, so its read and
     * write timeouts are 60 seconds.
     */
    public static ApiClient defaultInstance;
    /**
     * Shared by every client this class builds, so only the first matching 401 in the process
     * opens the login screen. The shown code only ever sets it to true.
     */
    public static boolean unauthorizedHandled = false;
    /**
     * Retrofit proxy built for this instance's timeout; each endpoint call made through it carries
     * the auth header added by the interceptor.
     */
    public ApiService service;

    /**
     * Default client: createService(60) gives 60-second read and write timeouts, while the connect
     * timeout stays fixed at 5 seconds.
     */
    public ApiClient() {
        service = createService(60);
    }

    /**
     * The timeout is in seconds and applies only to reading and writing; connecting always uses 5
     * seconds.
     */
    public ApiClient(int timeout) {
        service = createService(timeout);
    }

    /**
     * Each call builds a new Retrofit instance and OkHttpClient, so callers that want reuse go
     * through the cached getters.
     */
    public static ApiService createService(int timeout) {
        return createRetrofit(timeout).create(ApiService.class);
    }

    /**
     * Wires together the HTTP client, base URL, JSON converter and Rx adapter that the ApiService
     * annotations depend on.
     */
    public static retrofit2.Retrofit createRetrofit(int timeout) {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.client(createHttpClient(timeout));
        // Retrofit resolves each relative path in ApiService, such as "crags/{id}", against this
        // joined value, and it only accepts a base URL that ends with a slash.
        builder.baseUrl(ApiConfig.baseUrl + ApiConfig.apiPath);
        // Lets endpoint methods declare wrapper classes as results; JSON response bodies are
        // deserialised into them, and non-RequestBody @Part values are serialised through it as
        // well.
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        // Lets endpoint methods return Observable or Completable. Plain Observable<T> methods
        // signal an error for non-2xx codes, while methods returning
        // Observable<retrofit2.Response<T>> emit the response so the caller can read the status.
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create());
        return builder.build();
    }

    public static OkHttpClient createHttpClient(int timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The connect timeout does not depend on the argument, so even the 60-second client gives
        // up connecting after 5 seconds.
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);

        // Adds the auth token to every request and sends the user to the login screen once
        // when the server no longer accepts the token
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            // The token of the current climber goes on every request, including the user_session
            // login calls; before login getApiToken gives a placeholder token.
            ApiToken apiToken = AppDatabase.climbers.getApiToken();
            // addHeader appends rather than replaces, so a call that already carries this header
            // would send it twice.
            requestBuilder.addHeader("api-auth-token", apiToken.token);
            Request request = requestBuilder.build();

            // Runs the rest of the chain; everything after this inspects the server's answer
            // before Retrofit converts it.
            Response response = chain.proceed(request);

            Timber.i("response code: %s", response.code());
            // Only 401 answers are examined; every other response is returned untouched.
            if (response.code() == 401) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    // An OkHttp body can be read only once, so after reading it as a string a new
                    // body is built from that text with the same content type. Without this,
                    // Retrofit's converter would find the body already consumed.
                    String bodyString = responseBody.string();
                    response = response.newBuilder().body(ResponseBody.create(responseBody.contentType(), bodyString)).build();
                    JsonElement parse = new JsonParser().parse(bodyString);
                    // Covers a top-level value that is not an object, such as a bare string, which
                    // leaves errors null and skips the redirect.
                    JsonElement errors = parse.isJsonObject() ? parse.getAsJsonObject().get("errors") : null;
                    // Accepts both {"errors":"api-auth-token not found"} and
                    // {"errors":["api-auth-token not found"]}. A single-element array is unwrapped
                    // to its element, while an array with two or more entries stays an array and
                    // never matches below.
                    if (errors != null && errors.isJsonArray() && errors.getAsJsonArray().size() == 1)
                        errors = errors.getAsJsonArray().get(0);
                    // Only this exact message triggers the redirect; a 401 with any other error
                    // text just flows back to the caller as a normal 401.
                    if (errors != null && errors.isJsonPrimitive() && errors.getAsString().equals("api-auth-token not found")) {
                        if (!unauthorizedHandled) {
                            // A 401 on a user_session URL, which is the login endpoint, is left
                            // for the caller to handle and does not restart the login screen.
                            if (!request.url().toString().contains("user_session")) {
                                Context context = MyApplication.getInstance();
                                // The application instance may not be available; in that case the
                                // flag stays false, so a later matching 401 can still redirect.
                                if (context != null) {
                                    // NEW_TASK is needed because the activity is started from the
                                    // application context rather than an Activity. CLEAR_TASK
                                    // drops the existing task, so the back stack is gone when the
                                    // login screen opens.
                                    context.startActivity(new Intent(context, ActivityLogin.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .putExtra("unauthorized", true));
                                    // Set only after the activity was started, so a burst of
                                    // failing requests opens the login screen once rather than
                                    // once per request.
                                    unauthorizedHandled = true;
                                }
                            }
                        }
                    }
                }
            }

            // Either the original response or, for a 401 with a body, the rebuilt copy; the 401
            // status still reaches the caller in both cases.
            return response;
        });

        return builder.build();
    }

    /**
     * Lazy creation: the first call builds a 5-second client and later calls reuse it.
     */
    public static ApiService getShortTimeoutService() {
        if (shortTimeoutInstance == null) {
            shortTimeoutInstance = new ApiClient(5);
        }
        return shortTimeoutInstance.service;
    }

    /**
     * Unlike the other two getters, this caches nothing, so every call creates a new Retrofit and
     * OkHttpClient with 30-second read and write timeouts.
     */
    public static ApiService getMediumTimeoutService() {
        return createService(30);
    }

    /**
     * Lazy creation: the first call builds the 60-second client and later calls reuse it.
     */
    public static ApiService getDefaultService() {
        if (defaultInstance == null) {
            defaultInstance = new ApiClient();
        }
        return defaultInstance.service;
    }

    public interface ApiService {
        @HTTP(hasBody = true, method = "DELETE", path = "crag_relations/0")
        @FormUrlEncoded
        Completable revokeCragMaintainership(@Field("team_id") int teamId, @Field("crag_id") int cragId);

        /**
         * Unlike the revoke call, the field names here are nested under crag_relation[...].
         */
        @POST("crag_relations")
        @FormUrlEncoded
        Completable takeCragMaintainership(@Field("crag_relation[team_id]") int teamId, @Field("crag_relation[crag_id]") int cragId);

        @GET
        @Streaming
        Observable<retrofit2.Response<ResponseBody>> downloadFile(@Url String downloadUrl);

        @GET("map_markers/{id}")
        Observable<MapMarkerWrapper> getCommercialMapMarker(@Path("id") int id);

        @GET("map_markers")
        Observable<MapMarkerWrapper> getCommercialMapMarkers();

        @GET("crags/{id}")
        Observable<CragWrapper> getFullCrag(@Path("id") int cragId);

        /**
         * The ids go out as one query value, so their joining format is up to the caller.
         */
        @GET("crags")
        Observable<CragsWrapper> getSimpleCrags(@Query("ids") String ids);

        /**
         * Retrofit repeats an array query once per element, so {"a","b"} becomes
         * visibility[]=a&visibility[]=b. An empty array adds no parameter at all.
         */
        @GET("crags/all")
        Observable<CragsWrapper> getAllCrags(@Query("visibility[]") String[] visibilityFilters);

        @GET("comments/by_route/{routeId}")
        Observable<CommentsWrapper> getComments(@Path("routeId") int routeId);

        /**
         * Multipart upload; the caption is sent as its own part. Completable reports only success
         * or failure, and no response body is read.
         */
        @POST("crags/{id}/photos_async")
        @Multipart
        Completable postCragPhoto(@Path("id") int id, @Part MultipartBody.Part photo, @Part("caption") RequestBody caption);

        /**
         * Returns the Response wrapper, so a rejected create arrives as a response with its status
         * code rather than as an Rx error.
         */
        @FormUrlEncoded
        @POST("crags")
        Observable<retrofit2.Response<CragWrapper>> addCrag(@Field("crag[name]") String name,
                                        @Field("crag[latitude]") Double latitude,
                                        @Field("crag[longitude]") Double longitude,
                                        @Field("crag[visibility]") String visibility);

        /**
         * Only the front-page photo field and updated_at are sent; the other crag fields are not
         * part of this request.
         */
        @PATCH("crags/{id}")
        @FormUrlEncoded
        Observable<CragWrapper> updateCragPhoto(@Path("id") int cragId,
                                           @Field("crag[front_page_photo_id]") int photoId,
                                           @Field("crag[updated_at]") int updatedAt);

        /**
         * Any String or Double argument passed as null is dropped from the form body. The id and
         * updatedAt are primitives and are always sent.
         */
        @PATCH("crags/{id}")
        @FormUrlEncoded
        Observable<retrofit2.Response<CragWrapper>> updateCrag(@Path("id") int id,
                                           @Field("crag[name]") String name,
                                           @Field("crag[latitude]") Double latitude,
                                           @Field("crag[longitude]") Double longitude,
                                           @Field("crag[description]") String description,
                                           @Field("crag[history]") String history,
                                           @Field("crag[access_info]") String accessInfo,
                                           @Field("crag[access_status]") String accessStatus,
                                           @Field("crag[updated_at]") int updatedAt);

        @DELETE("crags/{id}")
        Observable<retrofit2.Response<CragWrapper>> deleteCrag(@Path("id") int cragId);

        /**
         * The end coordinates are nullable Doubles; passing null omits them from the request.
         */
        @POST("sectors")
        @FormUrlEncoded
        Observable<retrofit2.Response<SectorWrapper>> addSector(@Field("sector[crag_id]") int cragId,
                                            @Field("sector[name]") String name,
                                            @Field("sector[kind]") String kind,
                                            @Field("sector[latitude]") Double latitude,
                                            @Field("sector[longitude]") Double longitude,
                                            @Field("sector[end_latitude]") Double endLatitude,
                                            @Field("sector[end_longitude]") Double endLongitude);

        @PATCH("sectors/{id}")
        @FormUrlEncoded
        Observable<retrofit2.Response<SectorWrapper>> updateSector(@Path("id") int id,
                                               @Field("sector[name]") String name,
                                               @Field("sector[kind]") String kind,
                                               @Field("sector[latitude]") Double latitude,
                                               @Field("sector[longitude]") Double longitude,
                                               @Field("sector[end_latitude]") Double endLatitude,
                                               @Field("sector[end_longitude]") Double endLongitude,
                                               @Field("sector[updated_at]") int updatedAt);

        @DELETE("sectors/{id}")
        Observable<retrofit2.Response<SectorWrapper>> deleteSector(@Path("id") int id);

        /**
         * gradeInt is always sent, while the Integer, Float and Boolean arguments are omitted when
         * null. A non-null Boolean is sent as the text "true" or "false".
         */
        @POST("routes")
        @FormUrlEncoded
        Observable<retrofit2.Response<RouteWrapper>> addRoute(@Field("route[sector_id]") int sectorId,
                                          @Field("route[name]") String name,
                                          @Field("route[genre]") String genre,
                                          @Field("route[grade_int]") int gradeInt,
                                          @Field("route[grade_info]") String gradeInfo,
                                          @Field("route[info]") String info,
                                          @Field("route[beta]") String beta,
                                          @Field("route[height]") Integer height,
                                          @Field("route[editors_description]") String editorsDescription,
                                          @Field("route[editors_rating]") Float editorsRating,
                                          @Field("route[route_setter]") String routeSetter,
                                          @Field("route[setting_year]") Integer settingYear,
                                          @Field("route[crimpers]") Boolean showCrimpers,
                                          @Field("route[slopers]") Boolean showSlopers,
                                          @Field("route[jugs]") Boolean showJugs,
                                          @Field("route[pockets]") Boolean showPockets,
                                          @Field("route[tufas]") Boolean showTufas,
                                          @Field("route[fingery]") Boolean showFingery,
                                          @Field("route[powerful]") Boolean showPowerful,
                                          @Field("route[dyno]") Boolean showDyno,
                                          @Field("route[crack]") Boolean showCrack,
                                          @Field("route[endurance]") Boolean showEndurance,
                                          @Field("route[technical]") Boolean showTechnical,
                                          @Field("route[mental]") Boolean showMental,
                                          @Field("route[roof]") Boolean showRoof,
                                          @Field("route[overhang]") Boolean showOverhang,
                                          @Field("route[vertical]") Boolean showVertical,
                                          @Field("route[slab]") Boolean showSlab,
                                          @Field("route[traverse]") Boolean showTraverse,
                                          @Field("route[sitstart]") Boolean showSitstart,
                                          @Field("route[topslasthold]") Boolean showTopslasthold,
                                          @Field("route[tradgear_required]") Boolean showTradgear,
                                          @Field("route[dangerous]") Boolean showDangerous);

        /**
         * Takes the same fields as addRoute plus the id and updatedAt. sectorId is a primitive, so
         * it is sent on every update.
         */
        @PATCH("routes/{id}")
        @FormUrlEncoded
        Observable<retrofit2.Response<RouteWrapper>> updateRoute(@Path("id") int id,
                                             @Field("route[sector_id]") int sectorId,
                                             @Field("route[name]") String name,
                                             @Field("route[genre]") String genre,
                                             @Field("route[grade_int]") int gradeInt,
                                             @Field("route[grade_info]") String gradeInfo,
                                             @Field("route[info]") String info,
                                             @Field("route[beta]") String beta,
                                             @Field("route[height]") Integer height,
                                             @Field("route[editors_description]") String editorsDescription,
                                             @Field("route[editors_rating]") Float editorsRating,
                                             @Field("route[route_setter]") String routeSetter,
                                             @Field("route[setting_year]") Integer settingYear,
                                             @Field("route[crimpers]") Boolean showCrimpers,
                                             @Field("route[slopers]") Boolean showSlopers,
                                             @Field("route[jugs]") Boolean showJugs,
                                             @Field("route[pockets]") Boolean showPockets,
                                             @Field("route[tufas]") Boolean showTufas,
                                             @Field("route[fingery]") Boolean showFingery,
                                             @Field("route[powerful]") Boolean showPowerful,
                                             @Field("route[dyno]") Boolean showDyno,
                                             @Field("route[crack]") Boolean showCrack,
                                             @Field("route[endurance]") Boolean showEndurance,
                                             @Field("route[technical]") Boolean showTechnical,
                                             @Field("route[mental]") Boolean showMental,
                                             @Field("route[roof]") Boolean showRoof,
                                             @Field("route[overhang]") Boolean showOverhang,
                                             @Field("route[vertical]") Boolean showVertical,
                                             @Field("route[slab]") Boolean showSlab,
                                             @Field("route[traverse]") Boolean showTraverse,
                                             @Field("route[sitstart]") Boolean showSitstart,
                                             @Field("route[topslasthold]") Boolean showTopslasthold,
                                             @Field("route[tradgear_required]") Boolean showTradgear,
                                             @Field("route[dangerous]") Boolean showDangerous,
                                             @Field("route[updated_at]") int updatedAt);

        @DELETE("routes/{id}")
        Observable<retrofit2.Response<RouteWrapper>> deleteRoute(@Path("id") int id);

        /**
         * The body comes back as a raw ResponseBody with no Gson conversion, so the caller reads
         * and closes it.
         */
        @GET("documents/terms")
        Observable<ResponseBody> getTerms();

        @GET("documents/privacy")
        Observable<ResponseBody> getPrivacy();

        @DELETE("comments/{commentId}")
        Observable<CommentsWrapper> deleteComment(@Path("commentId") int id);

        @FormUrlEncoded
        @PATCH("comments/{commentId}")
        Observable<CommentsWrapper> editComment(@Path("commentId") int id, @Field("comment") String comment);

        @POST("subscriptions/gift_code")
        @FormUrlEncoded
        Observable<SubscriptionWrapper> sendGiftCode(@Field("activation_code") String activationCode);

        @POST("google_play_purchases")
        @FormUrlEncoded
        Observable<SubscriptionWrapper> addSubscription(@Field("purchase_token") String purchaseToken, @Field("product_id") String productId);

        @GET("teams/{id}")
        Observable<TeamWrapper> getTeam(@Path("id") int id);

        @POST("teams")
        @FormUrlEncoded
        Observable<TeamWrapper> addTeam(@Field("team[name]") String teamName,
                                   @Field("team[payment_policy]") String paymentPolicy);

        /**
         * Each id becomes its own climber_ids[] form field, so {4, 9} is sent as
         * climber_ids[]=4&climber_ids[]=9.
         */
        @PATCH("teams/{id}/invite_members")
        @FormUrlEncoded
        Observable<ClimbersWrapper> inviteMembers(@Path("id") int id, @Field("climber_ids[]") int[] members);

        @PATCH("teams/{id}")
        @FormUrlEncoded
        Observable<retrofit2.Response<TeamWrapper>> updateTeam(@Path("id") int id,
                                           @Field("team[name]") String teamName,
                                           @Field("team[updated_at]") int updatedAt);

        /**
         * The type query is dropped from the URL when null.
         */
        @GET("climbers/{id}/ascents/summary")
        Observable<AscentsWrapper> getAscentsSummary(@Path("id") int climberId, @Query("type") String type);

        /**
         * page and perPage are boxed Integers; passing null omits them, leaving paging to the
         * server's defaults.
         */
        @GET("climbers/{id}/ascents")
        Observable<AscentsWrapper> getAscents(@Path("id") int climberId,
                                         @Query("page") Integer page,
                                         @Query("per_page") Integer perPage);

        @GET("climbers/{id}/ascents?todo=true")
        Observable<AscentsWrapper> getTodos(@Path("id") int climberId,
                                       @Query("page") Integer page,
                                       @Query("per_page") Integer perPage);

        @FormUrlEncoded
        @POST("climbers/{id}/ascents")
        Observable<AscentsWrapper> addAscent(@Path("id") int climberId,
                                        @FieldMap Map<String, String> ascent);

        @FormUrlEncoded
        @PATCH("climbers/{id}/ascents/{ascentId}")
        Observable<AscentsWrapper> updateAscent(@Path("id") int climberId,
                                           @Path("ascentId") int ascentId,
                                           @FieldMap Map<String, String> ascent);

        /**
         * The result is the raw body, since no wrapper is parsed for a delete.
         */
        @DELETE("climbers/{id}/ascents/{ascentId}")
        Observable<ResponseBody> deleteAscent(@Path("id") int climberId,
                               @Path("ascentId") int ascentId);

        @FormUrlEncoded
        @POST("comments")
        Observable<CommentsWrapper> addComment(@Field("route_id") int routeId, @Field("comment") String comment);

        @GET("routes/{id}")
        Observable<RouteDetailsWrapper> getRouteDetails(@Path("id") int routeId);

        /**
         * Posts to user_session, which the interceptor excludes from the login redirect. It
         * returns a Climber directly instead of a wrapper.
         */
        @POST("user_session")
        @FormUrlEncoded
        Observable<Climber> login(@Field("username") String username,
                             @Field("password") String password,
                             @Field("device_id") String deviceId);

        /**
         * Uses the same user_session endpoint as login but sends a Facebook token in place of a
         * username and password.
         */
        @POST("user_session")
        @FormUrlEncoded
        Observable<Climber> loginWithFacebook(@Field("facebook_oauth_access_token") String facebookToken,
                                         @Field("device_id") String deviceId);

        /**
         * The form fields come entirely from the map, so the caller chooses the key names.
         */
        @POST("climbers")
        @FormUrlEncoded
        Observable<ClimberWrapper> signup(@FieldMap Map<String, String> user);

        @GET("climbers/{id}")
        Observable<ClimberWrapper> getClimber(@Path("id") int climberId);

        @PATCH("climbers/{id}")
        @FormUrlEncoded
        Observable<ClimberWrapper> updateClimber(@Path("id") int climberId, @FieldMap Map<String, String> climber);

        /**
         * Liking returns a LikeWrapper, while unlikeCrag below only reports completion.
         */
        @PATCH("crags/{id}/like")
        Observable<LikeWrapper> likeCrag(@Path("id") int cragId);

        @PATCH("crags/{id}/unlike")
        Completable unlikeCrag(@Path("id") int cragId);

        @GET("search")
        Observable<SearchWrapper> search(@Query("query") String query);

        /**
         * cragId is nullable; when null the search is not restricted to a crag.
         */
        @GET("climbers/search")
        Observable<SearchClimbersWrapper> searchClimbers(@Query("content_on_crag_id") Integer cragId,
                                                    @Query("name") String query);

        @GET("crags/{id}/publish_status")
        Observable<PublishStatus> getPublishStatus(@Path("id") int cragId);

        @POST("crags/{id}/request_review")
        Completable requestReview(@Path("id") int cragId);

        /**
         * The points are sent as one pre-formatted string, so encoding them is the caller's job.
         */
        @POST("topo_items")
        @FormUrlEncoded
        Observable<retrofit2.Response<TopoItemWrapper>> addTopoItem(@Field("topo_item[topo_image_id]") int topoImageId,
                                                @Field("topo_item[route_id]") int routeId,
                                                @Field("topo_item[points_percentages]") String points);

        @PATCH("topo_items/{id}")
        @FormUrlEncoded
        Observable<retrofit2.Response<TopoItemWrapper>> updateTopoItem(@Path("id") int topoItemId,
                                                  @Field("topo_item[points_percentages]") String points);

        @DELETE("topo_items/{id}")
        Observable<retrofit2.Response<TopoItemWrapper>> deleteTopoItem(@Path("id") int topoItemId);

        /**
         * The int and boolean parts pass through the Gson converter, so they are sent as JSON text
         * such as 3 or true. The photo part is sent as it was built.
         */
        @POST("topo_images")
        @Multipart
        Observable<retrofit2.Response<TopoWrapper>> addTopoImage(@Part("topo_image[sector_id]") int sectorId,
                                             @Part("topo_image[position]") int position,
                                             @Part MultipartBody.Part photo,
                                             @Part("async") boolean isAsync);

        /**
         * Only the position and updated_at are sendable here; the image itself is changed through
         * addTopoImage and deleteTopoImage.
         */
        @PATCH("topo_images/{id}")
        @FormUrlEncoded
        Observable<retrofit2.Response<TopoWrapper>> updateTopoImage(@Path("id") int imageId,
                                                @Field("topo_image[position]") int imagePosition,
                                                @Field("topo_image[updated_at]") int updatedAt);

        @DELETE("topo_images/{id}")
        Observable<retrofit2.Response<TopoWrapper>> deleteTopoImage(@Path("id") int imageId);

        /**
         * Completable, so the caller learns only whether the delete succeeded.
         */
        @DELETE("photos/{id}")
        Completable deletePhoto(@Path("id") int photoId);
    }
}
