/*
 * Loads the crags stored for offline use and shows them with their photos. Any crag whose data
 * level is below 2 is first fetched through CragLoader, and the display waits for its callback. On
 * success the list is reread from the database; on failure only crags already at level 2 or above
 * are shown. A local broadcast receiver forwards per-crag download notices to the activity. It
 * must be registered before unregisterReceiver runs, which also cancels any fetch in progress.
 */
package app.telvirix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.telvirix.ActivityTelviRix;

import app.crag.loader.CragDownloadListener;
import app.crag.loader.CragLoader;
import app.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class TelviRixPresenter implements CragDownloadListener{

    private ActivityTelviRix view;
    private CragLoader cragDownloader;
    private BroadcastReceiver downloadReceiver;
    private List<Crag> crags;

    public TelviRixPresenter(ActivityTelviRix view){this.view = view;}

    public void loadCrags(){
        crags = AppDatabase.crags.getOfflineCrags();

        // Crags below data level 2 have to be fetched before they can be shown
        List<Crag> cragsToDownload = new ArrayList<>();
        for (Crag crag : crags){
            if (crag.getDataLevel() < 2)
                cragsToDownload.add(crag);
        }

        // If any crag needs fetching, nothing is shown yet; the display waits for onCragsLoaded or
        // onError. For example, levels 1 and 3 fetch only the first crag.
        if (cragsToDownload.size() > 0){
            cragDownloader = new CragLoader(this, view);
            cragDownloader.fetchSimpleCrags(cragsToDownload);
        }
        else {
            for (int i = 0; i < crags.size(); i++) {
                crags.get(i).setPhotos(AppDatabase.photos.getPhotosByCrag(crags.get(i).getId()));
            }
            view.showCrags(crags);
        }
    }

    public void registerReceiver(){
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int cragId = intent.getIntExtra("cragId", 0);
                // A missing extra reads as 0, so only positive ids reach the activity.
                if (cragId > 0)
                    view.onCragDownloaded(cragId);
            }
        };
        LocalBroadcastManager.getInstance(view).registerReceiver(downloadReceiver, new IntentFilter("DownloadSuccess"));
    }

    public void unregisterReceiver(){
        if (cragDownloader != null)
            cragDownloader.cancelLoad();
        LocalBroadcastManager.getInstance(view).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onError() {
        // Shows the stored crags that are already complete when the fetch fails
        crags = new ArrayList<>();
        for (Crag crag : AppDatabase.crags.getOfflineCrags()){
            if (crag.getDataLevel() >= 2){
                crag.setPhotos(AppDatabase.photos.getPhotosByCrag(crag.getId()));
                crags.add(crag);
            }
        }
        view.showCrags(crags);
    }

    @Override
    public void onCragsLoaded(List<Crag> loadedCrags) {
        // Shows every offline crag as reread from the database, not just loadedCrags, each with
        // its photos attached.
        crags = AppDatabase.crags.getOfflineCrags();

        for (int i = 0; i < crags.size(); i++) {
            crags.get(i).setPhotos(AppDatabase.photos.getPhotosByCrag(crags.get(i).getId()));
        }
        view.showCrags(crags);
    }
}
