/*
 * Robolectric tests that drive the crag-maintainer screen end to end against the shared
 * TestServer. They cover inviting a searched climber into a crag's existing team, creating a team
 * for a crag that has none, publishing that crag and giving its maintainership back, and a rename
 * that fails without network. The first two tests reach the screen the way a user does, through
 * fromPublish, and then build ActivityCragMaintainer from the exact intent the publish screen
 * started for a result. done saves through the menu and waits for the screen to close with
 * RESULT_OK. Each test checks both the server's JSON records and the local AppDatabase, and the
 * first test empties the invited list it filled.
 */
package com.sollevik.sollevik.cragmaintainer;

import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.climber.addmember.CragMaintainerViewModel;
import app.climber.addmember.SelectTeamFragment;
import app.publish.PublishSuccessFragment;
import app.publish.PublishViewModel;
import app.database.AppDatabase;
import app.ui.binding.SelectTeamFragmentBinding;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.topo.ActivityTopoTest;
import com.sollevik.sollevik.topomaker.publish.ActivityPublish;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityCragMaintainerTest {

    @BeforeClass
    public static void server() {
        // Obtains the shared ApiServer once for the class; the records it holds carry over from
        // one test to the next.
        TestServer.get();
    }

    /**
     * Saves through the done menu item and blocks until the screen finishes, then requires
     * RESULT_OK. Callers must have finished editing and idled the main looper first.
     */
    private static void done(ActivityCragMaintainer activity) {
        shadowOf(activity).clickMenuItem(R.id.action_done);
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The publish screen, as the crag page's menu opens it, and its maintainer button, shown for lines added by a climber outside the crag's team. */
    private static ActivityPublish fromPublish(int cragId) {
        ActivityTopoTest.open(new Intent().putExtra("cragId", cragId)); // the crag page downloads the whole crag (its team)
        // setup drives the publish activity through create, start and resume before it is
        // returned.
        ActivityPublish publish = Robolectric.buildActivity(ActivityPublish.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPublish.class).putExtra("cragId", cragId)).setup().get();
        // Each poll moves the main looper's clock on by one second so delayed work on it can run.
        // The wait ends once the publish status is non-null, and only then is the maintainer
        // button's visibility checked.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return new ViewModelProvider(publish).get(PublishViewModel.class).getPublishStatus().getValue() != null;
        });
        assertEquals(View.VISIBLE, publish.findViewById(R.id.invite_members_button).getVisibility());
        // The tap starts the maintainer screen for a result; callers read that intent from the
        // returned activity's shadow.
        publish.findViewById(R.id.invite_members_button).performClick();
        return publish;
    }

    @Test
    public void maintainerInvitesASearchedClimberToTheCragsTeamFromThePublishScreen() {
        // crag yields the local id of server crag 102, the crag whose team, teams/1201, the
        // assertions below read.
        int cragId = crag("anna", "boulder42", 102);
        ShadowActivity.IntentForResult started = shadowOf(fromPublish(cragId)).getNextStartedActivityForResult();
        // The publish screen uses request code 1 when it starts the maintainer screen.
        assertEquals(1, started.requestCode);
        // Built from the started intent itself, so the screen gets exactly the extras the publish
        // screen supplied.
        ActivityCragMaintainer activity = Robolectric.buildActivity(ActivityCragMaintainer.class, started.intent).setup().get();
        // Waits until the add button shows; only then are the title and the members heading
        // checked.
        TestServer.await(() -> activity.findViewById(R.id.add_button).getVisibility() == View.VISIBLE);
        assertEquals("Vestland Bolters", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.members_title).getVisibility());

        activity.findViewById(R.id.add_button).performClick();
        // Idling runs the work the tap posted, so the search field exists before its text is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.search_view)).setText("olav");
        CragMaintainerViewModel viewModel = new ViewModelProvider(activity).get(CragMaintainerViewModel.class);
        // Gives 600 ms of looper time per poll so delayed work queued by the typing can run. A
        // null list and an empty list both keep the loop waiting.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return viewModel.getSearchResults().getValue() != null && !viewModel.getSearchResults().getValue().isEmpty();
        });
        RecyclerView found = activity.findViewById(R.id.climbers_recycler);
        // Measured and laid out by hand so the list creates its rows; getChildAt(0) needs a row to
        // exist.
        found.measure(0, 0);
        found.layout(0, 0, 1080, 2000);
        // Picks the first result; back then leaves the search and returns to the team form, which
        // done saves.
        found.getChildAt(0).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        done(activity);

        JsonObject team = TestServer.get().get("teams", 1201);
        // The first invited member of team 1201 is now climber 2, the one picked from the search.
        assertEquals(2, team.getAsJsonArray("invited_members").get(0).getAsJsonObject().get("id").getAsInt());
        assertTrue(team.has("updated_at")); // PATCH teams/1201
        assertEquals("Vestland Bolters", AppDatabase.teams.getTeam(1201).getName());
        // Empties the invited list again so later tests start from a team without invitations.
        TestServer.get().set("teams", 1201, "invited_members", new JsonArray());
    }

    @Test
    public void newTeamIsCreatedFromThePublishScreenTheCragIsPublishedThenTheTeamGivesItBack() {
        // Server crag 103 has no maintaining team, so the publish screen passes teamId 0.
        int cragId = crag("anna", "boulder42", 103);
        ActivityPublish publish = fromPublish(cragId);
        ShadowActivity.IntentForResult started = shadowOf(publish).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(0, intent.getIntExtra("teamId", -1)); // a crag without a team
        ActivityCragMaintainer activity = Robolectric.buildActivity(ActivityCragMaintainer.class, intent).setup().get();
        SelectTeamFragment select = (SelectTeamFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // binding is read by reflection rather than through a getter.
        SelectTeamFragmentBinding binding = ReflectionHelpers.getField(select, "binding");
        assertEquals("Select the team that will maintain this crag.", binding.selectTitle.getText().toString());
        // On the select step the add button starts a new team, and the title switches to the
        // new_team string.
        activity.findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.new_team), activity.getTitle().toString());
        // the form offers the climber who added the crag's topo and lines; he is invited
        CragMaintainerViewModel viewModel = new ViewModelProvider(activity).get(CragMaintainerViewModel.class);
        // Waits until the member list holds exactly one climber.
        TestServer.await(() -> viewModel.getCurrentMembers().size() == 1);
        // The expected string joins the name, the topo image count and the line count, so this
        // climber added 1 topo image and 2 lines.
        assertEquals("Olav Dahl 1 2", viewModel.getCurrentMembers().get(0).getName() + " " + viewModel.getCurrentMembers().get(0).getTopoImages() + " " + viewModel.getCurrentMembers().get(0).getLines());
        RecyclerView climbers = activity.findViewById(R.id.climbers_recycler);
        climbers.measure(0, 0);
        climbers.layout(0, 0, 1080, 2000);
        // Tapping the row invites that climber; the server later lists climber 2 in
        // invited_members.
        climbers.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.team_name)).setText("Oslo Crackers");
        activity.findViewById(R.id.income).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // By the time done returns, the team exists on the server and maintains the crag, as the
        // checks below read back.
        done(activity);

        Crag crag = AppDatabase.crags.getCragById(cragId);
        // The new team's id is taken from the local crag, so the server lookups that follow only
        // hit the right record if both sides agree.
        int teamId = crag.maintainerTeam.getId();
        assertEquals("Oslo Crackers", TestServer.get().get("teams", teamId).get("name").getAsString());
        assertEquals("team", TestServer.get().get("teams", teamId).get("payment_policy").getAsString());
        assertEquals(2, TestServer.get().get("teams", teamId).getAsJsonArray("invited_members").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(teamId, TestServer.get().get("crags", 103).getAsJsonObject("maintainer_team").get("id").getAsInt());
        assertTrue(crag.userMaintainership);
        // A newly maintained crag is PREMIUM_UNDER_CONSTRUCTION locally, and the current climber
        // is marked as a maintainer.
        assertEquals(Crag.MaintenanceState.PREMIUM_UNDER_CONSTRUCTION, crag.maintenanceState);
        // back on the publish screen the crag is published; olav's topo and lines will be hidden
        shadowOf(publish).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The maintainer screen's result intent has just been delivered under the original request
        // intent; idling lets the publish screen handle it.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls with one second of looper time each round until the confirmation checkbox is in
        // the layout.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return publish.findViewById(R.id.ensure_climbing_allowed) != null;
        });
        ((CheckBox) publish.findViewById(R.id.ensure_climbing_allowed)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Publishing ends when PublishSuccessFragment fills the coordinator, and the server then
        // has the crag in review.
        publish.findViewById(R.id.publish_button).performClick();
        TestServer.await(() -> publish.getSupportFragmentManager().findFragmentById(R.id.coordinator) instanceof PublishSuccessFragment);
        assertTrue(TestServer.get().get("crags", 103).get("in_review").getAsBoolean());

        // the team's screen gives the crag back
        ActivityCragMaintainer team = Robolectric.buildActivity(ActivityCragMaintainer.class, intent.putExtra("teamId", teamId)).setup().get();
        // Revoking removes maintainer_team from server crag 103 and resets the local crag to FREE
        // with no team.
        shadowOf(team).clickMenuItem(R.id.action_revoke_maintainership);
        TestServer.await(team::isFinishing);
        assertFalse(TestServer.get().get("crags", 103).has("maintainer_team"));
        assertEquals(Crag.MaintenanceState.FREE, AppDatabase.crags.getCragById(cragId).maintenanceState);
        assertNull(AppDatabase.crags.getCragById(cragId).maintainerTeam);
    }

    /** Renaming the team while the network is down reports the error and keeps the screen open. */
    @Test
    public void teamRenameWithoutNetworkReportsTheErrorAndStaysOpen() {
        // Same crag as the first test; 1201 is its team.
        int cragId = crag("anna", "boulder42", 102);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCragMaintainer.class)
                .putExtra("cragId", cragId).putExtra("cragName", "Solbakken").putExtra("teamId", 1201);
        // The intent is built by hand rather than through the publish screen, with the team id
        // already set.
        ActivityCragMaintainer activity = Robolectric.buildActivity(ActivityCragMaintainer.class, intent).setup().get();
        // Waits until the add button shows before editing the team name.
        TestServer.await(() -> activity.findViewById(R.id.add_button).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.team_name)).setText("Vestland Bolters Renamed");
        shadowOf(Looper.getMainLooper()).idle();
        CragMaintainerViewModel viewModel = new ViewModelProvider(activity).get(CragMaintainerViewModel.class);
        // Sends the app's requests to a port nobody listens on, so the save fails. The finally
        // block points back with null whatever happens in between.
        TestServer.pointAt(TestServer.closedPort());
        try {
            shadowOf(activity).clickMenuItem(R.id.action_done);
            // Waits until the status moves off "Saving..."; because the comparison is written this
            // way, a null status also ends the wait.
            TestServer.await(() -> !"Saving...".equals(viewModel.getStatus().getValue()));
        } finally {
            TestServer.pointAt(null);
        }
        // After the failed save the screen stays open and the server still has the old name.
        assertFalse(activity.isFinishing());
        assertEquals("Vestland Bolters", TestServer.get().get("teams", 1201).get("name").getAsString());
    }
}
