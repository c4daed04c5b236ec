/*
 * Robolectric tests that drive the crag details screen against a shared test API server. Each test
 * opens ActivityCrag through open, which builds and sets up the activity and waits until its crag
 * has loaded. The test then clicks views, menus and dialogs, and checks the screen, the local
 * AppDatabase and the records the server stores. Tests that change server data put back the values
 * they changed, some in finally blocks, and the @After hook returns climber 1 to a free
 * subscription so each test starts from the same subscription state. Services the screens start
 * are only recorded by Robolectric, so the tests build and run them by hand.
 */
package com.sollevik.sollevik.cragdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.access.status.LikesDialogFragment;
import app.access.status.PublicAscentsDialogFragment;
import app.api.service.SubscriptionManager;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollevik.sollevik.photogallery.ActivityPhotoGallery;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topomaker.addcrag.ActivityAddCrag;
import com.sollevik.sollevik.topomaker.addcrag.ActivityAddCragTest;
import com.sollevik.sollevik.topomaker.publish.ActivityPublish;
import com.sollevik.sollevik.topomaker.CragSyncService;
import com.sollevik.sollevik.services.CragOfflineService;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.topo.ActivityTopoTest;
import standin.server.ApiServer;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityCragTest {
    /**
     * Shared by every test; set once before the class runs and never replaced.
     */
    static ApiServer server;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    /** Leaves anna a free climber again for the other tests of this sandbox. */
    @After
    public void free() {
        // Premium tests call makePremium(1, ...), so this resets that same climber after every
        // test, whether it passed or failed.
        server.makeFree(1);
        // Drops the subscription state kept in memory, so a premium status cached during one test
        // is not reused by the next.
        SubscriptionManager.clearCache();
    }

    /** Opens the crag page as the map does (local id and name) and waits for the crag. */
    static ActivityCrag open(int cragId) {
        // The map's way in: a local id plus a display name, with no server id.
        return open(new Intent().putExtra("cragId", cragId).putExtra("cragName", "Vikafjell"));
    }

    /** Opens the crag page with the extras a caller sends (a search hit sends "cragServerId"). */
    static ActivityCrag open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCrag.class).putExtras(extras);
        // setup() runs create, start and resume; the crag is loaded asynchronously after that.
        ActivityCrag activity = Robolectric.buildActivity(ActivityCrag.class, intent).setup().get();
        // Callers can read activity.crag and the filled views as soon as this returns.
        TestServer.await(() -> activity.crag != null);
        return activity;
    }

    static String text(ActivityCrag activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCragFromTheServer() {
        // Opens crag 101, using the credentials and server id given to ActivityTopoTest.crag.
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        // A free climber gets data level 3; the premium test further down expects 4 for the same
        // crag.
        assertEquals(3, (int) AppDatabase.crags.getDataLevel(activity.cragId));
        assertEquals("Vikafjell", text(activity, R.id.crag_name));
        // The four discipline counts are joined in this order, and a zero count is still shown.
        assertEquals("3 sport · 1 trad · 2 boulder · 0 DWS", text(activity, R.id.crag_counts));
        assertEquals("Steep gneiss above the fjord with sport routes and boulders.", text(activity, R.id.description_text));
        assertEquals("Green: No special access issues", text(activity, R.id.access_status));
        assertEquals("Park at the lay-by and follow the marked path for ten minutes.", text(activity, R.id.access_info));
        // Both lists are filled from the server's data for crag 101: two photos and one nearby
        // crag.
        assertEquals(2, activity.photoAdapter.getItemCount());
        assertEquals(1, activity.nearbyRecycler.getAdapter().getItemCount());
        assertEquals("1 like", text(activity, R.id.likes));
    }

    @Test
    public void likeAndUnlikeUpdateTheCount() {
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        // The count loaded from the server; the like should raise it by exactly one.
        int before = activity.likeCount;
        activity.likeButton.performClick();
        // The like request completes asynchronously, so the test waits for the flag instead of
        // asserting at once.
        TestServer.await(() -> activity.liked);
        assertEquals(before + 1, activity.likeCount);
        ActivityCrag again = activity;
        again.likesText.performClick();
        // Idling the main looper commits the dialog fragment's transaction; without it
        // findFragmentByTag would return null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LikesDialogFragment likers = (LikesDialogFragment) again.getSupportFragmentManager().findFragmentByTag("likes");
        // Two likers: the one counted on load ("1 like") plus this climber.
        TestServer.await(() -> ((RecyclerView) likers.getDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        again.likeButton.performClick();
        TestServer.await(() -> !again.liked);
        // After the unlike the count is back to the value before the like.
        assertEquals(before, again.likeCount);
        // A newly opened page reads the state again, so this checks the unlike was stored and not
        // only flipped in memory.
        assertFalse(open(activity.cragId).liked);
    }

    @Test
    public void publicAscentsDialogListsTheCragsAscents() {
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        activity.publicAscentsButton.performClick();
        // Commits the dialog fragment before it is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PublicAscentsDialogFragment dialog = (PublicAscentsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("publicAscents");
        // Waits until the seeded public ascents of crag 101 have arrived in the dialog's list.
        TestServer.await(() -> ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void publicAscentsOfANewCragShowAnEmptyList() {
        TestServer.signIn("anna", "boulder42");
        Intent add = new Intent(RuntimeEnvironment.getApplication(), ActivityAddCrag.class)
                .putExtra("lat", 60.94).putExtra("lng", 6.61).putExtra("cragIds", new int[0]);
        // The crag is created through the add-crag form rather than on the server.
        ActivityAddCrag form = Robolectric.buildActivity(ActivityAddCrag.class, add).setup().get();
        ((EditText) form.findViewById(R.id.crag_name)).setText("Fjellstova");
        form.findViewById(R.id.radioButton_free).performClick(); // public
        // tapSave returns true when the form accepted and saved the crag.
        assertTrue(ActivityAddCragTest.tapSave(form));
        ActivityCrag page = open(shadowOf(form).getResultIntent().getIntExtra("id", 0)); // stored here, without public ascents
        page.publicAscentsButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PublicAscentsDialogFragment dialog = (PublicAscentsDialogFragment) page.getSupportFragmentManager().findFragmentByTag("publicAscents");
        // Checked right after idling, with no wait: the list is expected to be empty straight
        // away.
        assertEquals(0, ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void premiumClimberLoadsLevel4AndSavesTheCragOffline() {
        // Climber 1 becomes premium until a future date; @After makes the climber free again.
        server.makePremium(1, "2027-12-31T00:00:00+00:00");
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        // Premium loading raises the stored data level to 4.
        assertEquals(4, (int) AppDatabase.crags.getDataLevel(activity.cragId));
        activity.downloadButton.performClick();
        // Robolectric records started services without running them, so the test waits until the
        // download service is queued.
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // State 2 holds while the queued service has not run; after it finishes, the state becomes
        // 1.
        assertEquals(2, activity.downloadState);
        // Runs the download in the test, with start id 1.
        Robolectric.buildService(CragOfflineService.class, download).create().startCommand(0, 1);
        TestServer.await(() -> activity.downloadState == 1);
        // The local crag is now marked offline (1).
        assertEquals(1, AppDatabase.crags.getCragById(activity.cragId).getOffline());
        activity.downloadButton.performClick();
        // A second tap starts the service again, this time to remove the offline copy; start id 2
        // tells the two commands apart.
        Robolectric.buildService(CragOfflineService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 2);
        // The offline flag goes back to 0 once the removal has run.
        TestServer.await(() -> AppDatabase.crags.getCragById(activity.cragId).getOffline() == 0);
    }

    @Test
    public void aCragWhoseSectorsHaveNoMapPositionFinishesDownloading() {
        // Clears FileProvider's static cache before the offline download runs.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Keeps the seeded record of sector 205 so its coordinates can be put back in the finally
        // block.
        JsonObject seeded = server.get("sectors", 205);
        String[] keys = {"latitude", "longitude", "end_latitude", "end_longitude"};
        // a sector not placed on the map: at 0.0, 0.0 with no end
        for (String key : keys) server.set("sectors", 205, key, key.startsWith("end") ? JsonNull.INSTANCE : new JsonPrimitive(0.0));
        // The try makes sure sector 205 is restored even when an assertion fails.
        try {
            server.makePremium(1, "2027-12-31T00:00:00+00:00");
            // Crag 104 is the crag whose sector now has no map position.
            ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 104));
            activity.downloadButton.performClick();
            TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            CragOfflineService service = Robolectric.buildService(CragOfflineService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
            TestServer.await(() -> activity.downloadState == 1);
            assertEquals(1, AppDatabase.crags.getCragById(activity.cragId).getOffline());
            // The service stopped itself after the download, so a sector at 0.0, 0.0 with no end
            // does not leave it running.
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            // Writes each of the four keys back from the snapshot, including any that were null.
            for (String key : keys) server.set("sectors", 205, key, seeded.get(key));
        }
    }

    @Test
    public void freeClimberGetsTheStoreAndNothingDownloads() {
        // Climber 1 is free here, because @After reset the subscription.
        ActivityCrag activity = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        activity.downloadButton.performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Tapping download sends a free climber to the store screen instead.
        assertEquals(com.sollevik.sollevik.store.ActivityStore.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No offline service was queued, and the crag stays online (0) below.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(0, AppDatabase.crags.getCragById(activity.cragId).getOffline());
    }

    /**
     * Precondition: the latest dialog is an AlertDialog with a positive button, otherwise this
     * throws.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Adds a picture of the given size through the add-photo button's gallery choice. */
    static void pickFromGallery(ActivityCrag page, String name, int width, int height) throws Exception {
        // The add-photo button opens a chooser list; item 1 is the gallery, while the camera test
        // taps item 0.
        page.addPhotoButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The picked image is a real JPEG file in the app's cache directory.
        File picked = new File(page.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(picked)) {
            // A blank bitmap of the requested size, compressed as JPEG at quality 90; the test
            // below uses 3000 by 2000.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the gallery result to the request the page started, with a file Uri as its
        // data.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void photoFromTheGalleryWithCaptionThenGalleryFrontPageAndDelete() throws Exception {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ActivityCrag page = open(ActivityTopoTest.crag("anna", "boulder42", 102));
        // Robolectric does not lay out views on its own; measure and layout create the recycler's
        // item views.
        page.photosRecycler.measure(0, 0);
        page.photosRecycler.layout(0, 0, 1080, 400);
        pickFromGallery(page, "IMG_0042.jpg", 3000, 2000);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.photoUpload_editText_caption)).setText("Evening on the slab");
        // Confirms the upload dialog, whose caption was just set.
        confirm();
        // Two photos: the one crag 102 already had plus the upload.
        TestServer.await(() -> page.photoAdapter.getItemCount() == 2);
        // The new photo comes first, here and in the gallery: the row shown before it is now the second.
        page.photosRecycler.measure(0, 0);
        // Laid out again so the holders match the new order of the adapter.
        page.photosRecycler.layout(0, 0, 1080, 400);
        // Position 1 now holds the photo that was first before the upload.
        page.photosRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The gallery is asked to open at that same index, 1.
        assertEquals(1, shadowOf(page).getNextStartedActivityForResult().intent.getIntExtra("photoIndex", -1));

        // Later, from the search: the server's copy of the photo is the climber's own.
        ActivityCrag again = open(new Intent().putExtra("cragServerId", 102));
        // Index 1 on the server's copy holds this climber's upload, the same order as the gallery
        // the next click opens.
        int own = again.crag.getPhotos().get(1).getServerId();
        JsonObject stored = server.get("photos", own);
        // One string checks caption, crag 102 and climber 1 in a single assertion.
        assertEquals("Evening on the slab 102 1", stored.get("caption").getAsString() + " " + stored.get("crag_id") + " " + stored.get("climber_id"));
        // The server recorded a file for the photo, not only its metadata.
        assertTrue(stored.get("file").getAsString().startsWith("<file of"));
        again.photosRecycler.measure(0, 0);
        again.photosRecycler.layout(0, 0, 1080, 400);
        again.photosRecycler.getChildAt(1).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(again).getNextStartedActivityForResult();
        ActivityPhotoGallery gallery = Robolectric.buildActivity(ActivityPhotoGallery.class, toGallery.intent).setup().get();
        // The gallery opens on the photo that was clicked.
        assertEquals(own, gallery.photos.get(gallery.viewPager.getCurrentItem()).getServerId());
        gallery.frontPageIcon.performClick();
        confirm();
        // Waits until the server's crag 102 points its front page at the uploaded photo.
        TestServer.await(() -> new JsonPrimitive(own).equals(server.get("crags", 102).get("front_page_photo_id")));
        gallery.deleteIcon.performClick();
        confirm();
        // Deleting leaves one photo in the gallery, and the server record is removed.
        TestServer.await(() -> gallery.photos.size() == 1);
        assertNull(server.get("photos", own));
        // Returning from the gallery makes the crag page reload its photos.
        shadowOf(again).receiveResult(toGallery.intent, Activity.RESULT_OK, null);
        TestServer.await(() -> again.photoAdapter.getItemCount() == 1);
        // The page's crag still holds the deleted photo's id as its front page photo.
        assertEquals(own, (int) again.crag.frontPagePhotoServerId);
        // Clears crag 102's front page on the server for later tests.
        server.set("crags", 102, "front_page_photo_id", JsonNull.INSTANCE);
    }

    @Test
    public void deletingTheOnlyPhotoInTheGalleryHidesTheDeleteIconAndResumesEmpty() throws Exception {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ActivityCrag page = open(ActivityTopoTest.crag("anna", "boulder42", 104));
        // A small picture is enough here; only the count of photos matters.
        pickFromGallery(page, "IMG_0043.jpg", 64, 48);
        confirm();
        TestServer.await(() -> page.photoAdapter.getItemCount() == 1);
        ActivityCrag again = open(new Intent().putExtra("cragServerId", 104)); // the server's copy, deletable by anna
        again.photosRecycler.measure(0, 0);
        again.photosRecycler.layout(0, 0, 1080, 400);
        again.photosRecycler.getChildAt(0).performClick();
        // The controller is kept so the gallery can be paused and resumed below.
        ActivityController<ActivityPhotoGallery> gallery = Robolectric.buildActivity(ActivityPhotoGallery.class, shadowOf(again).getNextStartedActivityForResult().intent).setup();
        gallery.get().deleteIcon.performClick();
        confirm();
        TestServer.await(() -> gallery.get().photos.isEmpty());
        // With no photos left, the delete icon is hidden.
        assertEquals(View.GONE, gallery.get().deleteIcon.getVisibility());
        gallery.pause().resume(); // reloads the crag's photos, now none
        assertTrue(gallery.get().photos.isEmpty());
    }

    @Test
    public void photoFromTheCameraOnceThePermissionIsGranted() throws Exception {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so the capture intent resolves to a
        // handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityCrag page = open(ActivityTopoTest.crag("anna", "boulder42", 103));
        page.addPhotoButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Choosing the camera first asks for permission, with request code 4.
        assertEquals(4, shadowOf(page).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not call back on its own, so the grant is delivered by hand with the
        // same request code.
        page.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only once the permission is granted is the capture intent started.
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        // Writes the photo to the Uri given in EXTRA_OUTPUT, as a camera app would.
        try (OutputStream out = page.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data; the picture is already at the output Uri.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        confirm();
        TestServer.await(() -> page.photoAdapter.getItemCount() == 1);
        // Opening by server id shows the server's copy, which now has the photo too.
        assertEquals(1, open(new Intent().putExtra("cragServerId", 103)).photoAdapter.getItemCount());
    }

    @Test
    public void editorSavesAccessInfoThroughTheSync() {
        // Snapshot of crag 102, used at the end to restore its access fields.
        JsonObject seeded = server.get("crags", 102);
        ActivityCrag page = open(ActivityTopoTest.crag("anna", "boulder42", 102));
        // The access row opens ActivityAccessInfo for a result.
        page.findViewById(R.id.access).performClick();
        ShadowActivity.IntentForResult toAccess = shadowOf(page).getNextStartedActivityForResult();
        ActivityAccessInfo access = Robolectric.buildActivity(ActivityAccessInfo.class, toAccess.intent).setup().get();
        // The editor is prefilled with the seeded access text.
        assertEquals("Five minutes from the road.", ((EditText) access.findViewById(R.id.access_info_edit)).getText().toString());
        // The status group opens a list; item 3 is the status the server later stores as "red".
        access.findViewById(R.id.access_status_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        ((EditText) access.findViewById(R.id.access_info_edit)).setText("Closed in the nesting season.");
        ((Toolbar) access.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        // Saving finishes the editor and queues CragSyncService.
        assertTrue(access.isFinishing());
        // Runs the queued sync service with start id 1, which sends the edit to the server.
        Robolectric.buildService(CragSyncService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        TestServer.await(() -> server.get("crags", 102).get("access_info").getAsString().startsWith("Closed"));
        assertEquals("red", server.get("crags", 102).get("access_status").getAsString());
        // The sync's SYNC_BROADCAST reaches the open crag page, which marks the crag edited for the map
        TestServer.await(() -> shadowOf(page).getResultIntent() != null);
        // The page's result carries its local crag id under editCragId.
        assertEquals(page.cragId, shadowOf(page).getResultIntent().getIntExtra("editCragId", 0));
        // The editor's OK result makes the page show the new access text.
        shadowOf(page).receiveResult(toAccess.intent, Activity.RESULT_OK, null);
        TestServer.await(() -> text(page, R.id.access_info).equals("Closed in the nesting season."));
        // Puts both access fields of crag 102 back to their seeded values.
        for (String key : new String[]{"access_info", "access_status"}) server.set("crags", 102, key, seeded.get(key));
    }

    @Test
    public void nonEditorReadsTheDescriptionWithoutSave() {
        // Crag 101 is one this climber may read but not edit.
        ActivityCrag page = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        page.findViewById(R.id.description).performClick();
        ActivityCragDescription description = Robolectric.buildActivity(ActivityCragDescription.class, shadowOf(page).getNextStartedActivity()).setup().get();
        EditText history = description.findViewById(R.id.history_text);
        assertEquals("First bolted in the nineties by local climbers.", history.getText().toString());
        // The history field is shown but disabled, and the toolbar has no save item.
        assertFalse(history.isEnabled());
        assertNull(((Toolbar) description.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save));
    }

    @Test
    public void cragPageOpensTheToposAndANearbyCrag() {
        ActivityCrag page = open(ActivityTopoTest.crag("anna", "boulder42", 101));
        // The topos button starts ActivityTopo with the page's local crag id.
        page.toposButton.performClick();
        Intent topo = shadowOf(page).getNextStartedActivity();
        // Class name and extra are compared as one string.
        assertEquals(ActivityTopo.class.getName() + " " + page.cragId, topo.getComponent().getClassName() + " " + topo.getIntExtra("cragId", 0));
        page.nearbyRecycler.measure(0, 0);
        page.nearbyRecycler.layout(0, 0, 1080, 400);
        page.nearbyRecycler.getChildAt(0).performClick();
        Intent nearby = shadowOf(page).getNextStartedActivity();
        // The nearby row's intent is opened through open, so it waits for that crag to load.
        ActivityCrag solbakken = open(nearby);
        assertEquals("Solbakken", text(solbakken, R.id.crag_name));
        // On crag 101 the edit action stays hidden.
        assertFalse(((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit).isVisible());
    }

    @Test
    public void editorEditsTheCragAndOpensItsPublishingFromTheMenu() {
        ActivityCrag page = open(ActivityTopoTest.crag("anna", "boulder42", 102));
        android.view.Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns true only if an item with that id handled the action.
        assertTrue(menu.performIdentifierAction(R.id.action_publish, 0));
        Intent publish = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityPublish.class.getName() + " " + page.cragId, publish.getComponent().getClassName() + " " + publish.getIntExtra("cragId", 0));
        assertTrue(menu.performIdentifierAction(R.id.action_edit, 0));
        ActivityAddCrag form = Robolectric.buildActivity(ActivityAddCrag.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The edit form is prefilled with the crag's current name.
        assertEquals("Solbakken", ((EditText) form.findViewById(R.id.crag_name)).getText().toString());
        ((EditText) form.findViewById(R.id.crag_name)).setText("Solbakken Nord");
        assertTrue(ActivityAddCragTest.tapSave(form));
        Crag crag = AppDatabase.crags.getCragById(page.cragId);
        // After saving, the local crag has the new name, syncRequired 1 and public visibility.
        assertEquals("Solbakken Nord 1 " + Crag.Visibility.PUBLIC, crag.getName() + " " + crag.syncRequired + " " + crag.getVisibility());
    }
}
