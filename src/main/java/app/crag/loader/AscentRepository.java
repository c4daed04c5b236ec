package app.crag.loader;

import com.sollevik.sollevik.models.ApiToken;
import com.sollevik.sollevik.models.gson.AscentsWrapper;

import app.database.ApiClient;
import app.database.AppDatabase;
import app.grade.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import timber.log.Timber;

public class AscentRepository {

    /**
     * The 1-based page for the next request; it is reset only by updateAllAscents.
     */
    public static int page;

    public static boolean hasMorePages;

    /**
     * Set to 1 when any page stored ascents, not to the number of ascents stored. It is passed to
     * the callback when the sync ends.
     */
    public static int updatedCount;

    /**
     * The status restored to the cache if a page request fails.
     */
    public static SyncStatus status;

    public static UpdateCallback callback;

    public Subscription subscription;

    public static void syncAscentPage() {
        ApiToken token = AppDatabase.climbers.getApiToken();
        ApiClient.ApiService service = ApiClient.getDefaultService();
        List<Observable<AscentsWrapper>> requests = new ArrayList<>();
        requests.add(service.getAscents(token.climberId, page, 200));
        requests.add(service.getTodos(token.climberId, page, 200));
        Observable.merge(requests)
                .toList()
                .single()
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(ascentsWrappers -> {
                    // Cleared for each page, so another page is fetched only if this page filled
                    // one of the lists.
                    hasMorePages = false;
                    for (AscentsWrapper wrapper : ascentsWrappers) {
                        if(wrapper.getAscents().size()>0) {
                            Timber.i("updateAllAscents, page: %d, ascents: %d", page,wrapper.getAscents().size());
                            updatedCount = 1;
                            AppDatabase.ascents.storeAscents(wrapper.getAscents());
                            if (wrapper.getAscents().size() == 200) {
                                // A full page means there may be more to fetch.
                                hasMorePages = true;
                            }
                        }
                    }
                }, throwable -> {
                    // A failed page stops the sync: the earlier status is restored and the
                    // callback receives -1. Pages already stored stay in the database.
                    throwable.printStackTrace();
                    AppDatabase.cache.setAscentsStatus(status);
                    callback.onUpdated(-1);
                }, () -> {
                    // Runs after the page's results are stored, so the next page starts only once
                    // this one has been saved.
                    if(hasMorePages) {
                        page++;
                        syncAscentPage();
                    } else {
                        // All pages have been fetched
                        AppDatabase.cache.updateAscentsSyncTime();
                        AppDatabase.cache.setAscentsStatus(SyncStatus.OK);
                        callback.onUpdated(updatedCount);
                    }
                });
    }

    // Refreshes the stored ascent summaries of every type.
    public static void fetchAscentSummaries(){
        ApiToken token = AppDatabase.climbers.getApiToken();
        ApiClient.ApiService service = ApiClient.getDefaultService();
        List<Observable<AscentsWrapper>> requests = new ArrayList<>();
        requests.add(service.getAscentsSummary(token.climberId, "all"));
        requests.add(service.getAscentsSummary(token.climberId, "routes"));
        requests.add(service.getAscentsSummary(token.climberId, "boulder"));
        requests.add(service.getAscentsSummary(token.climberId, "sport"));
        requests.add(service.getAscentsSummary(token.climberId, "traditional"));
        requests.add(service.getAscentsSummary(token.climberId, "etc"));
        Observable.merge(requests).toList().single().compose(RxSchedulers.applySingleSchedulers())
                .subscribe(ascentsWrappers -> {
                    for (AscentsWrapper wrapper : ascentsWrappers) {
                        // Each reply is stored under the type it reports, not under the type that
                        // was requested, so the merge order does not matter.
                        AppDatabase.ascents.saveSummary(wrapper.getSummary(), wrapper.getType());
                    }
                }, Throwable::printStackTrace);
    }

    public interface UpdateCallback {
        void onUpdated(int updateCount);
    }

    public interface AscentsCallback {
        void onAscents(AscentsWrapper wrapper);
    }

    /**
     * The status given here is the one restored to the cache if the sync fails. The callback
     * receives the update count, or -1 on failure.
     */
    public static void updateAllAscents(SyncStatus status, UpdateCallback callback) {
        Timber.i("UPDATE ALL ASCENTS");
        AppDatabase.cache.setAscentsStatus(SyncStatus.DOWNLOADING);
        AscentRepository.page = 1;
        AscentRepository.status = status;
        AscentRepository.callback = callback;
        syncAscentPage();
    }

    /**
     * The states stored in the cache for the ascents sync.
     */
    public enum SyncStatus {
        NO_ASCENTS_IN_DB,
        DOWNLOADING,
        UPDATE_REQUIRED,
        OK
    }

    /**
     * Reads the database synchronously and calls back on the same thread; onlyTodos is passed
     * straight to the query.
     */
    public void loadCachedAscents(boolean onlyTodos, AscentsCallback callback) {
        AscentsWrapper wrapper =  new AscentsWrapper();
        wrapper.setAscents(AppDatabase.ascents.getTodoAscents(onlyTodos));
        callback.onAscents(wrapper);
    }

    /**
     * On success, the downloaded summary is stored and passed on. On failure, the callback
     * receives a wrapper holding the last stored summary of that type. The subscription is kept so
     * cancelSummaryRequest can stop it.
     */
    public void fetchAscentsSummary(String type, AscentsCallback callback) {
        ApiToken token = AppDatabase.climbers.getApiToken();
        subscription = ApiClient.getDefaultService().getAscentsSummary(token.climberId, type)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(ascentsWrapper -> {
                    AppDatabase.ascents.saveSummary(ascentsWrapper.getSummary(), type);
                    callback.onAscents(ascentsWrapper);
                }, error -> {
                    Timber.e(error, "getAscentsSummary");
                    callback.onAscents(new AscentsWrapper().setSummary(AppDatabase.ascents.getSummary(type)));
                });
    }

    /**
     * Does nothing when no request has been made or it has already ended.
     */
    public void cancelSummaryRequest() {
        if(subscription!=null) {
            if(!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}
