/*
 * Contract for loading ascents by string parameters and releasing pending work on teardown.
 */
package app.profile;

public interface AscentsPresenter {
    void onDestroy();

    void loadAscents(String[] params);
}
