/*
 * Shows a climber's profile details and subscription state. onCreate builds a ProfilePresenter
 * bound to this fragment. onViewCreated looks up the views, points the subscription button at the
 * Play Store page, and then either asks the presenter to load the climber, which calls back into
 * showClimber, or redraws the climber already held. showClimber writes to the view fields, so it
 * can only run after onViewCreated has assigned them. The climber field outlives a recreated view
 * for as long as the fragment instance lives, so returning to the screen redraws without loading
 * again.
 */
package app.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Climber;
import com.sollevik.sollevik.store.ActivityStore;

import app.grade.DateUtils;
import app.api.service.SubscriptionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileFragment extends Fragment {

    public TextView communityDescriptionView;
    public View detailsDivider;
    public TextView detailsTitleView;
    public TextView enjoysView;
    public TextView climbedInView;
    public TextView planNameView;
    public TextView paidUntilView;
    public FrameLayout expiredLayout;
    public TextView expiredView;
    public FrameLayout paidUntilLayout;
    public Button subscriptionButton;

    public Climber climber;
    public ProfilePresenter presenter;

    /**
     * Parses the UTC string with DateUtils and prints it with the device's default locale and
     * default time zone, as day, short month name and year, followed by hour and minute in
     * parentheses.
     */
    public final String formatDate(String utcDateString) {
        Date utcDate = DateUtils.parseUtcDate(utcDateString);
        return new SimpleDateFormat("dd. MMM yyyy (HH:mm)", Locale.getDefault()).format(utcDate);
    }

    public void showClimber(Climber climber) {
        this.climber = climber;

        // The isEmpty check keeps substring(0, 1) from throwing on an empty string; only the first
        // character is upper-cased.
        if (climber.getEnjoys() != null && !climber.getEnjoys().isEmpty()) {
            detailsTitleView.setVisibility(View.VISIBLE);
            enjoysView.setVisibility(View.VISIBLE);
            enjoysView.setText(climber.getEnjoys().substring(0, 1).toUpperCase() + climber.getEnjoys().substring(1));
        }

        // The shared details title appears if either enjoys or crags data is present.
        if (climber.getCragsClimbed() != null) {
            detailsTitleView.setVisibility(View.VISIBLE);
            String climberText = getString(R.string.has_climbed_routes_in) + " " + climber.getCragsClimbed();
            // When countries are present they replace the crags value, so the crags count is not
            // shown at all.
            if (climber.getCountriesClimbed() != null) {
                climberText = getString(R.string.has_climbed_routes_in) + " " + climber.getCountriesClimbed();
            }
            climbedInView.setVisibility(View.VISIBLE);
            climbedInView.setText(climberText);
        }

        // Unlike the enjoys check above, an empty enjoys string still counts here.
        if (climber.getEnjoys() != null && climber.getCragsClimbed() != null) {
            detailsDivider.setVisibility(View.VISIBLE);
        }

        // A subscription counts as active only when the map is present and no expiry is recorded.
        // The map values are cast, so a non-String under paid_until or subcategory throws
        // ClassCastException.
        if (climber.getSubscription() != null && climber.getSubscriptionExpired() == null) {
            communityDescriptionView.setVisibility(View.GONE);
            paidUntilLayout.setVisibility(View.VISIBLE);
            planNameView.setText((CharSequence) climber.getSubscription().get("plan_name"));
            paidUntilView.setText(formatDate((String) climber.getSubscription().get("paid_until")));

            final String subcategory = (String) climber.getSubscription().get("subcategory");

            // Only Google Play subscriptions can be managed from the app
            if (subcategory == null || !subcategory.equals("google-play")) {
                // For Google Play plans the button keeps the Play Store listener set in
                // onViewCreated.
                subscriptionButton.setVisibility(View.GONE);
            }
        } else {
            // The community plan name is capitalised the same way as the enjoys text.
            String plan = getText(R.string.community).toString();
            plan = plan.substring(0, 1).toUpperCase() + plan.substring(1);
            planNameView.setText(plan);

            // An empty expiry string is treated like a missing one, so no expiry row is shown.
            if (climber.getSubscriptionExpired() != null && !climber.getSubscriptionExpired().equals("")) {
                expiredLayout.setVisibility(View.VISIBLE);
                expiredView.setText(formatDate(climber.getSubscriptionExpired()));
            }

            // When on hold, only the description changes, and the button keeps its layout label
            // and the Play Store listener.
            if (climber.subscriptionOnHold) {
                communityDescriptionView.setText(R.string.subscription_on_hold);

            } else {
                // Replaces the Play Store listener from onViewCreated, so the button opens the
                // in-app store instead.
                subscriptionButton.setText(R.string.upgrade_premium);
                subscriptionButton.setOnClickListener((View view) -> startActivity(new Intent(getContext(), ActivityStore.class)));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        detailsDivider = view.findViewById(R.id.divider_details);
        detailsTitleView = view.findViewById(R.id.details_title);
        enjoysView = view.findViewById(R.id.enjoys);
        climbedInView = view.findViewById(R.id.climbed_in);

        communityDescriptionView = view.findViewById(R.id.community_description);
        expiredLayout = view.findViewById(R.id.subscription_expired);
        planNameView = view.findViewById(R.id.profile_textView_plan_name);
        paidUntilLayout = view.findViewById(R.id.paid_until);
        paidUntilView = view.findViewById(R.id.profile_textView_paid_until);
        subscriptionButton = view.findViewById(R.id.subscription_button);
        expiredView = view.findViewById(R.id.profile_textView_subscription_expired);

        // Opens the Play Store subscription management page
        subscriptionButton.setOnClickListener((View v) -> {
            // Clears the subscription cache before leaving the app, so the next read fetches fresh
            // state.
            SubscriptionManager.clearCache();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(intent);
        });

        // The climber is non-null only when this fragment instance has already shown one and its
        // view is being rebuilt.
        if (climber == null) {
            presenter.loadProfile();

        } else {
            showClimber(climber);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance, before onViewCreated needs it to
        // load the profile.
        presenter = new ProfilePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the layout is not attached to the container; the fragment manager
        // attaches the returned view.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }
}
