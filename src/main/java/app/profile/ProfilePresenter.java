/*
 * Drives the profile screen: it shows the locally stored climber at once, then asks
 * ClimberAuthManager to fetch a fresh one, and redraws from the database when the manager reports
 * an update. It also answers the screen's questions about ascent sync state and crag availability
 * straight from AppDatabase.
 */
package app.profile;

import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.profile.ActivityProfile;

import app.api.service.ClimberAuthManager;
import app.crag.loader.AscentRepository;
import app.database.AppDatabase;

import java.util.List;

public class ProfilePresenter implements ClimberAuthManager.AuthCallback {

    private ClimberAuthManager loader;
    private ActivityProfile view;

    public ProfilePresenter(ActivityProfile view){
        this.view = view;
        loader = new ClimberAuthManager(view, this);
    }

    @Override
    public void onStatus(String status) {
        switch (status) {
            // Only the "shouldUpdate" status is handled, and the updated climber is read back from
            // the database rather than passed in.
            case "shouldUpdate":
                view.showClimber(AppDatabase.climbers.getClimber());
                break;
        }
    }

    @Override
    public void onError(int errorCode, List<String> errorMessage) {
        switch (errorCode) {
            // Only code -1 reaches the view, as a no-internet message; other codes and the message
            // list are ignored.
            case -1:
                view.onError("No internet connection!");
        }
    }

    public void loadProfile(){
        Climber climber;
        // The cached climber is shown only when it has a username, but the network fetch below
        // runs either way.
        if ((climber=AppDatabase.climbers.getClimber()) != null && climber.getUsername() != null) {
            view.showClimber(climber);
        }
        loader.fetchClimber();
    }

    public boolean isDownloading(){
        AscentRepository.SyncStatus syncStatus;

        if ((syncStatus=AppDatabase.cache.getAscentsStatus()) == AscentRepository.SyncStatus.DOWNLOADING) {
            return true;
        }
        return false;
    }

    public boolean isCragOnline(int id){
        Crag crag = AppDatabase.crags.getCragById(id);
        // A missing crag counts as not online, as does an offline flag of 1.
        return crag != null && crag.getOffline() != 1;
    }

    public int getCragLevel(int id){
        Integer result = AppDatabase.crags.getDataLevel(id);
        // A null level, such as for an unknown id, becomes 0.
        return result != null ? result : 0;
    }
}
