/*
 * Profile screen that shows a climber's name, home town, profile and background photos above a
 * tabbed pager. The presenter is created in onCreate and asked in onResume to load the profile.
 * showClimber then fills the header and installs a new pager adapter. currentTab is saved before
 * leaving for the ascent editor, route info or topo, and is restored when showClimber runs again.
 * onError marks the screen offline, which openTopo checks before opening a topo.
 */
package com.sollevik.sollevik.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.ascentedit.ActivityAscentEdit;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.routeinfo.ActivityRouteInfo;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.utilities.DrawerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.database.AppDatabase;
import app.profile.ProfilePagerAdapter;
import app.profile.ProfilePresenter;

import timber.log.Timber;

public class ActivityProfile extends DrawerActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SimpleDraweeView profilePhoto;
    public SimpleDraweeView backgroundPhoto;
    public TextView nameText;
    public TextView locationText;
    public ProfilePresenter profilePresenter;
    public FirebaseAnalytics analytics;
    // Set once a network error has been reported
    public boolean offline = false;
    /**
     * Pager page saved before starting another screen, and reapplied by showClimber after the
     * adapter is replaced.
     */
    public int currentTab = 0;
    /**
     * Makes sure the show_ascents event is logged at most once per activity instance.
     */
    public boolean ascentsShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("show_profile", null);

        setContentView(R.layout.activity_profile);
        initViews();
        profilePresenter = new ProfilePresenter(this);

        setTitle(getString(R.string.my_profile));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Let the user know that ascents are still being downloaded
        if (profilePresenter.isDownloading()) {
            // Shown on every resume while the presenter reports a download in progress.
            Toast.makeText(this, R.string.downloading_ascents, Toast.LENGTH_SHORT).show();
        }

        profilePresenter.loadProfile();
    }

    /**
     * A null ascent opens the editor without an ascent extra. The add button uses this.
     */
    public void openAscentEditor(Ascent ascent) {
        currentTab = viewPager.getCurrentItem();
        Intent intent = new Intent(this, ActivityAscentEdit.class);
        if (ascent != null) {
            intent.putExtra("ascent", ascent);
        }
        // Request code 333 is matched in onActivityResult to show the save or delete message.
        startActivityForResult(intent, 333);
    }

    public void openRouteInfo(int routeServerId, String routeName, int cragServerId) {
        currentTab = viewPager.getCurrentItem();
        Intent intent = new Intent(this, ActivityRouteInfo.class);
        intent.putExtra("routeServerId", routeServerId);
        intent.putExtra("routeName", routeName);
        // The crag's server id is mapped to a local id. Unknown crags are sent as -1 here but as 0
        // in openTopo.
        Integer cragId = AppDatabase.crags.findIdByServerId(cragServerId);
        intent.putExtra("cragId", cragId != null ? cragId : -1);
        startActivity(intent);
    }

    public void openTopo(int routeServerId, int cragServerId) {
        Integer cragId = AppDatabase.crags.findIdByServerId(cragServerId);
        // In offline mode, show a message instead of the topo for such a crag
        if (offline && cragId != null && profilePresenter.isCragOnline(cragId)) {
            Toast.makeText(this, R.string.no_offline_no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        currentTab = viewPager.getCurrentItem();
        Intent intent = new Intent(this, ActivityTopo.class);
        intent.putExtra("routeServerId", routeServerId);
        intent.putExtra("cragId", cragId != null ? cragId : 0);
        startActivity(intent);
    }

    public final void initViews() {
        viewPager = findViewById(R.id.profile_viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the second page triggers the event.
                if (position == 1 && !ascentsShown) {
                    ascentsShown = true;
                    analytics.logEvent("show_ascents", null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = findViewById(R.id.profile_tabLayout);

        profilePhoto = findViewById(R.id.profile_simpleDrawee_profile);
        backgroundPhoto = findViewById(R.id.profile_simpleDrawee_profile_background);
        nameText = findViewById(R.id.profile_textView_name);
        locationText = findViewById(R.id.profile_textView_location);

        FloatingActionButton actionButton = findViewById(R.id.profile_fab_addAscent);
        actionButton.setOnClickListener(view -> {
            openAscentEditor(null);
        });
    }

    public void showClimber(Climber climber) {
        String fullName = climber.getFirstName() + " " + climber.getLastName();
        nameText.setText(fullName);
        locationText.setText(climber.getHomeTown());

        // A missing photo leaves the view with whatever image it already had.
        if (climber.getPhoto() != null) {
            profilePhoto.setImageURI(Uri.parse(climber.getPhoto().getHugeUrl()));
        }
        if (climber.getBackground() != null) {
            backgroundPhoto.setImageURI(Uri.parse(climber.getBackground().getHugeUrl()));
        }

        // A new adapter is built on each load and the tabs are rewired to it. The current tab is
        // then set back from currentTab.
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Only sets the offline flag; nothing shown here resets it to false.
     */
    public void onError(String network_error) {
        Timber.i("No network connection");
        offline = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333) {
            // Result code 1 means saved and 2 means deleted. Any other result code shows no
            // message.
            if (resultCode == 1) {
                Toast.makeText(this, R.string.ascent_saved, Toast.LENGTH_SHORT).show();
            } else if (resultCode == 2) {
                Toast.makeText(this, R.string.ascent_deleted, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
