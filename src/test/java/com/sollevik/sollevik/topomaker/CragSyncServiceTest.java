package com.sollevik.sollevik.topomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.models.Sector;
import com.sollevik.sollevik.topo.ActivityTopoTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.crag3.CragEditViewModel;
import app.database.AppDatabase;
import app.route.form.RouteFormViewModel;
import app.sector.edit.SectorEditViewModel;
import kotlin.Pair;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CragSyncServiceTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Runs the sync the app asks for with CragSyncService.enqueueSync, as Android would start it. */
    public static void sync(int cragId) {
        CragSyncService.Companion.enqueueSync(cragId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CragSyncService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void editsOfTheTopoMakerReachTheServer() {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        CragEditViewModel crag = new CragEditViewModel();
        crag.loadCrag(cragId, "Solbakken");
        crag.getCoordinates().setValue(new LatLng(60.912, 6.55));
        crag.selectTeam(1201);
        crag.saveCrag();
        SectorEditViewModel sector = new SectorEditViewModel();
        sector.loadCragAndSector(cragId, 0);
        sector.getName().setValue("Nordveggen");
        sector.getPosition().setValue(new Pair<>(new LatLng(60.914, 6.551), null));
        sector.saveSector(null);
        RouteFormViewModel route = new RouteFormViewModel();
        route.setCragId(cragId);
        route.loadRoute(0);
        route.getFormValid().observeForever(valid -> { });
        route.selectSector(sector.sector.getId());
        route.getName().setValue("Kveldssol");
        route.getGenre().setValue("Sport");
        route.getGrade().setValue(route.getGradeOptions()[5]);
        route.saveRoute();

        TestServer.get().set("crags", 102, "user_maintainership", new JsonPrimitive(false));
        List<Intent> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { broadcasts.add(intent); }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("SYNC_PROGRESS"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("SYNC_BROADCAST"));

        sync(cragId);
        TestServer.await(() -> broadcasts.stream().anyMatch(b -> b.getBooleanExtra("syncComplete", false)));
        TestServer.await(() -> AppDatabase.sectors.getSector(sector.sector.getId()).getServerId() > 0);
        Sector saved = AppDatabase.sectors.getSector(sector.sector.getId());
        assertEquals(0, saved.syncRequired);
        assertEquals("Nordveggen", TestServer.get().get("sectors", saved.getServerId()).get("name").getAsString());
        Route local = AppDatabase.routes.getRoutesByCragAndSector(cragId, saved.getId()).get(0);
        assertEquals(0, local.syncRequired);
        JsonObject serverRoute = TestServer.get().get("routes", local.getServerId());
        assertEquals("Kveldssol", serverRoute.get("name").getAsString());
        assertEquals(saved.getServerId(), serverRoute.get("sector_id").getAsInt());
        assertTrue(TestServer.get().get("crags", 102).get("user_maintainership").getAsBoolean());
        assertEquals(1201, TestServer.get().get("crags", 102).getAsJsonObject("maintainer_team").get("id").getAsInt());
        assertEquals("SYNC_PROGRESS", broadcasts.get(0).getAction());
        assertEquals(cragId, broadcasts.get(0).getIntExtra("cragId", 0));
        assertTrue(AppDatabase.crags.isSynced(cragId));
    }
}
