package com.sollevik.sollevik.cragdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.access.status.LikesDialogFragment;
import app.access.status.PublicAscentsDialogFragment;
import app.api.service.SubscriptionManager;
import com.google.gson.JsonNull;
import com.sollevik.sollevik.services.CragOfflineService;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.topo.ActivityTopoTest;
import standin.server.ApiServer;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityCragTest {
    static ApiServer server;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    /** Leaves anna a free climber again for the other tests of this sandbox. */
    @After
    public void free() {
        for (String key : new String[]{"subscription", "subscription_expired"}) server.set("climbers", 1, key, JsonNull.INSTANCE);
        SubscriptionManager.clearCache();
    }

    /** Opens the crag page as the map does (local id and name) and waits for the crag. */
    static ActivityCrag open(int cragId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCrag.class)
                .putExtra("cragId", cragId).putExtra("cragName", "Vikafjell");
        ActivityCrag activity = Robolectric.buildActivity(ActivityCrag.class, intent).setup().get();
        TestServer.await(() -> activity.crag != null);
        return activity;
    }

    static String text(ActivityCrag activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCragFromTheServer() {
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        assertEquals(3, (int) AppDatabase.crags.getDataLevel(activity.cragId));
        assertEquals("Vikafjell", text(activity, R.id.crag_name));
        assertEquals("3 sport · 1 trad · 2 boulder · 0 DWS", text(activity, R.id.crag_counts));
        assertEquals("Steep gneiss above the fjord with sport routes and boulders.", text(activity, R.id.description_text));
        assertEquals("Green: No special access issues", text(activity, R.id.access_status));
        assertEquals("Park at the lay-by and follow the marked path for ten minutes.", text(activity, R.id.access_info));
        assertEquals(2, activity.photoAdapter.getItemCount());
        assertEquals(1, activity.nearbyRecycler.getAdapter().getItemCount());
        assertEquals("1 like", text(activity, R.id.likes));
    }

    @Test
    public void likeAndUnlikeUpdateTheCount() {
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        int before = activity.likeCount;
        activity.likeButton.performClick();
        TestServer.await(() -> activity.liked);
        assertEquals(before + 1, activity.likeCount);
        ActivityCrag again = activity;
        again.likesText.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LikesDialogFragment likers = (LikesDialogFragment) again.getSupportFragmentManager().findFragmentByTag("likes");
        TestServer.await(() -> ((RecyclerView) likers.getDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        again.likeButton.performClick();
        TestServer.await(() -> !again.liked);
        assertEquals(before, again.likeCount);
        assertFalse(open(activity.cragId).liked);
    }

    @Test
    public void publicAscentsDialogListsTheCragsAscents() {
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        activity.publicAscentsButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PublicAscentsDialogFragment dialog = (PublicAscentsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("publicAscents");
        TestServer.await(() -> ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void premiumClimberLoadsLevel4AndSavesTheCragOffline() {
        server.makePremium(1, "2027-12-31T00:00:00+00:00");
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        assertEquals(4, (int) AppDatabase.crags.getDataLevel(activity.cragId));
        activity.downloadButton.performClick();
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(2, activity.downloadState);
        Robolectric.buildService(CragOfflineService.class, download).create().startCommand(0, 1);
        TestServer.await(() -> activity.downloadState == 1);
        assertEquals(1, AppDatabase.crags.getCragById(activity.cragId).getOffline());
        activity.downloadButton.performClick();
        Robolectric.buildService(CragOfflineService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 2);
        TestServer.await(() -> AppDatabase.crags.getCragById(activity.cragId).getOffline() == 0);
    }

    @Test
    public void freeClimberGetsTheStoreAndNothingDownloads() {
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        activity.downloadButton.performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(com.sollevik.sollevik.store.ActivityStore.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(0, AppDatabase.crags.getCragById(activity.cragId).getOffline());
    }
}
