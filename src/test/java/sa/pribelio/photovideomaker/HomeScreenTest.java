/*
 * Drives the start screen under Robolectric through its storage-permission paths and its outbound
 * intents. Each test builds a fresh HomeScreen with home() and taps buttons with click(). click()
 * drains the main looper so that posted snackbars and dialogs exist before the asserts, and the
 * shadow activity then shows which intents were started and which permissions were requested.
 * Permission state comes from the shadow application or from calling onRequestPermissionsResult
 * directly, and the shadow package manager decides whether a rationale applies. The tempM folder
 * under external storage is the visible side effect of the granted path.
 */
package sa.pribelio.photovideomaker;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The one runtime permission the screen checks; whether it is granted decides which path a tap
     * takes.
     */
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * The tempM folder whose creation shows that the screen went through its granted path.
     */
    File temp;

    @Before
    public void setUp() {
        Host.install();
        // Resetting the static output folder to null keeps a value set by another test class out
        // of these tests.
        MediaUtils.outputFolder = null;
        // tempM sits inside the "Image Slideshow Maker" folder, so deleting temp and then its
        // parent returns the disk to its state before the screen first ran.
        temp = new File(Environment.getExternalStorageDirectory(), "Image Slideshow Maker/tempM");
    }

    HomeScreen home() {
        // setup() runs create, start and resume, so the returned screen is laid out and its click
        // listeners are attached.
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    void click(HomeScreen h, int id) {
        h.findViewById(id).performClick();
        // Idling after the click runs whatever the handler posted to the main thread, such as
        // showing a snackbar or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String snackbar(HomeScreen h) {
        // The snackbar's message is the TextView with the design library's snackbar_text id, found
        // through the activity's view tree.
        return ((TextView) h.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    // Storage permission granted: New opens the picker, My Creation the video list, each after making tempM; Home finishes.
    @Test
    public void grantedOpensScreensAfterMakingFolders() {
        // Granting before the screen is built makes each tap take the direct path, with no
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        Class<?>[] targets = {SelectImageScreen.class, MyVideoListActivity.class};
        int[] buttons = {R.id.btnNew, R.id.btnMycreation};
        // Pass 0 taps New and expects the picker; pass 1 taps My Creation and expects the video
        // list.
        for (int i = 0; i < 2; i++) {
            // tempM is deleted first because File.delete does not remove a folder that still has
            // entries.
            temp.delete();
            temp.getParentFile().delete();
            HomeScreen h = home();
            // On a normal start the ad banner shows and the logo is hidden.
            assertEquals(View.VISIBLE, h.findViewById(R.id.adView).getVisibility());
            assertEquals(View.GONE, h.findViewById(R.id.logo).getVisibility());
            click(h, buttons[i]);
            assertEquals(targets[i].getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
            assertTrue(temp.isDirectory());
            assertTrue(h.isFinishing());
            // No recorded request proves that the granted path never asked the system again.
            assertNull(shadowOf(h).getLastRequestedPermission());
        }
    }

    // Storage permission denied: system request; grant makes folders; denial with rationale shows the confirm dialog that asks again.
    @Test
    public void deniedRequestsAndHandlesResult() {
        temp.delete();
        temp.getParentFile().delete();
        HomeScreen h = home();
        click(h, R.id.btnNew);
        // Without a grant the tap asks the system, which the shadow records as request code 1 for
        // the read permission alone.
        ShadowActivity.PermissionsRequest req = shadowOf(h).getLastRequestedPermission();
        assertEquals(1, req.requestCode);
        assertArrayEquals(new String[]{READ}, req.requestedPermissions);
        // The request also appears as a started ACTION_REQUEST_PERMISSIONS intent, while the
        // screen stays open and makes no folder until a result arrives.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(h).getNextStartedActivity().getAction());
        assertFalse(h.isFinishing());
        assertFalse(temp.exists());

        // The result callback is called directly with a grant for code 1; the snackbar and the new
        // tempM folder show that the granted path ran.
        h.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission Granted, Now you can Read External Storage.", snackbar(h));
        assertTrue(temp.isDirectory());

        // A fresh screen, with the package manager reporting that a rationale should be shown,
        // takes the denied branch that offers to ask again.
        h = home();
        shadowOf(h.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        h.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission Denied, You cannot Read External Storage", snackbar(h));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The confirm dialog is up before any new request is made, and its positive button asks
        // again with code 1.
        assertNull(shadowOf(h).getLastRequestedPermission());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(h).getLastRequestedPermission().requestCode);
        // The isPermissionCheck flag stays false on this branch, so later taps still ask the
        // system.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(h).getBoolean("isPermissionCheck", false));
    }

    // Storage permission denied without rationale: settings dialog, later taps go straight to it; its button opens app settings for 168.
    @Test
    public void deniedForGoodUsesSettingsDialog() {
        HomeScreen h = home();
        // With no rationale to show, the platform will not ask again, so the screen turns to its
        // settings dialog instead.
        shadowOf(h.getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        h.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.btnOkClose));
        // The screen records this case in the isPermissionCheck preference, which the next screen
        // reads.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(h).getBoolean("isPermissionCheck", false));

        // A new screen that reads the flag shows the settings dialog on a tap, instead of
        // requesting the permission or opening anything.
        h = home();
        click(h, R.id.btnMycreation);
        assertNull(shadowOf(h).getLastRequestedPermission());
        assertNull(shadowOf(h).peekNextStartedActivity());
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog's button opens this app's details page in system settings, for a result with
        // request code 168.
        d.findViewById(R.id.btnOkClose).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(168, sent.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sent.intent.getAction());
        assertEquals(Uri.parse("package:" + h.getPackageName()), sent.intent.getData());

        // A result while the permission is still missing shows a toast and leaves the dialog up.
        shadowOf(h).receiveResult(sent.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permissions not granted.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Once the permission is granted, the same result closes the dialog; no idle is needed
        // here, so the check runs inside the result callback itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        shadowOf(h).receiveResult(sent.intent, 0, null);
        assertFalse(d.isShowing());
    }

    /**
     * Registers a handler for a VIEW intent on the given URI, so that with checkActivities on, the
     * shadow package manager resolves it and startActivity succeeds.
     */
    void resolve(HomeScreen h, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Main";
        shadowOf(h.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    String opened(HomeScreen h, int id) {
        click(h, id);
        // The data of the started intent shows which address the button chose.
        return shadowOf(h).getNextStartedActivity().getDataString();
    }

    // Share sends the store link in a chooser; Rate and More open market: or, when nothing takes it, the web page.
    @Test
    public void shareRateMoreFireIntents() {
        HomeScreen h = home();
        String pkg = h.getPackageName();
        click(h, R.id.btnShare);
        Intent chooser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text ends with the store's web address for this package, with the English
        // language parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + pkg + "&hl=en"));

        // With checkActivities on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException, which is what drives the buttons' fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String webRate = "https://play.google.com/store/apps/details?id=" + pkg + "&hl=en";
        String webMore = "https://play.google.com/store/apps/developer?id=example_publisher&hl=en";
        // At first only the web addresses resolve, so Rate and More fall back to them.
        resolve(h, webRate);
        resolve(h, webMore);
        assertEquals(webRate, opened(h, R.id.btnRateus));
        assertEquals(webMore, opened(h, R.id.btnMore));
        // Once the market URIs resolve too, both buttons use them instead of the web addresses.
        resolve(h, "market://details?id=" + pkg);
        resolve(h, "market://developer?id=example_publisher");
        assertEquals("market://details?id=" + pkg, opened(h, R.id.btnRateus));
        assertEquals("market://developer?id=example_publisher", opened(h, R.id.btnMore));
    }
}
