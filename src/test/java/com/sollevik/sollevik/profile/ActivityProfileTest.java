/*
 * Robolectric tests that build the profile activity against a shared test API server, wait for its
 * asynchronous loads, then check what each of the four pager tabs shows and which activity each
 * tap starts. open() signs in, builds the activity, waits until the presenter's loader
 * subscription has ended and the pager has an adapter, then selects a tab and waits for that tab's
 * fragment view. fragment() finds a tab's fragment by the tag FragmentPagerAdapter gives it.
 * next() reads the intents the activity tried to start. The server is fetched once per class, and
 * makeFree(1) runs after every test as the counterpart of the makePremium(1, ...) one test makes.
 */
package com.sollevik.sollevik.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.database.AppDatabase;
import app.ui.format.SportFormatter;
import app.ui.format.WholeOrDecimalFormatter;
import app.ui.profile.ProfileFragment;
import app.ui.statistics.StatisticsFragment;
import com.google.gson.JsonPrimitive;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.ascentedit.ActivityAscentEdit;
import com.sollevik.sollevik.routeinfo.ActivityRouteInfo;
import com.sollevik.sollevik.store.ActivityStore;
import com.sollevik.sollevik.topo.ActivityTopo;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import standin.server.ApiServer;
import testing.TestServer;

/** The profile screen and its tabs, as the drawer opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityProfileTest {
    static ApiServer server;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    @After
    public void free() {
        // @After runs even when a test fails, so a test that failed still cannot leave climber 1's
        // state behind for the next test.
        server.makeFree(1);
    }

    private static ActivityProfile open(int tab) {
        // Sign-in comes before the build because setup() drives the activity through create and
        // resume, which start the profile loads.
        TestServer.signIn("anna", "boulder42");
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class)).setup().get();
        // the server's copy of the climber may rebuild the pager once it lands (ProfilePresenter.loadProfile)
        rx.Subscription fetch = ReflectionHelpers.getField(ReflectionHelpers.getField(profile.profilePresenter, "loader"), "subscription");
        // Both conditions are needed: an ended subscription means the fetch is done, and selecting
        // a tab before that could be lost if the pager is rebuilt.
        TestServer.await(() -> fetch.isUnsubscribed() && profile.viewPager.getAdapter() != null);
        profile.viewPager.setCurrentItem(tab);
        // Pager fragments are created lazily and their views later still, so both the fragment and
        // its view must exist before a test touches them.
        TestServer.await(() -> fragment(profile, tab) != null && fragment(profile, tab).getView() != null);
        return profile;
    }

    private static Fragment fragment(ActivityProfile profile, int tab) {
        // Returns null until the adapter has created the fragment for that position, which is why
        // callers poll it.
        return profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.profile_viewPager + ":" + tab);
    }

    private static Intent next(ActivityProfile profile) {
        // Each call consumes one started intent, so a test reads the activity launched by its most
        // recent click; null if nothing was started.
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void headerShowsTheClimberWithFourTabsAndTheAddButtonOpensTheAscentEditor() {
        ActivityProfile profile = open(0);
        assertTrue(profile.nameText.getText().toString().startsWith("Anna"));
        assertEquals(4, profile.tabLayout.getTabCount());
        profile.findViewById(R.id.profile_fab_addAscent).performClick();
        assertEquals(ActivityAscentEdit.class.getName(), next(profile).getComponent().getClassName());
    }

    @Test
    public void ascentsAndTodosListTheDatabaseRefreshFromTheServerAndOpenTheirScreens() {
        ActivityProfile profile = open(1);
        RecyclerView list = fragment(profile, 1).getView().findViewById(R.id.fragmentAscents_recyclerView);
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemViewType(0)); // the empty list's placeholder row
        SwipeRefreshLayout refresh = fragment(profile, 1).getView().findViewById(R.id.fragmentAscents_swipeRefresh);
        // setRefreshing(true) only shows the spinner, so the private listener is called by
        // reflection to run the reload as a swipe would; refreshing going false marks the reload
        // as finished.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        TestServer.await(() -> !refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());
        // A viewId of 0 makes click() tap the whole row, not a child view.
        click(list, 0, 0);
        assertEquals(ActivityTopo.class.getName(), next(profile).getComponent().getClassName());

        profile.viewPager.setCurrentItem(3);
        TestServer.await(() -> fragment(profile, 3) != null && fragment(profile, 3).getView() != null);
        RecyclerView todos = fragment(profile, 3).getView().findViewById(R.id.fragmentAscents_recyclerView);
        TestServer.await(() -> todos.getAdapter() != null && todos.getAdapter().getItemViewType(0) == 1);
        assertEquals(1, todos.getAdapter().getItemCount());
        click(todos, 0, R.id.cardAscent_imageView_edit);
        assertEquals(ActivityRouteInfo.class.getName(), next(profile).getComponent().getClassName());
    }

    @Test
    public void profileTabShowsPaidUntilForASubscriberAndExpiredWithTheStoreButtonOtherwise() {
        // Set before open() so the activity's first load already sees the subscriber state.
        server.makePremium(1, "2099-01-01T00:00:00+00:00");
        ProfileFragment details = (ProfileFragment) fragment(open(0), 0);
        TestServer.await(() -> details.climber != null && details.paidUntilLayout.getVisibility() == View.VISIBLE);
        assertTrue(details.paidUntilView.getText().toString().contains("2099"));
        assertEquals(View.GONE, details.expiredLayout.getVisibility());

        // Changed on the server only, so a second open() is needed to build a new activity whose
        // fragment loads the changed climber.
        server.set("climbers", 1, "subscription_expired", new JsonPrimitive("2025-03-01T10:00:00+00:00"));
        ActivityProfile profile = open(0);
        ProfileFragment expired = (ProfileFragment) fragment(profile, 0);
        TestServer.await(() -> expired.climber != null && expired.expiredLayout.getVisibility() == View.VISIBLE);
        assertTrue(expired.expiredView.getText().toString().contains("2025"));
        assertEquals(profile.getString(R.string.upgrade_premium), expired.subscriptionButton.getText().toString());
        expired.subscriptionButton.performClick();
        assertEquals(ActivityStore.class.getName(), next(profile).getComponent().getClassName());
    }

    @Test
    public void statisticsDrawOneLinePerAscentStyleWithGradeLabelsAndRememberTheType() {
        StatisticsFragment statistics = (StatisticsFragment) fragment(open(2), 2);
        TestServer.await(() -> statistics.chart.getData() != null && statistics.chart.getData().getDataSetCount() > 0);
        assertEquals(2, statistics.chart.getData().getDataSetCount());
        int flash = statistics.getResources().getColor(R.color.ascentFlash, null);
        boolean coloured = false;
        // Either of the two lines may carry the flash colour, so the test makes no assumption
        // about their order.
        for (int i = 0; i < 2; i++) coloured |= statistics.chart.getData().getDataSetByIndex(i).getColor() == flash;
        assertTrue(coloured);
        assertTrue(statistics.chart.getAxisLeft().getValueFormatter() instanceof SportFormatter);
        assertTrue(statistics.chart.getXAxis().getValueFormatter() instanceof WholeOrDecimalFormatter);
        statistics.typeSpinner.setSelection(4);
        // Spinner selection callbacks are posted to the main looper, so it must be idled before
        // the stored type is read; the type is stored as the string "4".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("4", AppDatabase.cache.getAscentListType());
    }

    @Test
    public void axisLabelsShowSportGradesAndWholeNumbersWithoutDecimals() {
        TestServer.signIn("anna", "boulder42");
        // A value with no matching grade formats as "?", as 551 does here, while 550.7 gives a
        // grade label.
        assertEquals("6b+", new SportFormatter().getFormattedValue(550.7f, null));
        assertEquals("?", new SportFormatter().getFormattedValue(551f, null));
        // A whole value prints with no ".0", while 6.2 keeps its decimal.
        assertEquals("6", new WholeOrDecimalFormatter().getFormattedValue(6.0f, null));
        assertEquals("6.2", new WholeOrDecimalFormatter().getFormattedValue(6.2f, null));
    }

    private static void click(RecyclerView list, int position, int viewId) {
        // Without a measure and layout pass the list has no bound view holders, and
        // findViewHolderForAdapterPosition would return null; 480 by 800 is just enough room for
        // the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }
}
