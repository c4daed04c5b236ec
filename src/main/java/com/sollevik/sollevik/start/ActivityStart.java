/*
 * Decides at launch whether a signed-in user goes straight to the map or sees the welcome screen.
 * A UserSession receives this activity as its SessionCallback. While the session downloads, a
 * ViewPager slideshow advances on a timer, and showLoginOptions later replaces the download text
 * with login and sign-up buttons. Both buttons record loginFlag, ask for location only when
 * neither fine nor coarse access is held, and then open ActivityLogin, either directly or from the
 * permission result. onPause tears the slideshow down and onResume builds it again.
 */
package com.sollevik.sollevik.start;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.login.ActivityLogin;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;

import com.app.core.session.SessionCallback;
import com.app.core.session.SessionChecker;
import com.app.core.session.SlidesAdapter;
import com.app.core.session.UserSession;

import me.relex.circleindicator.CircleIndicator;

public class ActivityStart extends AppCompatActivityLokalised implements SessionCallback {
    /**
     * Index of the slide on screen. onPageSelected keeps it in step with swipes, so auto-advance
     * continues from the page the user chose.
     */
    public int currentPage = 0;
    /**
     * True for login and false for sign-up. openLoginActivity reads it, possibly after the
     * permission dialog returns, so each button sets it before asking.
     */
    public boolean loginFlag = true;
    public LinearLayout loginButtons;
    public TextView loginTextView;
    public TextView signupTextView;
    public TextView downloadingText;
    public ViewPager viewPager;
    public Handler slideHandler;
    public SessionChecker sessionChecker;
    /**
     * setupSlideshow posts this only once. It repeats because onPageSelected reposts it each time
     * setCurrentItem changes the page.
     */
    public Runnable slideRunnable = this::advanceSlide;

    /**
     * Cycles the index through 0 to 3 with wrap-around, then animates to that page. For example, 3
     * becomes 4, is reset to 0, and the pager scrolls to the first page.
     */
    public final void advanceSlide() {
        currentPage++;
        if (currentPage == 4) {
            currentPage = 0;
        }
        viewPager.setCurrentItem(currentPage, true);
    }

    public final ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // restart the auto-advance timer after a manual swipe
                currentPage = position;
                // Removing the pending post first leaves a single advance queued. Each page
                // change, swiped or automatic, then restarts a full 5000 ms wait.
                slideHandler.removeCallbacks(slideRunnable);
                slideHandler.postDelayed(slideRunnable, 5000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    public final View.OnClickListener createLoginClickListener() {
        return v -> {
            loginFlag = true;
            // Asks only when both location permissions are missing; holding either one goes
            // straight to login. Request code 99 is the value matched in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ActivityStart.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
            } else {
                openLoginActivity();
            }
        };
    }

    public final View.OnClickListener createSignupClickListener() {
        return v -> {
            // Same flow as login, except loginFlag is false, so the "login" extra passed to
            // ActivityLogin is false.
            loginFlag = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ActivityStart.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
            } else {
                openLoginActivity();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated below.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getWindow().setEnterTransition(null);
        getWindow().setExitTransition(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Views are bound before the session starts because showLoginOptions and onError write to
        // them.
        bindViews();
        sessionChecker = new UserSession(this);
        // A stored session skips the welcome screen entirely. Otherwise the download's outcome
        // arrives through the SessionCallback methods below.
        if (sessionChecker.isLoggedIn()) {
            openMapActivity();
            finish();
        } else {
            sessionChecker.download();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume because onPause detaches the adapter and drops the timer.
        if (!sessionChecker.isLoggedIn()) {
            setupSlideshow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (slideHandler != null) {
            // Passing null removes every pending post, so no slide advance runs while the screen
            // is paused.
            slideHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // continue to login whether or not location access was granted
        if (requestCode == 99) {
            openLoginActivity();
        }
    }

    @Override
    public void onError(String errorMsg) {
        // The "climberError" message still sends the user to the map. Any other message replaces
        // the download text with the connection error.
        if (errorMsg.equals("climberError")) {
            openMapActivity();
        } else {
            downloadingText.setText(R.string.connection_error);
        }
    }

    @Override
    public void showLoginOptions() {
        downloadingText.setVisibility(View.GONE);
        loginButtons.setVisibility(View.VISIBLE);
        // Click listeners are attached only here, so the buttons stay inert until the session
        // reports.
        loginTextView.setOnClickListener(createLoginClickListener());
        signupTextView.setOnClickListener(createSignupClickListener());
    }

    public final void openLoginActivity() {
        Intent i = new Intent(ActivityStart.this, ActivityLogin.class);
        i.putExtra("login", loginFlag);
        startActivity(i);
        // Zero for both animation resources turns off the transition to the login screen.
        overridePendingTransition(0, 0);
        finish();
    }

    public final void openMapActivity() {
        // Forwards "completed" only when it equals 1. A missing extra defaults to 0 and is not
        // passed on.
        Boolean appCompletelyClosed = getIntent().getIntExtra("completed", 0) == 1;
        final Intent mainIntent = new Intent(this, ActivityMap.class);
        if (appCompletelyClosed) {
            mainIntent.putExtra("completed", 1);
        }
        startActivity(mainIntent);
        finish();
    }

    public final void bindViews() {
        loginButtons = findViewById(R.id.start_loginButtons);
        downloadingText = findViewById(R.id.start_downloading);
        loginTextView = findViewById(R.id.start_textView_login);
        signupTextView = findViewById(R.id.start_textView_signup);
        viewPager = findViewById(R.id.start_viewPager);
        ProgressBar progressBar = findViewById(R.id.progressBar);
    }

    public final void setupSlideshow() {
        viewPager.setAdapter(new SlidesAdapter(getSupportFragmentManager(), this));
        CircleIndicator circleIndicator = findViewById(R.id.start_circleIndicator);
        circleIndicator.setViewPager(viewPager);
        // With an offscreen limit of 3, pages up to three away from the current one stay alive
        // while swiping. The first auto-advance fires 5000 ms after setup.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(createPageChangeListener());
        slideHandler = new Handler();
        slideHandler.postDelayed(slideRunnable, 5000);
    }
}
