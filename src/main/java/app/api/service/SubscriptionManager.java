package app.api.service;

import android.content.Context;

import com.sollevik.sollevik.models.ApiToken;
import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.services.CragOfflineService;

import app.database.ApiClient;
import app.database.AppDatabase;
import app.grade.RxSchedulers;

import h.l_2;

import java.util.List;

import n.a.a.b_2;

public class SubscriptionManager {
    public static b_2 cachedTime;

    /**
     * The status is -1 until it is first loaded; it is returned as is while the cache is fresh.
     */
    public static l_2<Integer, Boolean, Boolean> cachedStatus = new l_2<>(-1, false, false);

    public static void clearCache() {
        cachedTime = null;
        cachedStatus = new l_2<>(-1, false, false);
    }

    public static l_2<Integer, Boolean, Boolean> updateStatus(boolean isExpired, boolean onHold) {
        int status = AppDatabase.ascents.getSubscriptionStatus();
        cachedStatus = new l_2<>(status, isExpired, onHold);
        return cachedStatus;
    }

    public static void loadSubscriptionStatus(final SubscriptionCallback callback) {

        // Reuse the cached status while it is less than an hour old
        if (cachedTime != null && cachedTime.m(b_2.M().K(1))) {
            callback.onResult(cachedStatus);
            return;
        }

        ApiToken token = AppDatabase.ascents.getApiToken();
        ApiClient.getClimberService().getClimber(token.climberId)
                .c(RxSchedulers.applySingleSchedulers())
                .E(wrapper -> {
                    Climber c = wrapper.getClimber();
                    // Read before saveSubscription, so it is the status from before this response.
                    int dbStatus = AppDatabase.cache.getSubscriptionStatus();
                    // A status that was 1 is marked altered when the server has no subscription or
                    // reports an expiry.
                    boolean altered = dbStatus == 1 && (c.getSubscription() == null || c.getSubscriptionExpired() != null);
                    AppDatabase.ascents.saveSubscription(c.getId(), c.getSubscription(), c.getSubscriptionExpired(), c.subscriptionOnHold);
                    cachedTime = b_2.M();
                    l_2<Integer, Boolean, Boolean> result = SubscriptionManager.updateStatus(altered, c.subscriptionOnHold);
                    if (result.a() == 1)
                        AppDatabase.cache.setSubscriptionFlag(false);
                    if (result.a() != dbStatus)
                        AppDatabase.cache.setSubscriptionStatus(result.a());
                    callback.onResult(result);
                    // When altered, the cache is cleared after the callback, so the next call asks
                    // the server again.
                    if (altered)
                        SubscriptionManager.clearCache();
                }, error -> callback.onResult(SubscriptionManager.updateStatus(false, false)));
    }

    public static void removeExpiredOfflineCrags(final Context context) {
        SubscriptionManager.loadSubscriptionStatus(result -> {
            // Status 0 removes every offline crag.
            if (result.a() == 0) {
                List<Crag> offlineCrags = AppDatabase.crags.getOfflineCrags();
                if (offlineCrags.size() > 0) {
                    for (Crag crag: offlineCrags)
                        CragOfflineService.launcher.removeOffline(crag.getId(), context);
                    
                    q.a.a.f("Subscription expired, offline crags un-offline'd");
                }
            }
        });
    }

    public interface SubscriptionCallback {
        void onResult(l_2<Integer, Boolean, Boolean> subscriptionData);
    }
}
