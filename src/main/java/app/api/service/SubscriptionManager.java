/*
 * Keeps a process-wide, hour-long cache of the climber's subscription status, refreshed from the
 * API and written through to the local database. The status travels as a Triple of a status code,
 * an altered flag and an on-hold flag; removeExpiredOfflineCrags builds on loadSubscriptionStatus
 * to delete offline crags when the code is 0.
 */
package app.api.service;

import android.content.Context;

import com.sollevik.sollevik.models.ApiToken;
import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.services.CragOfflineService;

import app.database.ApiClient;
import app.database.AppDatabase;
import app.grade.RxSchedulers;

import kotlin.Triple;

import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

public class SubscriptionManager {
    public static DateTime cachedTime;

    /**
     * -1 with both flags false is the unloaded value that clearCache restores.
     */
    public static Triple<Integer, Boolean, Boolean> cachedStatus = new Triple<>(-1, false, false);

    public static void clearCache() {
        cachedTime = null;
        cachedStatus = new Triple<>(-1, false, false);
    }

    /**
     * The code comes from recomputing the status in the database, not from the flags passed in.
     */
    public static Triple<Integer, Boolean, Boolean> updateStatus(boolean isExpired, boolean onHold) {
        int status = AppDatabase.climbers.updateSubscriptionStatus();
        cachedStatus = new Triple<>(status, isExpired, onHold);
        return cachedStatus;
    }

    public static void loadSubscriptionStatus(final SubscriptionCallback callback) {

        // Reuse the cached status while it is less than an hour old
        if (cachedTime != null && cachedTime.isAfter(DateTime.now().minusHours(1))) {
            // With cachedTime at 10:00 and now 10:30 the threshold is 9:30, so the cached triple
            // is returned without a request.
            callback.onResult(cachedStatus);
            return;
        }

        // On failure the status is recomputed from the database with both flags false and
        // cachedTime is not set, so the next call tries the API again.
        ApiToken token = AppDatabase.climbers.getApiToken();
        ApiClient.getShortTimeoutService().getClimber(token.climberId)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(wrapper -> {
                    Climber c = wrapper.getClimber();
                    int dbStatus = AppDatabase.cache.getSubscriptionStatus();
                    // True when the database held status 1 but the server sends no subscription or
                    // an expiry.
                    boolean altered = dbStatus == 1 && (c.getSubscription() == null || c.getSubscriptionExpired() != null);
                    AppDatabase.climbers.updateSubscription(c.getId(), c.getSubscription(), c.getSubscriptionExpired(), c.subscriptionOnHold);
                    cachedTime = DateTime.now();
                    Triple<Integer, Boolean, Boolean> result = SubscriptionManager.updateStatus(altered, c.subscriptionOnHold);
                    if (result.getFirst() == 1)
                        AppDatabase.cache.setPurchaseProcessing(false);
                    if (result.getFirst() != dbStatus)
                        AppDatabase.cache.setSubscriptionStatus(result.getFirst());
                    callback.onResult(result);
                    // Clearing after the callback lets this caller see the altered result while
                    // the next call fetches again.
                    if (altered)
                        SubscriptionManager.clearCache();
                }, error -> callback.onResult(SubscriptionManager.updateStatus(false, false)));
    }

    public static void removeExpiredOfflineCrags(final Context context) {
        SubscriptionManager.loadSubscriptionStatus(result -> {
            if (result.getFirst() == 0) {
                List<Crag> offlineCrags = AppDatabase.crags.getOfflineCrags();
                if (offlineCrags.size() > 0) {
                    for (Crag crag: offlineCrags)
                        CragOfflineService.Companion.startDelete(crag.getId(), context);
                    
                    Timber.i("Subscription expired, offline crags un-offline'd");
                }
            }
        });
    }

    public interface SubscriptionCallback {
        void onResult(Triple<Integer, Boolean, Boolean> subscriptionData);
    }
}
