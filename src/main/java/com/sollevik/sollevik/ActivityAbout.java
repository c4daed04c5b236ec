/*
 * Wires the about screen: the version label, three pages shown in a LegalFragment, a store link
 * and a support mail link. The terms and privacy texts are read through AppDatabase.legalInfo each
 * time their row is tapped; the licenses text comes from a string resource. showLegalFragment is
 * the one path all three pages take.
 */
package com.sollevik.sollevik;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sollevik.sollevik.utilities.DrawerActivity;

import app.crag.LegalFragment;
import app.database.AppDatabase;

/**
 * About the app: version, terms of use, privacy policy, open source licenses, rating and support.
 */
public class ActivityAbout extends DrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getString(R.string.about));

        TextView versionText = findViewById(R.id.about_version);
        // Without package info the label shows only the word, with no version.
        try {
            versionText.setText(getString(R.string.version) + " "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText(R.string.version);
        }

        findViewById(R.id.about_terms).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.terms_of_use));
            // Terms and privacy pass their text under the legal key; the licenses page below uses
            // the licenses key instead.
            args.putString("legal", AppDatabase.legalInfo.getContent("Terms"));
            showLegalFragment(args);
        });
        findViewById(R.id.about_privacy).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.privacy_policy));
            args.putString("legal", AppDatabase.legalInfo.getContent("Privacy"));
            showLegalFragment(args);
        });
        findViewById(R.id.about_licenses).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.open_source_licenses));
            args.putString("licenses", getString(R.string.licenses_text));
            showLegalFragment(args);
        });
        findViewById(R.id.about_rate_app).setOnClickListener(v -> {
            try {
                // Opens the store app first; when no app handles market links, the store's web
                // page opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        // Opens a mail app with the support address filled in.
        findViewById(R.id.about_support_feedback).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@app.example"))));
    }

    public final void showLegalFragment(Bundle args) {
        LegalFragment legalFragment = new LegalFragment();
        legalFragment.setArguments(args);
        // Added, not replaced, over the activity's content, so the about screen stays underneath;
        // the back stack entry lets Back remove it with a fade.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(android.R.id.content, legalFragment)
                .addToBackStack(null)
                .commit();
    }
}
