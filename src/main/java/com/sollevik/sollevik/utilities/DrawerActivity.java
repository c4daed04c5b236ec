/*
 * Base for screens that share a navigation drawer and toolbar. Overriding setContentView wires the
 * drawer rows and toggle right after a subclass inflates its layout. onResume applies the cached
 * subscription level and attaches row clicks, then refreshes the level asynchronously; the refresh
 * can raise expired or on-hold prompts on the map screen. Row clicks pass a string id to navigate,
 * which opens the matching screen unless it is already showing. Logout goes through
 * ClimberAuthManager, whose onStatus callback returns the app to ActivityStart with a cleared
 * task.
 */
package com.sollevik.sollevik.utilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sollevik.sollevik.ActivityAbout;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.login.ActivityLogin;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.telvirix.ActivityTelviRix;
import com.sollevik.sollevik.profile.ActivityProfile;
import com.sollevik.sollevik.settings.ActivitySettings;
import com.sollevik.sollevik.start.ActivityStart;
import com.sollevik.sollevik.store.ActivityStore;

import app.api.service.ClimberAuthManager;
import app.api.service.GiftCodeService;
import app.api.service.SubscriptionManager;
import app.database.AppDatabase;
import app.grade.LocationState;
import app.grade.MapHelpers;

import com.facebook.login.LoginManager;

import kotlin.Unit;

import java.util.List;

public abstract class DrawerActivity extends AppCompatActivityLokalised implements ClimberAuthManager.AuthCallback {
	// 1 means a premium subscription
	public int subscriptionLevel = -1;
	public LinearLayout browseLayout, profileLayout, telviRixLayout, premiumLayout, aboutLayout, giftLayout, settingsLayout;
	public TextView logoutText;
	public Toolbar toolbar;
	public DrawerLayout drawerLayout;

	@Override
	public void setContentView (int layoutResID) {
		// super runs first so the layout exists when the drawer views and toolbar are looked up.
		super.setContentView(layoutResID);
		bindDrawerViews();
		setupToolbar();
	}

	public final void bindDrawerViews () {
		browseLayout = findViewById(R.id.drawer_browseCrags);
		profileLayout = findViewById(R.id.drawer_myProfile);
		telviRixLayout = findViewById(R.id.drawer_telviRix);
		premiumLayout = findViewById(R.id.drawer_getpremium);
		aboutLayout = findViewById(R.id.drawer_about);
		giftLayout = findViewById(R.id.drawer_redeem_gift);
		settingsLayout = findViewById(R.id.drawer_settings);
		logoutText = findViewById(R.id.drawer_textView_logout);
	}

	public final void setupToolbar () {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			// drawerLayout is looked up only when the toolbar became the action bar; otherwise it
			// stays null.
			drawerLayout = findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			if (drawerLayout != null) {
				drawerLayout.addDrawerListener(toggle);
			}
			// Sets the toggle icon to match whether the drawer is currently open or closed.
			toggle.syncState();
		}
	}

	@Override
	public void onBackPressed () {
		// A layout without drawer_layout leaves drawerLayout null; Back then acts as usual.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		// Applying the cached level at once lets the drawer rows show before the billing check
		// answers.
		subscriptionLevel = AppDatabase.cache.getSubscriptionStatus();
		setupDrawerClicks();
	}

	public final void setupDrawerClicks () {
		// In the callback, the first value is the subscription level, the second triggers the
		// expired prompt and the third the on-hold prompt. Both prompts appear only on
		// ActivityMap.
		SubscriptionManager.loadSubscriptionStatus(billingStatus -> {
			subscriptionLevel = billingStatus.getFirst();
			updatePremiumVisibility();

			if (billingStatus.getSecond() && this instanceof ActivityMap) {
				MapHelpers.showConfirmDialog(DrawerActivity.this, getString(R.string.subscription_expired_popup), getString(R.string.get_premium), R.color.colorPrimary, () -> {
					startActivity(new Intent(DrawerActivity.this, ActivityStore.class));
					return Unit.INSTANCE;
				}, () -> null);
				// Setting the flag here means a later on-hold status raises no second prompt. The
				// expired prompt is not gated by this flag and can appear on every resume.
				AppDatabase.cache.setOnHoldNotified(true);
			} else if (billingStatus.getThird() && this instanceof ActivityMap && !AppDatabase.cache.isOnHoldNotified()) {
				MapHelpers.showConfirmDialog(DrawerActivity.this, getString(R.string.subscription_on_hold_popup), getString(R.string.my_profile), R.color.colorPrimary, () -> {
					startActivity(new Intent(DrawerActivity.this, ActivityProfile.class));
					return Unit.INSTANCE;
				}, () -> null);
				AppDatabase.cache.setOnHoldNotified(true);
			}
		});

		updatePremiumVisibility();
		profileLayout.setOnClickListener(view -> navigate("PROFILE"));
		logoutText.setOnClickListener(view -> navigate("LOGOUT"));
		browseLayout.setOnClickListener(view -> navigate("BROWSE"));
		telviRixLayout.setOnClickListener(view -> navigate("TELVIRIX"));
		aboutLayout.setOnClickListener(view -> navigate("ABOUT"));
		giftLayout.setOnClickListener(view -> navigate("GIFT"));
		settingsLayout.setOnClickListener(view -> navigate("SETTINGS"));

	}

	public final void updatePremiumVisibility () {
		// For example, a level of -1 before the first load, or 0, shows the Get premium row and
		// hides TelviRix. Only 1 reverses this. The premium click is attached only in the
		// non-premium branch.
		if (subscriptionLevel == 1) {
			telviRixLayout.setVisibility(View.VISIBLE);
			premiumLayout.setVisibility(View.GONE);
		} else {
			telviRixLayout.setVisibility(View.GONE);
			premiumLayout.setVisibility(View.VISIBLE);
			premiumLayout.setOnClickListener(view -> navigate("GETPREMIUM"));
		}
	}

	public final void navigate (final String id) {
		// The drawer closes first for every id, including unknown ones, which otherwise do
		// nothing.
		drawerLayout.closeDrawer(GravityCompat.START);
		int navigateTo = -1;
		boolean finishDrawerActivity = false;
		Intent i = null;
		// Ids map to numbers first. An id not listed keeps -1 and matches no case below.
		switch (id) {
			case "BROWSE":
				navigateTo = 0;
				break;
			case "PROFILE":
				navigateTo = 1;
				break;
			case "LOGOUT":
				navigateTo = 2;
				break;
			case "LOGIN":
				navigateTo = 3;
				break;
			case "TELVIRIX":
				navigateTo = 4;
				break;
			case "GETPREMIUM":
				navigateTo = 5;
				break;
			case "GIFT":
				navigateTo = 6;
				break;
			case "ABOUT":
				navigateTo = 7;
				break;
			case "SETTINGS":
				navigateTo = 8;
				break;
		}
		switch (navigateTo) {
			case 0:
				// Browse reopens the map with NEW_TASK and CLEAR_TOP and finishes this screen.
				// From the map itself, nothing happens.
				if (!(this instanceof ActivityMap)) {
					i = new Intent(DrawerActivity.this, ActivityMap.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finishDrawerActivity = true;
				}
				break;
			case 1:
				if (!(this instanceof ActivityProfile)) {
					i = new Intent(DrawerActivity.this, ActivityProfile.class);
				}
				break;
			case 2:
				// Logout finishes asynchronously; onStatus handles the "logout" reply.
				new ClimberAuthManager(this, this).logout();
				break;
			case 3:
				i = new Intent(DrawerActivity.this, ActivityLogin.class);
				break;
			case 4:
				if (!(this instanceof ActivityTelviRix)) {
					// Premium users get TelviRix with the last coordinates held in LocationState;
					// everyone else is sent to the store.
					if (subscriptionLevel == 1) {
						i = new Intent(this, ActivityTelviRix.class);
						i.putExtra("lat", LocationState.latitude);
						i.putExtra("lng", LocationState.longitude);
					} else {
						startActivity(new Intent(DrawerActivity.this, ActivityStore.class));
					}
				}
				break;
			case 6:
				showGiftCodeDialog();
				break;
			case 5:
				startActivity(new Intent(DrawerActivity.this, ActivityStore.class));
				break;
			case 7:
				if (!(this instanceof ActivityAbout)) {
					i = new Intent(DrawerActivity.this, ActivityAbout.class);
				}
				break;
			case 8:
				if (!(this instanceof ActivitySettings)) {
					i = new Intent(DrawerActivity.this, ActivitySettings.class);
				}
				break;
		}
		// i stays null when the target is the current screen, or when the case already started an
		// activity or dialog itself.
		if (i != null) {
			startActivity(i);
		}
		if (finishDrawerActivity) {
			finish();
		}
	}

	@Override
	public void onError (int code, List<String> idList) {

	}

	@Override
	public void onStatus (String status) {
		// Only the "logout" status acts. It also signs out the Facebook login, and CLEAR_TASK
		// removes every screen in the task, so Back cannot return to signed-in screens.
		if (status.equals("logout")) {
			LoginManager.getInstance().logOut();
			final Intent intent = new Intent(this, ActivityStart.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	public final void showGiftCodeDialog () {
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_gift_code, null);
		final TextView textView = dialogView.findViewById(R.id.textView);
		final EditText editText = dialogView.findViewById(R.id.editText);
		final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
		// The positive button gets no listener here; one is set in the show listener, because
		// AlertDialog buttons exist only once shown. A listener set directly on the button also
		// keeps the dialog open after a click.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.redeem_gift_code).setView(dialogView).setPositiveButton(R.string.redeem, null).setNegativeButton(R.string.cancel, null).create();
		dialog.setOnShowListener(dialogInterface -> {
			final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			final int accentColor = ContextCompat.getColor(this, R.color.material_accent);
			positiveButton.setTextColor(accentColor);
			positiveButton.setOnClickListener(view -> {
				// The input is hidden behind the progress bar while the request runs. On failure
				// it is restored, and the service's message replaces the prompt text.
				progressBar.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				editText.setVisibility(View.GONE);
				GiftCodeService.redeemGiftCode(editText.getText().toString(), (success, errorMsg) -> {
					if (success) {
						dialog.dismiss();
						Toast.makeText(this, R.string.gift_code_redeemed, Toast.LENGTH_LONG).show();
					} else {
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.VISIBLE);
						editText.setVisibility(View.VISIBLE);
						textView.setText(errorMsg);
					}
				});
			});
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(accentColor);
		});
		dialog.show();
	}


}
