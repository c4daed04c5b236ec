/*
 * Shows the details of one map marker and lets the user act on them. onCreate binds every view
 * field, titles the toolbar from the "name" extra and asks MapMarkerService for the marker with
 * the "id" extra. The callback hands a non-null result to showMarker, which stores it in the
 * marker field, swaps the progress bar for the content, fills or hides each section and wires the
 * click listeners. startNavigation returns early while the field is null, since the menu item can
 * fire before loading ends; the other actions are attached inside showMarker, after the field is
 * set.
 */
package com.sollevik.sollevik.marker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.MapMarker;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.LatLng;

import app.api.service.MapMarkerService;

import java.util.Locale;

import timber.log.Timber;

public class ActivityMarker extends AppCompatActivityLokalised {

    /**
     * Null until the load callback passes a marker to showMarker; the navigation, website, booking
     * and email actions read it from here.
     */
    public MapMarker marker;

    /**
     * The layout and Group fields are looked up in bindViews; showMarker hides a whole Group at
     * once when its value is missing.
     */
    public ConstraintLayout constraintLayout;
    public Group distanceGroup;
    public Group linkGroup;
    public Group emailGroup;
    public Group addressGroup;
    public Group openingHoursGroup;

    public ProgressBar progressBar;
    public TextView nameText;
    public TextView descriptionText;
    public SimpleDraweeView markerImage;
    public ImageView markerKindIcon;
    public TextView distanceText;
    public TextView linkText;
    public TextView emailText;
    public TextView addressText;
    public TextView openingHoursText;

    public Button bookButton;
    public Button websiteButton;
    public Button copyCoordinatesButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker);

        // Must run before loadMarker, because showMarker writes into these view fields.
        bindViews();
        // Defaults to 0 when the intent has no "id" extra, and that 0 is still passed to
        // loadMarker.
        int id = getIntent().getIntExtra("id", 0);
        String name = getIntent().getStringExtra("name");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title comes from the intent, so it shows before the marker has loaded.
            actionBar.setTitle(name);
        }

        loadMarker(id);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_marker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Reachable before the marker loads, which is why startNavigation checks for null.
            case R.id.action_navigate:
                startNavigation();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void loadMarker(int id) {
        // The result arrives asynchronously through this callback; a null marker leaves the screen
        // as the layout set it, with no listeners wired.
        MapMarkerService.loadCommercialMapMarker(id, marker -> {
            if (marker != null) {
                showMarker(marker);
            }
        });
    }

    public final void showMarker(MapMarker marker) {
        this.marker = marker;

        // The content is revealed only once data is present.
        constraintLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        nameText.setText(marker.getName());

        markerImage.setImageURI(marker.getPhotoUri());

        markerKindIcon.setImageResource(marker.getIconResource());

        // Only null hides a section; an empty string still shows an empty row. The description
        // hides just its text view, while the later sections hide their whole Group.
        if (marker.getInfo() != null) {
            descriptionText.setText(marker.getInfo());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        if (marker.getDistanceToCrag() != null) {
            distanceText.setText(marker.getDistanceToCrag());
        } else {
            distanceGroup.setVisibility(View.GONE);
        }

        // Both the link text and the website button go through openWebsite, which may open a
        // tracking URL instead of the shown link.
        if (marker.getLink() != null) {
            websiteButton.setVisibility(View.VISIBLE);

            linkText.setText(marker.getLink());
            linkText.setOnClickListener(this::openWebsite);

            websiteButton.setOnClickListener(this::openWebsite);
        } else {
            linkGroup.setVisibility(View.GONE);
        }

        if (marker.getEmail() != null) {
            emailText.setText(marker.getEmail());
            emailText.setOnClickListener(this::sendEmail);
        } else {
            emailGroup.setVisibility(View.GONE);
        }

        if (marker.getAddress() != null) {
            addressText.setText(marker.getAddress());
            // Tapping the address navigates to the marker's position, not to the address text.
            addressText.setOnClickListener(v -> {
                startNavigation();
            });
        } else {
            addressGroup.setVisibility(View.GONE);
        }

        if (marker.getGymOpeningHours() != null) {
            openingHoursText.setText(marker.getGymOpeningHours());
        } else {
            openingHoursGroup.setVisibility(View.GONE);
        }

        // Called with true here and false in openBooking; here the value only decides whether the
        // book button appears and which label it gets.
        String bookingUrl = marker.getBookingUrl(true);
        if (bookingUrl != null) {
            bookButton.setVisibility(View.VISIBLE);
            // These two fixed strings swap the label for a provider name; any other non-null value
            // keeps the layout's label.
            if (bookingUrl.equals("BOOKINGCOM")) {
                bookButton.setText("Booking.com");
            } else if (bookingUrl.equals("AIRBNB")) {
                bookButton.setText("Airbnb");
            }
            bookButton.setOnClickListener(this::openBooking);
        } else {
            // Without a book button, 10dp of bottom padding is converted to pixels and rounded: at
            // density 2.0, 10 * 2.0 + 0.5 = 20.5 casts to 20 px; at 1.5 it gives 15. The other
            // three sides are set to 0.
            int paddingInDp = 10;
            int padding = (int) (paddingInDp * getResources().getDisplayMetrics().density + 0.5f);
            constraintLayout.setPadding(0, 0, 0, padding);
        }

        // The lambda captures this call's marker parameter, so the copied coordinates match the
        // marker just shown.
        copyCoordinatesButton.setOnClickListener(v -> copyCoordinates(marker));
    }

    /**
     * None of the lookups is checked for null, so each id must exist in activity_marker.
     */
    public final void bindViews() {
        constraintLayout = findViewById(R.id.constraintLayout);
        distanceGroup = findViewById(R.id.distanceGroup);
        linkGroup = findViewById(R.id.linkGroup);
        emailGroup = findViewById(R.id.emailGroup);
        addressGroup = findViewById(R.id.addressGroup);
        openingHoursGroup = findViewById(R.id.openingHoursGroup);
        progressBar = findViewById(R.id.progressBar);
        nameText = findViewById(R.id.name);
        descriptionText = findViewById(R.id.description);
        markerImage = findViewById(R.id.image);
        markerKindIcon = findViewById(R.id.markerKindIcon);
        distanceText = findViewById(R.id.distanceText);
        linkText = findViewById(R.id.linkText);
        emailText = findViewById(R.id.emailText);
        addressText = findViewById(R.id.addressText);
        openingHoursText = findViewById(R.id.openingHoursText);
        bookButton = findViewById(R.id.buttonBook);
        websiteButton = findViewById(R.id.buttonWebsite);
        copyCoordinatesButton = findViewById(R.id.buttonCoordinates);
    }


    public final void startNavigation() {
        if (marker == null) {
            return;
        }

        LatLng targetPoint = marker.getPosition();
        // Locale.ENGLISH keeps a dot as decimal separator on every device; %f prints six decimals,
        // so 59.9 and 10.75 become daddr=59.900000,10.750000 followed by the name in parentheses.
        String geoUriString = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", targetPoint.latitude, targetPoint.longitude, marker.getName());
        Uri uri = Uri.parse(geoUriString);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Targets the Maps activity by explicit class name; if it is absent, startActivity throws
        // ActivityNotFoundException and the catch retries with a plain view intent for the same
        // URL.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            // If Google Maps is not installed, default to browser

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException secondUnused) {
                // If nothing can open the URL, the failure is only logged and the user sees
                // nothing.
                Timber.e(secondUnused,"startNavigationActivity. No browser?");
            }
        }

    }

    /**
     * Prefers the tracking URL and falls back to getBookingUrl(false); whichever is chosen has
     * startsWith called on it directly.
     */
    public final void openBooking(View view) {
        String url;
        if (marker.getTrackingUrl() != null) {
            url = marker.getTrackingUrl();
        } else {
            url = marker.getBookingUrl(false);
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        // URLs that URLUtil rejects show the broken-link toast instead of launching an intent.
        if (URLUtil.isValidUrl(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            Toast.makeText(ActivityMarker.this, getString(R.string.link_broken), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as openBooking; the fallback getLink is non-null here because showMarker wires
     * this listener only when the link exists.
     */
    public final void openWebsite(View view) {
        String url;
        if (marker.getWebsiteTrackingUrl() != null) {
            url = marker.getWebsiteTrackingUrl();
        } else {
            url = marker.getLink();
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        if (URLUtil.isValidUrl(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            Toast.makeText(ActivityMarker.this, getString(R.string.link_broken), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The listener exists only when showMarker found a non-null email, which is put after mailto:
     * as stored.
     */
    public final void sendEmail(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("mailto:" + marker.getEmail()));
        startActivity(i);
    }

    public final void copyCoordinates(MapMarker marker) {
        ClipboardManager systemService = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // %s prints each double's own string form, so 59.91 and 10.75 give "59.91,10.75", without
        // the fixed six decimals used in startNavigation.
        String latLngString = String.format("%s,%s", marker.getPosition().latitude, marker.getPosition().longitude);
        ClipData clip = ClipData.newPlainText(getString(R.string.coordinates), latLngString);
        // The confirming dialog, titled with the marker name and showing the copied text, appears
        // only when the clipboard service was obtained.
        if (systemService != null) {
            systemService.setPrimaryClip(clip);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(marker.getName());
            builder.setMessage(getString(R.string.coordinates_copied) + "\n" + latLngString);

            builder.show();
        }
    }
}
