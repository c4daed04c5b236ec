/*
 * Checks the topo pages inside ActivityTopo: the numbered route list, the lock and unsynced icons,
 * the line layer drawn over the photo, and the premium lock on lines past a crag's free limit.
 * Each test opens the screen with ActivityTopoTest.open, passing a crag id and a sector server id,
 * then finds the TopoFragment for a page position among ToposFragment's child fragments. lines and
 * lineAt are public so other tests can wait for the drawn line bitmap and probe it for a colour
 * near a point.
 */
package app.topo.ui;

import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static com.sollevik.sollevik.topo.ActivityTopoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import app.crag.ViewIds;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.topo.ActivityTopo;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TopoFragmentTest {

    /**
     * Ensures the shared test server exists before the first test opens a screen that loads from
     * it.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Matches each page on its "position" argument rather than its index in the fragment list. If
     * no page at that position has been created, it fails with an AssertionError listing the
     * fragments that do exist.
     */
    private static View topo(ActivityTopo activity, int position) {
        Fragment topos = com.sollevik.sollevik.topo.ActivityTopoTest.page(activity, ToposFragment.class);
        for (Fragment page : topos.getChildFragmentManager().getFragments()) {
            if (page instanceof TopoFragment && page.requireArguments().getInt("position") == position) return page.requireView();
        }
        throw new AssertionError(topos.getChildFragmentManager().getFragments().toString());
    }

    @Test
    public void topoShowsItsNumberedRoutesAndNoLockForPublicLines() {
        ActivityTopo activity = open(new Intent().putExtra("cragId", crag("anna", "boulder42", 101)).putExtra("sectorServerId", 201));
        View topo = topo(activity, 0);
        assertEquals("Main Wall 1 / 1", ((TextView) topo.findViewById(R.id.headerText)).getText().toString());
        RecyclerView routes = topo.findViewById(ViewIds.routes_recycler);
        // Measuring and laying out the list in a 1080 x 2000 box makes it create and bind rows, so
        // getChildAt(0) returns the first route's row.
        routes.measure(0, 0);
        routes.layout(0, 0, 1080, 2000);
        // The sector's topo is expected to list three routes; the first row shows number "1" with
        // name and grade joined as "Fjord Line, 7a".
        assertEquals(3, routes.getAdapter().getItemCount());
        assertEquals("1", ((TextView) routes.getChildAt(0).findViewById(R.id.line_number_icon)).getText().toString());
        assertEquals("Fjord Line, 7a", ((TextView) routes.getChildAt(0).findViewById(R.id.nameText)).getText().toString());
        // Both icons are expected GONE here: every line of this sector is within the free limit
        // and nothing is pending sync.
        assertEquals(View.GONE, topo.findViewById(ViewIds.lockIcon).getVisibility());
        assertEquals(View.GONE, topo.findViewById(ViewIds.unsyncedIcon).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topoShowsItsPhotoWithItsLinesDrawnOverIt() {
        ActivityTopo activity = open(new Intent().putExtra("cragId", crag("anna", "boulder42", 101)).putExtra("sectorServerId", 201));
        // Point coordinates are fractions of the photo, not pixels.
        assertTrue(lineAt(lines(activity), new PointF(0.25f, 0.2f), R.color.topo_activeLine)); // the end of Fjord Line, highlighted
        assertNotNull(((ImageView) topo(activity, 0).findViewById(ViewIds.topo_photo)).getDrawable());
    }

    /** The topo's lines layer, once the photo has loaded and the lines are drawn. */
    public static Bitmap lines(ActivityTopo activity) {
        ImageView lines = topo(activity, 0).findViewById(ViewIds.topo_lines);
        // The ImageView gets its drawable only after the photo has loaded and the lines are drawn;
        // reading earlier would find no drawable to cast.
        TestServer.await(() -> lines.getDrawable() != null);
        return ((BitmapDrawable) lines.getDrawable()).getBitmap();
    }

    /** Whether a line of the colour is painted within 2 px of the point (fractions of the photo, as the app stores them). */
    public static boolean lineAt(Bitmap lines, PointF point, int colourRes) {
        // Resolves the colour resource to the ARGB int that pixels are compared against.
        int colour = RuntimeEnvironment.getApplication().getColor(colourRes);
        // Scans a 5 x 5 block centred on the point, with dx and dy each running from -2 to 2.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                // Fractions become pixels by multiplying by the bitmap size and truncating. For a
                // 1000 x 800 bitmap, (0.25, 0.2) gives (250, 160), and the probes run from (248,
                // 158) to (252, 162).
                int pixel = lines.getPixel((int) (point.x * lines.getWidth()) + dx, (int) (point.y * lines.getHeight()) + dy);
                // A pixel counts when it is more than half opaque (alpha above 0x80) and its
                // summed channel difference from the colour is under 8. This lets slightly blended
                // edge pixels match. For example, colour (200, 40, 40) against pixel (203, 38, 41)
                // differs by 3 + 2 + 1 = 6, so it matches.
                if (Color.alpha(pixel) > 0x80 && Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour)) + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8) return true;
            }
        }
        // No pixel in the 25-pixel block was close enough in colour.
        return false;
    }

    @Test
    public void lineOverTheCragsFreeLimitIsLockedForAFreeClimberAndTheLockLinksToThePremiumPage() throws Exception {
        // Vikafjell's free limit is three lines: its fourth, on the Boulder Field's topo, is locked
        ActivityTopo activity = open(new Intent().putExtra("cragId", crag("anna", "boulder42", 101)).putExtra("sectorServerId", 202));
        // Page 1 is the second topo, which holds the fourth line of the crag.
        View lock = topo(activity, 1).findViewById(ViewIds.lockIcon);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Tapping the lock opens a dialog whose neutral button leads to the premium page.
        lock.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the posted work, so the activity started by the button is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        // The link is expected to point at the test server's publish_premium path.
        assertEquals(TestServer.get().baseUrl() + "/publish_premium", link.getDataString());
        // Actually requests the linked page from the test server, checking that the link resolves
        // with HTTP 200 and not just that it has the right text.
        HttpURLConnection page = (HttpURLConnection) new URL(link.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
    }

    @Test
    public void aPremiumClimberSeesNoLock() {
        // Climber 1 is made premium with an end date far in the future.
        TestServer.get().makePremium(1, "2099-01-01T00:00:00+00:00");
        // The server is shared across tests, so the finally block restores the free state even if
        // the assertion fails.
        try {
            ActivityTopo activity = open(new Intent().putExtra("cragId", crag("anna", "boulder42", 101)).putExtra("sectorServerId", 202));
            // With premium active, the lock on the same page is expected GONE.
            assertEquals(View.GONE, topo(activity, 1).findViewById(ViewIds.lockIcon).getVisibility());
        } finally {
            TestServer.get().makeFree(1);
        }
    }
}
