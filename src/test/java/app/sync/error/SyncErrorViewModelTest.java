package app.sync.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.topo.ActivityTopoTest;
import com.sollevik.sollevik.topomaker.CragSyncServiceTest;
import com.sollevik.sollevik.topomaker.syncerror.NotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.crag3.CragEditViewModel;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SyncErrorViewModelTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    private final List<Object> shown = new ArrayList<>();

    private SyncErrorViewModel viewModel() {
        SyncErrorViewModel viewModel = new SyncErrorViewModel();
        viewModel.view = new SyncErrorView() {
            @Override public void showMessage(int messageId) { shown.add(messageId); }
            @Override public void showErrorDialog(String title, String message) { shown.add(title); shown.add(message); }
        };
        return viewModel;
    }

    @Test
    public void refusedSyncShowsThe403Dialog() {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 101);
        CragEditViewModel edit = new CragEditViewModel();
        edit.loadCrag(cragId, "Vikafjell");
        edit.getCoordinates().setValue(new LatLng(60.905, 6.521));
        edit.saveCrag();
        List<Intent> modals = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { modals.add(intent); }
        }, new IntentFilter("SHOW_ERROR_MODAL"));

        CragSyncServiceTest.sync(cragId);
        TestServer.await(() -> !modals.isEmpty());
        viewModel().handleSyncError(modals.get(0).getIntExtra("cragId", 0), modals.get(0).getStringExtra("syncError"), modals.get(0).getStringExtra("itemClass"));
        assertEquals("403 error on the sync - Vikafjell", shown.get(0));
        assertTrue((String) shown.get(1), ((String) shown.get(1)).endsWith("interrupted with code 403. Climberid: 1"));
    }

    @Test
    public void notFoundMessageNamesTheLostItem() {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        viewModel().handleSyncError(cragId, NotFoundException.class.getName(), Route.class.getName());
        viewModel().handleSyncError(cragId, NotFoundException.class.getName(), null);
        assertEquals(List.of(R.string.modal_404_route_text, R.string.modal_404_other_text), shown);
    }
}
