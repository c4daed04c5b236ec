/*
 * Tests the subscription store screen against the shared API server in three cases: an active
 * subscriber, a purchase the server refuses, and a purchase still marked as processing. open signs
 * in, builds the activity and waits for SubscriptionManager.cachedTime to be set, which the tests
 * take as the sign the subscription check has run. find searches a view tree for a TextView
 * showing the given text, so tests can reach dialog and fragment text without view ids. After each
 * test the climber is made free again and the RxJava hooks are reset.
 */
package com.sollevik.sollevik.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.api.service.SubscriptionManager;
import app.crag.LegalFragment;
import app.crag.ViewIds;
import app.database.AppDatabase;
import app.store.fragments.SubscriptionFailedFragment;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sollevik.sollevik.R;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.server.ApiServer;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreTest {
    static ApiServer server;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    @After
    public void free() {
        // Runs after every test, pass or fail, so neither a premium climber nor a test scheduler
        // carries over into the next test.
        server.makeFree(1);
        RxJavaHooks.reset();
    }

    /** Opens the store as the drawer and the crag screens do, once the climber is signed in. */
    static ActivityStore open() {
        TestServer.signIn("anna", "boulder42");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStore.class);
        ActivityController<ActivityStore> controller = Robolectric.buildActivity(ActivityStore.class, intent).setup();
        TestServer.await(() -> SubscriptionManager.cachedTime != null);
        return controller.get();
    }

    static TextView find(View view, String text) {
        // contentEquals also matches styled CharSequence text; the node itself is checked before
        // its children, so the first match in pre-order wins, and the method returns null when
        // nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        // The instanceof test in the loop condition means a view that is not a group skips the
        // loop entirely.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void activeSubscriberIsToldSoAndLeavesWithOk() {
        // An end date far in the future keeps the subscription active.
        server.makePremium(1, "2099-01-01T00:00:00+00:00");
        ActivityStore store = open();
        View root = store.getWindow().getDecorView();
        TestServer.await(() -> find(root, store.getString(R.string.already_premium)) != null);
        // Pressing the dialog's OK must finish the store and report RESULT_OK to whoever opened
        // it.
        find(root, "OK").performClick();
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }

    @Test
    public void purchaseRefusedByTheServerShowsTheFailedScreenWithSupportMail() throws JSONException {
        TestScheduler clock = new TestScheduler();
        // Routes RxJava's computation scheduler to a TestScheduler, so any timed step on it
        // advances only when the test moves the clock; the reset in free undoes this.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        ActivityStore store = open();
        RecyclerView products = store.findViewById(ViewIds.recyclerView_products);
        TestServer.await(() -> products.getAdapter() != null);
        assertEquals(0, products.getAdapter().getItemCount()); // no Play store here: no products

        store.findViewById(ViewIds.terms_of_service).performClick();
        TestServer.await(() -> true);
        assertTrue(store.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LegalFragment
                && find(f.getView(), "Terms of use") != null));

        // A purchase built from JSON, shaped as the billing library hands one to its listener.
        Purchase purchase = new Purchase("{\"productId\":\"subscription_monthly\",\"purchaseToken\":\"token-1\",\"purchaseState\":1}", "sig");
        // Response code 0 is the billing library's OK code, so the store handles this as a
        // completed purchase.
        store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        TestServer.await(() -> {
            // Each poll moves the test clock 30 seconds, so delayed steps on the computation
            // scheduler keep firing until the failed screen fills the container.
            clock.advanceTimeBy(30, TimeUnit.SECONDS);
            return store.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SubscriptionFailedFragment;
        });
        assertEquals(-1, AppDatabase.climbers.updateSubscriptionStatus());

        store.findViewById(ViewIds.contact_support_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the support dialog must start a view intent with a mailto address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> true);
        Intent mail = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
    }

    @Test
    public void purchaseStillProcessingShowsTheDelayNoticeThatClosesTheStore() {
        // Setting the processing flag before opening makes the store show its delay notice as soon
        // as it starts.
        AppDatabase.cache.setPurchaseProcessing(true);
        ActivityStore store = open();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        // This notice is a framework AlertDialog, while the support dialog above is the AppCompat
        // one, so the two casts differ.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(store.getString(R.string.processing_purchase_text), find(dialog.getWindow().getDecorView(), store.getString(R.string.processing_purchase_text)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> true);
        assertTrue(store.isFinishing());
    }
}
