/*
 * Reads the stored climber from AppDatabase and passes it straight to the fragment's showClimber
 * on the calling thread.
 */
package app.ui.profile;

import com.sollevik.sollevik.models.Climber;

import app.database.AppDatabase;

public class ProfilePresenter {

    public ProfileFragment fragment;

    public ProfilePresenter(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public void loadProfile() {
        Climber climber = AppDatabase.climbers.getClimber();
        fragment.showClimber(climber);
    }
}
