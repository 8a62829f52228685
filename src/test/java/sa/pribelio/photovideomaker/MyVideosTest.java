/*
 * Tests the video list and the video preview under Robolectric with real video files. video()
 * makes each file by running an ffmpeg process and registers it in the media store with a chosen
 * date_added, which sets the list's order. preview() starts VideoPreviewActivity with the path and
 * origin extras that the list sends. The shared RateThisApp preferences decide whether a preview
 * shows the rate dialog, and setUp clears that class's static dialog reference so each test starts
 * without one.
 */
package sa.pribelio.photovideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import sa.pribelio.photovideomaker.host.Host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    /**
     * The list shows only videos directly in this folder; the Other subfolder is excluded.
     */
    String dir = Environment.getExternalStorageDirectory() + "/Image Slideshow Maker";
    Uri table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The rate dialog's counters live in the "RateThisApp" preferences, opened in private mode 0.
     */
    SharedPreferences prefs = getApplication().getSharedPreferences("RateThisApp", 0);

    @Before
    public void setUp() throws Exception {
        Host.install();
        // dialogRef is a private static field, so reflection is used to set it back to null
        // between tests.
        Field f = RateThisApp.class.getDeclaredField("dialogRef");
        f.setAccessible(true);
        f.set(null, null);
        new File(dir).mkdirs();
    }

    String video(String name, long date) throws Exception {
        String p = dir + "/" + name;
        // ffmpeg must be on the PATH; it writes a 2-second, 64x64 red clip in yuv420p and must
        // exit with 0, and its output is discarded.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=2",
                "-pix_fmt", "yuv420p", p).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        ContentValues v = new ContentValues();
        v.put("_data", p);
        // date_added sets the order: higher values are listed first.
        v.put("date_added", date);
        getApplication().getContentResolver().insert(table, v);
        return p;
    }

    VideoPreviewActivity preview(String path, String from) {
        // videopath names the file to play, and fromactivity tells the preview where it was opened
        // from, which decides whether the rate dialog appears.
        return Robolectric.buildActivity(VideoPreviewActivity.class, new Intent(getApplication(),
                VideoPreviewActivity.class).putExtra("videopath", path).putExtra("fromactivity", from)).setup().get();
    }

    static void opened(Activity a, Class<?> next) {
        assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Each navigation also finishes the current activity.
        assertTrue(a.isFinishing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Bucket "Image Slideshow Maker" only, newest first; a row tap opens the preview. */
    @Test
    public void myCreationListsNewestFirstAndOpensPreview() throws Exception {
        video("old.mp4", 1);
        String newest = video("new.mp4", 2);
        new File(dir + "/Other").mkdirs();
        // The Other clip has the newest date but sits in a subfolder, so it must not be listed.
        video("Other/x.mp4", 3);
        MyVideoListActivity list = Robolectric.buildActivity(MyVideoListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.list);
        // Measuring and laying out the RecyclerView by hand at 320x2000 makes it bind both rows
        // inside the test.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 2000);
        assertEquals(2, rv.getChildCount());
        // Row 0 is new.mp4; tapping its cell passes its path and the origin "videolist" to the
        // preview.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.flGridRowCell1).performClick();
        Intent next = shadowOf(list).peekNextStartedActivity();
        assertEquals(newest, next.getStringExtra("videopath"));
        assertEquals("videolist", next.getStringExtra("fromactivity"));
        opened(list, VideoPreviewActivity.class);
    }

    /** No videos → empty layout; Create opens the picker, Back goes Home. */
    @Test
    public void emptyListOffersCreateAndBackGoesHome() {
        // With no rows, the list is hidden and the create layout is shown.
        MyVideoListActivity list = Robolectric.buildActivity(MyVideoListActivity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.list).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.addStoryLayout).getVisibility());
        list.findViewById(R.id.btnCreateStory).performClick();
        opened(list, SelectImageScreen.class);
        // Back still works after Create on the same activity.
        list.findViewById(R.id.btnBack).performClick();
        opened(list, HomeScreen.class);
    }

    /** Preview: video and times, play/pause, seek, share, Back → Home; no rate dialog from the list. */
    @Test
    public void previewPlaysSeeksSharesAndGoesHome() throws Exception {
        String p = video("a.mp4", 1);
        VideoPreviewActivity pv = preview(p, "videolist");
        // When opened from the list, the preview shows no rate dialog.
        assertNull(ShadowDialog.getLatestDialog());
        VideoView vv = pv.findViewById(R.id.videoview);
        ShadowVideoView sv = shadowOf(vv);
        assertEquals(p, sv.getVideoPath());
        // A prepared player handed to the listener by hand sets the bar's maximum to the 2000 ms
        // duration and the right label to 00:00:02.
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(p);
        mp.prepare();
        sv.getOnPreparedListener().onPrepared(mp);
        SeekBar bar = pv.findViewById(R.id.seekBar);
        assertEquals(2000, bar.getMax());
        assertEquals("00:00:02", text(pv, R.id.tvRightSeek));
        View play = pv.findViewById(R.id.btnPlayContent);
        // Play starts the video and hides the play overlay.
        play.performClick();
        assertTrue(vv.isPlaying());
        assertEquals(View.GONE, pv.findViewById(R.id.btnPlay).getVisibility());
        // After a seek, 200 ms of main-looper time lets the progress updater copy 1500 ms to the
        // bar; the left label truncates 1.5 s to 00:00:01.
        vv.seekTo(1500);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1500, bar.getProgress());
        assertEquals("00:00:01", text(pv, R.id.tvLeftSeek));
        // While paused, a seek to 500 leaves the bar at 1500, which shows that the updater does
        // not run while paused.
        play.performClick();
        assertFalse(vv.isPlaying());
        assertEquals(View.VISIBLE, pv.findViewById(R.id.btnPlay).getVisibility());
        vv.seekTo(500);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1500, bar.getProgress());
        // A user drag to 3725000 ms seeks the video there; 3725 s is 1 h 2 min 5 s, shown as
        // 01:02:05.
        pv.onProgressChanged(bar, 3725000, true);
        assertEquals(3725000, vv.getCurrentPosition());
        assertEquals("01:02:05", text(pv, R.id.tvLeftSeek));
        pv.findViewById(R.id.btnShare).performClick();
        Intent send = shadowOf(pv).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = pv.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(new File(p).toPath()), in.readAllBytes());
        }
        pv.findViewById(R.id.btnBack).performClick();
        opened(pv, HomeScreen.class);
    }

    /** Delete asks first; Cancel keeps the video, OK removes file and row and goes Home. */
    @Test
    public void deleteConfirmRemovesVideoAndGoesHome() throws Exception {
        String p = video("a.mp4", 1);
        VideoPreviewActivity pv = preview(p, "videolist");
        pv.findViewById(R.id.btnDelete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel only dismisses the dialog; the file stays.
        d.findViewById(R.id.btnCancle).performClick();
        assertFalse(d.isShowing());
        assertTrue(new File(p).exists());
        pv.findViewById(R.id.btnDelete).performClick();
        // OK removes the file and its media store row, then goes Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(new File(p).exists());
        try (Cursor c = getApplication().getContentResolver().query(table, null, "_data=?", new String[]{p}, null)) {
            assertEquals(0, c.getCount());
        }
        opened(pv, HomeScreen.class);
    }

    /** The preview of a new video shows the rate dialog; press one of its buttons. */
    VideoPreviewActivity rate(int button) throws Exception {
        // An install date of 1 ms and 4 recorded launches are set so that the preview of a new
        // video, with origin "Slide", shows the rate dialog.
        prefs.edit().putLong("rta_install_date", 1).putInt("rta_launch_times", 4).commit();
        VideoPreviewActivity pv = preview(video("a.mp4", 1), "Slide");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        // Each of the three buttons closes the dialog.
        assertFalse(d.isShowing());
        return pv;
    }

    @Test
    public void rateYesOpensMarketAndOptsOut() throws Exception {
        // Yes opens this package's market page and opts out of future prompts.
        Intent market = shadowOf(rate(DialogInterface.BUTTON_POSITIVE)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=sa.pribelio.photovideomaker", market.getDataString());
        assertTrue(prefs.getBoolean("rta_opt_out", false));
    }

    @Test
    public void rateNoOptsOut() throws Exception {
        // No opens nothing but still opts out.
        assertNull(shadowOf(rate(DialogInterface.BUTTON_NEGATIVE)).getNextStartedActivity());
        assertTrue(prefs.getBoolean("rta_opt_out", false));
    }

    @Test
    public void rateLaterResetsCountersAndAsksLater() throws Exception {
        rate(DialogInterface.BUTTON_NEUTRAL);
        // Later removes the install date and the launch count, records an ask-later date and does
        // not opt out.
        assertFalse(prefs.contains("rta_install_date") || prefs.contains("rta_launch_times"));
        assertTrue(prefs.getLong("rta_ask_later_date", 0) > 0);
        assertFalse(prefs.getBoolean("rta_opt_out", false));
    }
}
