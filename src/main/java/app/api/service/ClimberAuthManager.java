/*
 * Wraps the account calls against the API: signup, login, fetching and updating the climber, and
 * logout, all reporting back through one AuthCallback. Signup and login store the returned API
 * token in the local database, and login then chains into fetchClimber, which reads that token
 * back to request the climber. Each climber response goes through handleClimberResponse, which
 * caches the climber and its teams and replaces its photo and background when they changed.
 * Requests run on the schedulers from RxSchedulers, and only the latest one is held in
 * subscription for dispose.
 */
package app.api.service;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseIntArray;

import com.sollevik.sollevik.models.ApiToken;
import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.models.Photo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.database.ApiClient;
import app.database.AppDatabase;
import app.grade.AppPreferences;
import app.grade.RxSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;
import rx.Subscription;
import timber.log.Timber;

public class ClimberAuthManager {

    /**
     * Read once from the platform's ANDROID_ID setting in the constructor and sent with signup and
     * login.
     */
    public String deviceId;
    public Context context;
    /**
     * Overwritten by each request method, so dispose cancels only the request started last.
     */
    public Subscription subscription;

    public AuthCallback callback;

    /**
     * onStatus receives "signup", "logout", "ok" or "shouldUpdate"; onError receives a numeric
     * type plus server messages, which may be empty or null.
     */
    public interface AuthCallback {
        void onStatus(String status);
        void onError(int type, List<String> errors);
    }

    public ClimberAuthManager(Context context, AuthCallback callback) {
        this.context = context;
        this.callback = callback;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void dispose() {
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }

    /**
     * Email signup expects four values, first name, last name, email and password, with the
     * password sent as both password and confirmation; a single value is taken as a Facebook
     * access token. On success the token is stored but no climber is fetched.
     */
    public void signup(String[] values) {
        ApiClient.ApiService apiService = ApiClient.getDefaultService();

        Map<String, String> data = new HashMap<>();
        data.put("app_token", "YOUR_APP_TOKEN");
        data.put("device_id", deviceId);
        //Registration through email
        if (values.length > 1) {
            data.put("climber[first_name]", values[0]);
            data.put("climber[last_name]", values[1]);
            data.put("climber[password]", values[3]);
            data.put("climber[password_confirmation]", values[3]);
            data.put("climber[email]", values[2]);
        } else { //Registration through FB
            data.put("facebook_oauth_access_token", values[0]);
        }

        subscription = apiService.signup(data)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(wrapper -> {
                    AppDatabase.climbers.saveApiToken(wrapper.getClimber().getId(), wrapper.getMeta().getToken());
                    callback.onStatus("signup");
                }, error -> {
                    Timber.e(error, "signup");
                    // 409 and 422 keep their HTTP code, and 422 also collects the strings of the
                    // body's errors array; any other HTTP code stays -2, an IOException gives -1
                    // and anything else -2.
                    int type = -2;
                    List<String> errors = new ArrayList<>();
                    if (error instanceof HttpException) {
                        switch (((HttpException) error).response().code()) {
                            case 409: type = 409;
                                break;
                            case 422:
                                type = 422;
                                try {
                                    String json = ((HttpException) error).response().errorBody().string();
                                    JsonParser parser = new JsonParser();
                                    JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                                    JsonArray jsonErrors = jsonObject.getAsJsonArray("errors");
                                    for (JsonElement jsonError: jsonErrors)
                                        errors.add(jsonError.getAsString());
                                } catch (IOException e1) {
                                    // An unreadable body still reports 422, with an empty error
                                    // list.
                                    e1.printStackTrace();
                                }
                                break;
                        }
                    } else
                        type = error instanceof IOException ? -1 : -2;

                    callback.onError(type, errors);
                });
    }

    /**
     * The first entry is overwritten with the device id, so whatever the caller put there is
     * ignored. A two-element array logs in through Facebook with the token in the second entry;
     * otherwise the second and third entries go to the email login in that order. Success stores
     * the token and then calls fetchClimber, whose status reaches the callback.
     */
    public void login(String[] values) {
        values[0] = deviceId;
        ApiClient.ApiService apiService = ApiClient.getDefaultService();

        subscription = (values.length == 2
                ? apiService.loginWithFacebook(values[1], values[0])
                : apiService.login(values[1], values[2], values[0]))
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(climber -> {
                    AppDatabase.climbers.saveApiToken(climber.getClimberId(), climber.getToken());
                    Timber.i("id: %d", climber.getClimberId());
                    fetchClimber();
                }, error -> {
                    Timber.e(error, "login");
                    // Any HTTP error is reported as 401 whatever its code, an IOException as -1
                    // and anything else as -2, with no messages.
                    int type = error instanceof HttpException ? 401 : error instanceof IOException ? -1 : -2;
                    callback.onError(type, null);
                });
    }

    /**
     * The cached climber is read before the climbers table is cleared, because its photo and
     * background ids are needed to delete those photo rows.
     */
    public void logout() {
        AppPreferences.clearOfflineFlags();
        AppPreferences.setDefaultSwitches(context);
        AppDatabase.cache.clearPreferences();
        AppDatabase.legalInfo.deleteAll();
        AppDatabase.ascents.deleteAll();
        AppDatabase.crags.deleteAll();
        Climber cachedClimber = AppDatabase.climbers.getClimber();
        if (cachedClimber != null) {
            if (cachedClimber.getPhoto() != null) {
                AppDatabase.photos.deleteRow(cachedClimber.getPhoto().getId());
            }
            if (cachedClimber.getBackground() != null) {
                AppDatabase.photos.deleteRow(cachedClimber.getBackground().getId());
            }
        }
        AppDatabase.climbers.clear();
        callback.onStatus("logout");
    }

    /**
     * Needs a stored API token, as saved by signup or login, and uses the short-timeout service.
     * Errors give -1 for IOException and 0 otherwise, with no messages.
     */
    public void fetchClimber() {
        ApiToken token = AppDatabase.climbers.getApiToken();
        subscription = ApiClient.getShortTimeoutService().getClimber(token.climberId)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(wrapper -> {
                    String status = handleClimberResponse(wrapper.getClimber()) ? "shouldUpdate" : "ok";
                    callback.onStatus(status);
                }, error -> {
                    Timber.e(error);
                    int type = error instanceof IOException ? -1 : 0;
                    callback.onError(type, null);
                });
    }

    /**
     * Handles the climber object from the API, caches it and triggers image download if necessary
     * @return true if the climber's images have to be updated
     */
    public final boolean handleClimberResponse(Climber climber) {
        // Read before saveClimber so the old photo and background are still known for the cleanup
        // at the end.
        Climber cachedClimber = AppDatabase.climbers.getClimber();
        //Check if the cached images are missing or differ from the server ones
        boolean shouldUpdate = cachedClimber != null && (
                cachedClimber.getPhoto() == null ||
                cachedClimber.getBackground() == null ||
                isImageChanged(cachedClimber, climber));

        // Stays empty unless new images are inserted. With no cached climber shouldUpdate is
        // false, so a first fetch saves the climber without photos; a cached photo with server id
        // 5 against a fresh one with id 7 makes it true.
        SparseIntArray photoIds = new SparseIntArray();
        if (shouldUpdate) {
            Timber.i("getFullClimber, shouldUpdate = true");
            List<Photo> images = new ArrayList<>();
            if (climber.getPhoto() != null)
                images.add(climber.getPhoto());
            if (climber.getBackground() != null)
                images.add(climber.getBackground());

            if (images.size() > 0)
                photoIds = AppDatabase.photos.insertPhotos(images, null, false);
        } else {
            // Without an update, the images from this response are dropped before saving.
            climber.setPhoto(null);
            climber.setBackground(null);
        }

        AppDatabase.climbers.saveClimber(climber, photoIds);
        AppDatabase.teams.replaceTeams(climber.getTeams());

        // Old rows and their content-provider files are removed only after the new photos and the
        // climber are saved; cachedClimber is non-null here because shouldUpdate requires it.
        if (shouldUpdate) {
            if (cachedClimber.getPhoto() != null) {
                AppDatabase.photos.deleteRow(cachedClimber.getPhoto().getId());
                if (cachedClimber.getPhoto().getContentUri() != null)
                    context.getContentResolver().delete(Uri.parse(cachedClimber.getPhoto().getContentUri()), null, null);
            }
            if (cachedClimber.getBackground() != null) {
                AppDatabase.photos.deleteRow(cachedClimber.getBackground().getId());
                if (cachedClimber.getBackground().getContentUri() != null)
                    context.getContentResolver().delete(Uri.parse(cachedClimber.getBackground().getContentUri()), null, null);
            }
        }
        return shouldUpdate;
    }

    /**
     * Photo and background may be null on either side; an image present on only one side counts
     * as changed.
     */
    public final boolean isImageChanged(Climber climberDB, Climber climberApi) {
        return isPhotoChanged(climberDB.getPhoto(), climberApi.getPhoto()) ||
                isPhotoChanged(climberDB.getBackground(), climberApi.getBackground());
    }

    /**
     * With both present, only the server ids decide, so ids 5 and 7 count as changed.
     */
    private static boolean isPhotoChanged(Photo cached, Photo fresh) {
        if (cached == null || fresh == null)
            return cached != fresh;
        return cached.getServerId() != fresh.getServerId();
    }

    /**
     * Sends the given fields for the stored climber and caches the result, but always reports
     * "ok", even when images were replaced. IOException gives type -1; HTTP errors keep type 0
     * with the body's errors strings, other failures type 0 with an empty list.
     */
    public void updateClimber(Map<String, String> data) {
        ApiToken token = AppDatabase.climbers.getApiToken();
        subscription = ApiClient.getDefaultService().updateClimber(token.climberId, data)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(wrapper -> {
                    handleClimberResponse(wrapper.getClimber());
                    callback.onStatus("ok");
                }, error -> {
                    Timber.e(error);
                    int type = 0;
                    List<String> errors = new ArrayList<>();
                    if (error instanceof IOException)
                        type = -1;
                    else if (error instanceof HttpException) {
                        try {
                            String json = ((HttpException) error).response().errorBody().string();
                            JsonParser parser = new JsonParser();
                            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                            JsonArray jsonErrors = jsonObject.getAsJsonArray("errors");
                            for (JsonElement jsonError: jsonErrors)
                                errors.add(jsonError.getAsString());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    callback.onError(type, errors);
                });
    }
}
