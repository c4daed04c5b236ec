package app.crag.loader;

import com.sollevik.sollevik.models.ApiToken;
import com.sollevik.sollevik.models.gson.AscentsWrapper;

import app.database.ApiClient;
import app.database.AppDatabase;
import app.grade.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import p.d_2;
import p.k_2;

public class AscentRepository {

    public static int page;

    public static boolean hasMorePages;

    public static int updatedCount;

    /**
     * Status put back when a sync fails, so a failed download does not leave DOWNLOADING behind.
     */
    public static SyncStatus status;

    public static UpdateCallback callback;

    public k_2 subscription;

    public static void syncAscentPage() {
        ApiToken token = AppDatabase.ascents.getApiToken();
        ApiClient.ApiService service = ApiClient.getDefaultService();
        List<d_2<AscentsWrapper>> requests = new ArrayList<>();
        requests.add(service.getAscents(token.climberId, page, 200));
        requests.add(service.getTodos(token.climberId, page, 200));
        d_2.s(requests)
                .N()
                .A()
                .c(RxSchedulers.applySingleSchedulers())
                .F(ascentsWrappers -> {
                    // Reset before each page so that only this page's results decide whether
                    // another page is fetched.
                    hasMorePages = false;
                    for (AscentsWrapper wrapper : ascentsWrappers) {
                        if(wrapper.getAscents().size()>0) {
                            q.a.a.f("updateAllAscents, page: %d, ascents: %d", page,wrapper.getAscents().size());
                            // Set to 1 rather than incremented, so the callback only learns
                            // whether anything changed, not how many rows did.
                            updatedCount = 1;
                            AppDatabase.comments.saveAscents(wrapper.getAscents());
                            if (wrapper.getAscents().size() == 200) {
                                // A full page means there may be more to fetch.
                                hasMorePages = true;
                            }
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    AppDatabase.cache.setSyncStatus(status);
                    callback.onUpdated(-1);
                }, () -> {
                    // Runs only after every item on this page has been handled, so saves finish
                    // before the next page is requested.
                    if(hasMorePages) {
                        page++;
                        syncAscentPage();
                    } else {
                        // All pages have been fetched
                        AppDatabase.cache.markSynced();
                        AppDatabase.cache.setSyncStatus(SyncStatus.OK);
                        callback.onUpdated(updatedCount);
                    }
                });
    }

    // Refreshes the stored ascent summaries of every type.
    public static void fetchAscentSummaries(){
        ApiToken token = AppDatabase.ascents.getApiToken();
        ApiClient.ApiService service = ApiClient.getDefaultService();
        List<d_2<AscentsWrapper>> requests = new ArrayList<>();
        requests.add(service.getAscentsSummary(token.climberId, "all"));
        requests.add(service.getAscentsSummary(token.climberId, "routes"));
        requests.add(service.getAscentsSummary(token.climberId, "boulder"));
        requests.add(service.getAscentsSummary(token.climberId, "sport"));
        requests.add(service.getAscentsSummary(token.climberId, "traditional"));
        requests.add(service.getAscentsSummary(token.climberId, "etc"));
        d_2.s(requests).N().A().c(RxSchedulers.applySingleSchedulers())
                .E(ascentsWrappers -> {
                    for (AscentsWrapper wrapper : ascentsWrappers) {
                        AppDatabase.comments.saveSummary(wrapper.getSummary(), wrapper.getType());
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
     * Starts a full sync from page 1; the given status is restored if any page fails.
     */
    public static void updateAllAscents(SyncStatus status, UpdateCallback callback) {
        q.a.a.f("UPDATE ALL ASCENTS");
        AppDatabase.cache.setSyncStatus(SyncStatus.DOWNLOADING);
        AscentRepository.page = 1;
        AscentRepository.status = status;
        AscentRepository.callback = callback;
        syncAscentPage();
    }

    public enum SyncStatus {
        NO_ASCENTS_IN_DB,
        DOWNLOADING,
        UPDATE_REQUIRED,
        OK
    }

    /**
     * Reads from the local database only, with no network call.
     */
    public void loadCachedAscents(boolean onlyTodos, AscentsCallback callback) {
        AscentsWrapper wrapper =  new AscentsWrapper();
        wrapper.setAscents(AppDatabase.comments.getAscents(onlyTodos));
        callback.onAscents(wrapper);
    }

    /**
     * On failure the callback still fires, with the summary last stored for this type, so the
     * caller always gets an answer.
     */
    public void fetchAscentsSummary(String type, AscentsCallback callback) {
        ApiToken token = AppDatabase.ascents.getApiToken();
        subscription = ApiClient.getDefaultService().getAscentsSummary(token.climberId, type)
                .c(RxSchedulers.applySingleSchedulers())
                .E(ascentsWrapper -> {
                    AppDatabase.comments.saveSummary(ascentsWrapper.getSummary(), type);
                    callback.onAscents(ascentsWrapper);
                }, error -> {
                    q.a.a.e(error, "getAscentsSummary");
                    callback.onAscents(new AscentsWrapper().setSummary(AppDatabase.comments.getSummary(type)));
                });
    }

    /**
     * Safe to call before any request has been made, or after one has finished.
     */
    public void cancelSummaryRequest() {
        if(subscription!=null) {
            if(!subscription.c()) {
                subscription.f();
            }
        }
    }
}
