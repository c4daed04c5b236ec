package com.sollevik.sollevik.routeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.crag.loader.CragDownloadListener;
import app.crag.loader.CragLoader;
import app.database.AppDatabase;
import com.sollevik.sollevik.models.Crag;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityRouteInfoTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** Signs anna in and loads crag 101 fully, as the topo screen does; returns its local id. */
    static int vikafjell() {
        TestServer.signIn("anna", "boulder42");
        AtomicBoolean done = new AtomicBoolean();
        CragDownloadListener listener = new CragDownloadListener() {
            @Override public void onCragsLoaded(List<Crag> crags) { done.set(true); }
            @Override public void onError() { done.set(true); }
        };
        new CragLoader(listener, RuntimeEnvironment.getApplication()).loadCrags(false);
        TestServer.await(done::get);
        int cragId = AppDatabase.crags.findIdByServerId(101);
        done.set(false);
        new CragLoader(listener, RuntimeEnvironment.getApplication()).loadFullCrag(cragId, false, false);
        TestServer.await(done::get);
        return cragId;
    }

    @Test
    public void explore() {
        int cragId = vikafjell();
        int routeId = AppDatabase.routes.getRouteByServerId(301).getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRouteInfo.class)
                .putExtra("routeId", routeId).putExtra("routeName", "Fjord Line").putExtra("sectorName", "Main wall").putExtra("cragId", cragId);
        ActivityRouteInfo activity = Robolectric.buildActivity(ActivityRouteInfo.class, intent).setup().get();
        TestServer.await(() -> activity.fetchingInfoLayout.getVisibility() == View.GONE && activity.commentAdapter != null);
        System.out.println("ROUTE " + activity.routeName.getText() + " | " + activity.routeDetails.getText() + " | " + activity.ascentsTitle.getText()
                + " | comments " + activity.commentAdapter.getItemCount() + " | tags " + activity.premiumTagsRecyclerView.getAdapter().getItemCount()
                + " | todo " + activity.todoButton.getText() + " | add " + activity.addAscentButton.getText());
        System.out.println("RESULT " + org.robolectric.Shadows.shadowOf(activity).getResultIntent());
    }
}
