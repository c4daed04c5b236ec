/*
 * Robolectric test of the topo image form, reached from the topo screen's add sheet. addAction
 * opens the sheet and taps the row whose label matches a string resource, then returns the intent
 * the screen starts. pick opens the form's add dialog and chooses camera or gallery by list index.
 * png writes a small PNG under the app's files dir and shares it through the app's FileProvider.
 * The single test adds one camera photo and two gallery photos, drags one row and deletes another,
 * then checks the saved topos' order, public flags, positions and the sync service start.
 */
package com.sollevik.sollevik.topomaker.topoform;

import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static com.sollevik.sollevik.topo.ActivityTopoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import app.crag.ViewIds;
import app.crag.topos.TopoViewModel;
import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Topo;
import com.sollevik.sollevik.topo.ActivityTopo;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTopoFormTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Taps "add" in the topo screen's menu and the action in the sheet it shows; returns the Intent the sheet sends. */
    public static Intent addAction(ActivityTopo topo, int action) {
        shadowOf(topo).clickMenuItem(R.id.action_add);
        // Idling the main looper lets the sheet fragment attach before its view is searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = topo.getSupportFragmentManager().findFragmentByTag("ACTIONS").requireView().findViewById(ViewIds.list);
        // A RecyclerView creates no child views until it is measured and laid out; the 1080 by
        // 3000 box is tall enough for every action row to exist as a child.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        // Rows are matched by label text, not by index, and every row whose text equals the
        // action's string is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(ViewIds.text)).getText().equals(topo.getString(action))) list.getChildAt(i).performClick();
        }
        // Idling again lets work posted by the click start the activity before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(topo).getNextStartedActivity();
    }

    private static void pick(ActivityTopoForm form, int option) {
        form.findViewById(ViewIds.add_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Uri png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos/" + name);
        // mkdirs creates the photos directory, which a fresh files dir may not have.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap compressed at quality 100 gives a real PNG that can be
            // decoded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority must match the app's FileProvider declaration, or getUriForFile cannot map
        // the file.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.sollevik.sollevik.fileprovider", file);
    }

    @Test
    public void cameraAndGalleryPhotosAreReorderedDeletedAndSavedWithinTheFreeLimit() throws Exception {
        // Clears FileProvider's static path cache so that the provider reads its paths again for
        // this test's application.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The granted permissions and the registered camera activity let the camera option start
        // ACTION_IMAGE_CAPTURE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        int cragId = crag("anna", "boulder42", 102);
        Intent intent = addAction(open(new Intent().putExtra("cragId", cragId)), R.string.action_add_topo_image);
        ActivityTopoForm form = Robolectric.buildActivity(ActivityTopoForm.class, intent).setup().get();
        int slab = AppDatabase.sectors.loadSectorsByCrag(cragId).get(0).getId();
        assertEquals("Slab", ((TextView) form.findViewById(R.id.sector_name)).getText().toString()); // the crag's only sector
        assertEquals(android.view.View.GONE, form.findViewById(R.id.limit_banner).getVisibility()); // 1 of 2 free topo images

        pick(form, 0);
        Intent capture = shadowOf(form).getNextStartedActivity();
        // The form chooses the output uri. The test writes three bytes there as the captured photo
        // and returns RESULT_OK with no data, which is how a capture using EXTRA_OUTPUT reports
        // back.
        Uri taken = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.getContentResolver().openOutputStream(taken)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        pick(form, 1);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Both gallery images arrive in ClipData, the multi-select shape of a pick result.
        ClipData clip = ClipData.newRawUri("", png("a.png"));
        clip.addItem(new ClipData.Item(png("b.png")));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, chosen);
        TopoViewModel photos = new ViewModelProvider(form).get(TopoViewModel.class);
        assertEquals(3, photos.getTopos().getValue().size());
        // 1 stored topo and a limit of 2: only the first new photo is public
        assertTrue(photos.getTopos().getValue().get(0).isPublic());
        assertFalse(photos.getTopos().getValue().get(1).isPublic());

        RecyclerView recycler = form.findViewById(ViewIds.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 400);
        // The ItemTouchHelper is the recycler's first item decoration, and its callback is read by
        // reflection so onMove can be called directly without a touch gesture.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(recycler.getItemDecorationAt(0), "mCallback");
        // Moving position 0 onto 1 swaps the first two photos: the non-public gallery photo moves
        // ahead of the public camera photo.
        drag.onMove(recycler, recycler.findViewHolderForAdapterPosition(0), recycler.findViewHolderForAdapterPosition(1));
        // Deleting the third row and confirming leaves two photos, as the count check shows.
        recycler.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recycler.getAdapter().getItemCount());

        // Done saves the topos, sets RESULT_OK and starts CragSyncService.
        shadowOf(form).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("com.sollevik.sollevik.topomaker.CragSyncService", shadowOf(form.getApplication()).getNextStartedService().getComponent().getClassName());
        List<Topo> saved = AppDatabase.topos.getBySector(slab);
        assertEquals(3, saved.size());
        // The stored topo 403 comes first. The remaining new photos follow it at positions 2 and 3
        // in the order they had after the drag.
        assertEquals(403, saved.get(0).getServerId());
        assertEquals(List.of(2, 3), List.of(saved.get(1).getPosition(), saved.get(2).getPosition()));
        assertFalse(saved.get(1).isPublic());
        assertEquals(taken.toString(), saved.get(2).getContentUri());
        assertTrue(saved.get(2).isPublic());
        assertEquals(1, saved.get(1).getSyncRequired());
    }
}
