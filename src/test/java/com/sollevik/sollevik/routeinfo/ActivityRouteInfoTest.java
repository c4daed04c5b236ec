package com.sollevik.sollevik.routeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ascent.adapter.AscentAdapter;
import app.crag.loader.CragDownloadListener;
import app.crag.loader.CragLoader;
import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.topo.ActivityTopoTest;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityRouteInfoTest {

    @BeforeClass
    public static void server() {
        // Touches the server once before any test in this class runs; tests later read stored
        // records through TestServer.get().
        TestServer.get();
    }

    /** Signs a climber in and loads crag 101 fully, as the topo screen does; returns its local id. */
    public static int vikafjell(String climber, String password) {
        // The helper returns a local crag id, and the full load below is keyed by that id rather
        // than by 101.
        int cragId = ActivityTopoTest.crag(climber, password, 101);
        // The flag is set on success and on error alike, so the wait always ends; a failed load
        // only shows up in later assertions.
        AtomicBoolean done = new AtomicBoolean();
        CragDownloadListener listener = new CragDownloadListener() {
            @Override public void onCragsLoaded(List<Crag> crags) { done.set(true); }
            @Override public void onError() { done.set(true); }
        };
        // Both boolean options are passed as false; the listener is the only signal that the load
        // has finished.
        new CragLoader(listener, RuntimeEnvironment.getApplication()).loadFullCrag(cragId, false, false);
        // Blocks until either listener callback has fired.
        TestServer.await(done::get);
        return cragId;
    }

    /** Opens the route page as the topo's actions sheet does ("show route details"). */
    public static ActivityRouteInfo open(int routeServerId) {
        return open(routeServerId, "anna", "boulder42");
    }

    public static ActivityRouteInfo open(int routeServerId, String climber, String password) {
        int cragId = vikafjell(climber, password);
        // The route is addressed by its local id, which exists only once the full crag load has
        // stored it. The first test expects "Fjord Line" although this extra says "name", so the
        // page shows the stored route's name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRouteInfo.class)
                .putExtra("routeId", AppDatabase.routes.getRouteByServerId(routeServerId).getId())
                .putExtra("routeName", "name").putExtra("sectorName", "Main Wall").putExtra("cragId", cragId);
        // setup() drives the activity through create, start and resume, so the page begins
        // fetching at once.
        ActivityRouteInfo activity = Robolectric.buildActivity(ActivityRouteInfo.class, intent).setup().get();
        // fetchingInfoLayout turning GONE marks the end of the route-info fetch.
        TestServer.await(() -> activity.fetchingInfoLayout.getVisibility() == View.GONE);
        commentsBack(activity);
        return activity;
    }

    /** Waits for the page's comments load: a reply that came after the test would be stored in the next test's database. */
    public static void commentsBack(ActivityRouteInfo activity) {
        // An adapter means comments arrived. A hidden divider covers a route with none; route 302
        // later opens with commentAdapter still null.
        TestServer.await(() -> activity.commentAdapter != null || activity.commentsDivider.getVisibility() == View.GONE);
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric lays nothing out by itself: the list is measured at exactly 1080 wide and at
        // most 2000 high so that rows get view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Returns a holder only for a row that the layout above placed, so position must fall
        // within the first 2000 pixels.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsRouteWithTagTooltipsPublicAscentsAndReturnsRouteToCaller() {
        ActivityRouteInfo activity = open(301);
        assertEquals("Fjord Line", activity.routeName.getText().toString());
        // Grade, type, length and sector name are joined with " / ".
        assertEquals("7a / Sport / 20 m / Main Wall", activity.routeDetails.getText().toString());
        // genre + crimpers + vertical; a tap shows the tag's name
        assertEquals(3, activity.premiumTagsRecyclerView.getAdapter().getItemCount());
        // The first tag is the genre tag, so its tooltip reads "Sport".
        row(activity.premiumTagsRecyclerView, 0).performClick();
        TextView tip = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Sport", tip.getText().toString());
        // olav's public ascent (anna's todo is not public)
        assertEquals(1, activity.ascentAdapter.getItemCount());
        assertTrue(activity.ascentsTitle.getText().toString().endsWith("(1)"));
        // A row that showed one star, recycled for a three-star ascent, fills all three.
        AscentAdapter.AscentViewHolder recycled = activity.ascentAdapter.onCreateViewHolder(activity.ascentsRecyclerView, 0);
        Ascent ascent = activity.ascentAdapter.ascents.get(0);
        ascent.setRating(1);
        activity.ascentAdapter.onBindViewHolder(recycled, 0);
        ascent.setRating(3);
        activity.ascentAdapter.onBindViewHolder(recycled, 0);
        assertEquals(R.drawable.ic_star_black_18dp, shadowOf(recycled.thirdStar.getDrawable()).getCreatedFromResId());
        // The result intent carries the local route id even though nothing on the page was
        // changed.
        assertEquals(AppDatabase.routes.getRouteByServerId(301).getId(),
                shadowOf(activity).getResultIntent().getIntExtra("routeId", 0));
    }

    @Test
    public void fromProfileTheCragIsDownloadedFirstAndTheRouteStillReturned() {
        // Only signs in and fetches the crag, without the full load. The intent gives
        // routeServerId instead of routeId, so the activity must fetch the crag itself before it
        // has a route.
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 101);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRouteInfo.class).putExtra("routeServerId", 302)
                .putExtra("routeName", "Morning Dew").putExtra("cragId", cragId);
        ActivityRouteInfo activity = Robolectric.buildActivity(ActivityRouteInfo.class, intent).setup().get();
        // route becoming non-null marks that the download finished and the route was found.
        TestServer.await(() -> activity.route != null);
        commentsBack(activity);
        assertEquals("Morning Dew", activity.routeName.getText().toString());
        assertEquals(activity.route.getId(), shadowOf(activity).getResultIntent().getIntExtra("routeId", 0));
    }

    @Test
    public void linkOpensRouteWithItsBetaVideoAndTodo() {
        TestServer.signIn("olav", "crimp2026");
        // A view link to crags/101/routes/304 with no extras; the activity must take the crag and
        // route from the path.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://climbing.example/crags/101/routes/304"));
        link.setClass(RuntimeEnvironment.getApplication(), ActivityRouteInfo.class);
        ActivityRouteInfo activity = Robolectric.buildActivity(ActivityRouteInfo.class, link).setup().get();
        TestServer.await(() -> activity.route != null && activity.fetchingInfoLayout.getVisibility() == View.GONE);
        commentsBack(activity);
        assertEquals("Overhang Express", activity.routeName.getText().toString());
        // One beta video is listed, so the empty-videos text stays hidden.
        assertEquals(1, activity.videosRecyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.noVideosText.getVisibility());
        activity.todoButton.performClick(); // the route's crag is known locally
        TestServer.await(() -> AppDatabase.ascents.findByRouteId(304) != null);
    }

    @Test
    public void offlineShowsStoredPublicAscentsAndComments() {
        ActivityRouteInfo activity = open(301);
        TestServer.await(() -> activity.commentAdapter != null);
        // Points the client at a closed port so every request fails and only stored data can fill
        // the page.
        TestServer.pointAt(TestServer.closedPort());
        try {
            // Clearing the adapter lets the wait below detect that the reload has rebuilt it.
            activity.commentAdapter = null;
            activity.presenter.loadComments(activity.route);
            activity.presenter.loadRouteDetails(activity.route);
            TestServer.await(() -> activity.commentAdapter != null);
            assertEquals("Great route, a bit polished at the start.", activity.commentAdapter.comments.get(0).getContent());
            assertEquals(1, activity.ascentAdapter.getItemCount());
            // Videos are not stored, so offline the page shows the could-not-load message in place
            // of a list.
            assertEquals(activity.getString(R.string.could_not_load_videos), activity.noVideosText.getText().toString());
        } finally {
            // Restores the default server in finally, so later tests reach it even when an
            // assertion above fails.
            TestServer.pointAt(null);
        }
    }

    @Test
    public void commentsListAddEditAndDeleteOwnOnly() {
        ActivityRouteInfo activity = open(301);
        TestServer.await(() -> activity.commentAdapter != null);
        assertEquals(1, activity.commentAdapter.getItemCount());
        // Anna sees olav's comment with its edit icon INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(activity.commentsRecyclerView, 0).findViewById(R.id.commentRow_imageView_edit).getVisibility());

        // A blank comment is posted first. If it were added, the count would reach 2 early and the
        // content check at index 1 would fail.
        activity.presenter.postComment(activity.route, "   ");
        activity.commentEditText.setText("Clipped every bolt");
        activity.submitCommentButton.performClick();
        TestServer.await(() -> activity.commentAdapter.getItemCount() == 2);
        // The new comment is appended after olav's, at index 1.
        int id = activity.commentAdapter.comments.get(1).getId();
        assertEquals("Clipped every bolt", TestServer.get().get("comments", id).get("content").getAsString());
        assertEquals(View.VISIBLE, row(activity.commentsRecyclerView, 1).findViewById(R.id.commentRow_imageView_edit).getVisibility());

        // The adapter's selection is set by hand; position 1 matches the row of the new comment.
        activity.commentAdapter.selectedCommentId = id;
        activity.commentAdapter.selectedPosition = 1;
        activity.editComment(id, "Clipped every bolt");
        activity.onCommentEdited("Clipped most bolts");
        TestServer.await(() -> "Clipped most bolts".equals(activity.commentAdapter.comments.get(1).getContent()));
        assertEquals("Clipped most bolts", TestServer.get().get("comments", id).get("content").getAsString());

        activity.deleteComment(id);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> activity.commentAdapter.getItemCount() == 1);
        assertNull(TestServer.get().get("comments", id));

        // olav's comment: the server refuses, it stays
        java.util.concurrent.atomic.AtomicReference<Boolean> deleted = new java.util.concurrent.atomic.AtomicReference<>();
        // Calls the service directly for olav's comment 1001; the callback receives false and the
        // server keeps the record.
        app.api.service.CommentService.deleteComment(1001, activity.route.getId(), deleted::set);
        TestServer.await(() -> deleted.get() != null);
        assertFalse(deleted.get());
        assertNotNull(TestServer.get().get("comments", 1001));
    }

    @Test
    public void firstAndLastCommentAreReportedToTheCaller() {
        ActivityRouteInfo activity = open(302);
        // Route 302 has no comments, so no adapter was built.
        assertNull(activity.commentAdapter);
        activity.presenter.postComment(activity.route, "Sharp crimps");
        TestServer.await(() -> activity.commentAdapter != null && activity.commentAdapter.getItemCount() == 1);
        // The same map object is checked again after the delete, so the activity updates this map
        // in place.
        Map<?, ?> changes = (Map<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra("routeModifications");
        // Flags are stored as the strings "1" and "0".
        assertEquals("1", changes.get("hasComments"));
        activity.commentAdapter.selectedCommentId = activity.commentAdapter.comments.get(0).getId();
        // Going through the presenter deletes without the confirmation dialog.
        activity.presenter.deleteComment(activity.commentAdapter.selectedCommentId, activity.route.getId());
        TestServer.await(() -> activity.commentAdapter.getItemCount() == 0);
        assertEquals("0", changes.get("hasComments"));
    }

    @Test
    public void todoAddAndRemoveReachServerAndCaller() {
        ActivityRouteInfo activity = open(302);
        activity.todoButton.performClick();
        TestServer.await(() -> AppDatabase.ascents.findByRouteId(302) != null && AppDatabase.ascents.findByRouteId(302).getServerId() > 0);
        int todoId = AppDatabase.ascents.findByRouteId(302).getServerId();
        JsonObject todo = TestServer.get().get("ascents", todoId);
        assertTrue(todo.get("todo").getAsBoolean());
        assertEquals(1, todo.get("climber_id").getAsInt());
        assertEquals(activity.getString(R.string.remove_todo), activity.todoButton.getText().toString());
        Map<?, ?> changes = (Map<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra("routeModifications");
        assertEquals("todo", changes.get("ascentStatus"));

        activity.todoButton.performClick();
        TestServer.await(() -> AppDatabase.ascents.findByRouteId(302) == null);
        assertNull(TestServer.get().get("ascents", todoId));
        assertEquals(activity.getString(R.string.add_todo), activity.todoButton.getText().toString());
        // On removal the key stays with a null value, which tells a removed status apart from an
        // unchanged one.
        assertTrue(changes.containsKey("ascentStatus"));
        assertNull(changes.get("ascentStatus"));
    }
}
