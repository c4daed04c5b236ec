/*
 * Connects a crag detail screen (ActivityCrag) to its data sources. It loads a crag through
 * CragLoader and gets the result back through the CragDownloadListener callbacks, then keeps the
 * local id and server id of the first crag it is given. Later calls for likes, photo upload,
 * download, delete and saved state all use those stored ids, so until onCragsLoaded runs they act
 * on id 0. registerReceiver starts listening for local broadcasts about download, delete and sync
 * of the current crag. unregisterReceiver cancels pending loader work and removes that receiver.
 */
package app.access.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevik.sollevik.cragdetails.ActivityCrag;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.services.CragOfflineService;
import com.google.android.gms.maps.model.LatLng;

import app.api.service.CragLikes;
import app.api.service.PhotoUploader;
import app.api.service.SubscriptionManager;
import app.crag.loader.CragDownloadListener;
import app.crag.loader.CragLoader;
import app.database.AppDatabase;
import app.grade.MapHelpers;

import kotlin.Unit;

import java.util.List;

public class CragPresenter implements CragDownloadListener {
    public final CragContentCounter repository;
    public CragLoader cragLoader;
    public ActivityCrag view;
    public BroadcastReceiver syncReceiver;
    /**
     * cragId and serverId are written only by onCragsLoaded, while photoCount is overwritten on
     * each getPhotoCount call.
     */
    public int cragId,photoCount = 0, serverId;

    public CragPresenter(ActivityCrag view, CragContentCounter repository) {
        this.view = view;
        this.repository = repository;
        // The loader gets this presenter as its listener, so its results come back through
        // onCragsLoaded and onError.
        this.cragLoader = new CragLoader(this, view);
    }

    /**
     * The argument is ignored: the count is taken for the stored cragId, and each call queries the
     * repository again.
     */
    public Boolean hasPhotos(int cragId){
        return (getPhotoCount() > 0);
    }

    /**
     * Unlike isSaved and isSynced, this reads the stored cragId rather than an argument.
     */
    public boolean hasLiked() {
        return AppDatabase.cragLikes.hasLiked(cragId);
    }

    public boolean isSaved(int cragId){
        return AppDatabase.crags.isSaved(cragId);
    }

    public boolean isSynced(int cragId){
        return AppDatabase.crags.isSynced(cragId);
    }

    /**
     * Only adds or removes the stored cragId in the local crag table; offline download and delete
     * are started separately by downloadCrag.
     */
    public void setSaved(boolean save)  {
        if(save) {
            AppDatabase.crags.add(cragId);
        } else {
            AppDatabase.crags.remove(cragId);
        }
    }

    public void loadCrag(int cragId, boolean refresh) {
        // An id of -1 means there is no crag to load, so the error path runs instead of the
        // loader.
        if(cragId != -1){
            cragLoader.loadFullCrag(cragId, true, refresh);
        } else {
            onError();
        }
    }

    public void loadCragByServerId(int cragServerId) {
        cragLoader.fetchFullCrag(cragServerId, true);
    }

    public int[] findNearbyCragIds(LatLng latLng) {
        // The crag list searched around latLng comes from a fixed filter of five false flags plus
        // a false argument.
        return MapHelpers.findNearbyCragIds(latLng, AppDatabase.crags.getFilteredCrags(new boolean[]{false, false, false, false, false}, false));
    }

    @Override
    public void onError() {
        view.showError(null, false);
    }

    @Override
    public void onCragsLoaded(List<Crag> crags) {
        // Only the first crag is used; an empty list would throw at get(0).
        this.cragId = crags.get(0).getId();
        this.serverId = crags.get(0).getServerId();
        view.showCrag(crags.get(0));
    }

    public Integer getPhotoCount() {
        this.photoCount = this.repository.countItems(this.cragId);
        return this.photoCount;
    }

    public void registerReceiver() {
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra reads as 0, which matches this.cragId only before
                // any crag has loaded.
                int cragId = intent.getIntExtra("cragId", 0);

                // Broadcasts for other crags are dropped, which lets one receiver serve all six
                // actions.
                if (intent.getAction() != null && cragId == CragPresenter.this.cragId) {
                    switch (intent.getAction()) {
                        case "DownloadSuccess":
                            view.showDownloadSuccess();
                            break;
                        case "DeleteSuccess":
                        // A finished delete and a failed download are handled the same way: the
                        // crag is reloaded without refresh.
                        case "DownloadError":
                            loadCrag(cragId, false);
                            break;
                        case "DownloadProgress":
                            view.showDownloadProgress(intent.getIntExtra("progress", 0));
                            break;
                        case "SYNC_BROADCAST":
                            if (intent.getBooleanExtra("syncComplete", false)) {
                                // After a completed sync the crag is looked up again, and if the
                                // database no longer holds it the screen shows it as missing.
                                if (AppDatabase.crags.getCragById(cragId) == null) {
                                    view.showCragMissing();
                                } else {
                                    view.showSyncComplete();
                                }
                            } else if (intent.getStringExtra("syncError") != null) {
                                view.showSyncError();
                            }
                            break;
                        case "SYNC_PROGRESS":
                            // Progress is shown only when the broadcast actually carries a
                            // remaining-update count.
                            if (intent.hasExtra("remainingUpdates")) {
                                view.showSyncProgress(intent.getIntExtra("remainingUpdates", photoCount));
                            }
                    }
                }
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(view);
        // The same receiver is registered once per action. LocalBroadcastManager delivers only
        // broadcasts sent within this app's process.
        broadcastManager.registerReceiver(syncReceiver, new IntentFilter("DownloadSuccess"));
        broadcastManager.registerReceiver(syncReceiver, new IntentFilter("DownloadError"));
        broadcastManager.registerReceiver(syncReceiver, new IntentFilter("DownloadProgress"));
        broadcastManager.registerReceiver(syncReceiver, new IntentFilter("DeleteSuccess"));
        broadcastManager.registerReceiver(syncReceiver, new IntentFilter("SYNC_BROADCAST"));
        broadcastManager.registerReceiver(syncReceiver, new IntentFilter("SYNC_PROGRESS"));
    }

    public void unregisterReceiver() {
        // Stops any pending loader work together with removing the receiver, so neither can call
        // back into the view afterwards.
        cragLoader.cancelLoad();
        LocalBroadcastManager.getInstance(view).unregisterReceiver(this.syncReceiver);
    }

    public void uploadPhoto(Uri photoUri, String description, boolean isAdult) {
        // The upload uses both the local id and the server id. A null photo in the callback counts
        // as failure and shows an error with the flag set to true.
        PhotoUploader.uploadPhoto(photoUri, description, cragId, this.serverId, isAdult, photo -> {
            if (photo != null) {
                view.addPhoto(photo);
            } else {
                view.showError(null, true);
            }
        });
    }

    public void setLiked(int numPrevLikes, boolean like) {
        if(like) {
            // The new count is worked out here from numPrevLikes: 4 earlier likes become 5 on
            // success, and an unlike takes 4 to 3. Each callback returns Unit.INSTANCE because
            // CragLikes takes a Kotlin function type.
            CragLikes.INSTANCE.likeCrag(cragId, (success) -> {
                if (success) {
                    view.updateLikes(numPrevLikes + 1, true);
                } else {
                    view.showError("Error occurred", false);
                }
                return Unit.INSTANCE;
            });
        } else {
            CragLikes.INSTANCE.unlikeCrag(cragId, success -> {
                if (success) {
                    view.updateLikes(numPrevLikes - 1, false);
                } else {
                    view.showError("Error occurred", false);
                }
                return Unit.INSTANCE;
            });
        }
    }

    public void downloadCrag(boolean saveCrag) {
        if(saveCrag){
            SubscriptionManager.loadSubscriptionStatus(pair -> {
                // The download starts only when the first element of the subscription pair equals
                // 1; any other value shows the subscription prompt instead.
                if (((Integer) pair.getFirst()) == 1) {
                    view.showDownloadStarted();
                    CragOfflineService.Companion.startDownload(cragId, view);
                } else {
                    view.showSubscriptionRequired();
                }
            });
        } else {
            //Remove crag from locally saved
            view.setDownloadState(0);
            CragOfflineService.Companion.startDelete(cragId, view);
        }
    }
}
