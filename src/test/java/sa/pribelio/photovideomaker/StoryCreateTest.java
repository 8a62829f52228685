/*
 * End-to-end tests of StoryCreateActivity running the real ffmpeg binary. setUp resets the static
 * MediaUtils fields and writes three blue 320 px slides into tempM, each registered in the media
 * store. makeVideo opens SlideMakerActivity, can add a generated tone and frame 1, saves as
 * "story", and runs the started StoryCreateActivity until it opens the preview. The result is then
 * probed with ffmpeg. await here advances the looper 100 ms and sleeps 50 ms per round, for up to
 * 300 rounds, so that the ffmpeg process can progress in real time.
 */
package sa.pribelio.photovideomaker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.host.Host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryCreateTest {
    String dir = Environment.getExternalStorageDirectory() + "/Image Slideshow Maker";

    @Before
    public void setUp() throws Exception {
        Host.install();
        MediaUtils.outputFolder = dir;
        MediaUtils.videoPath = null;
        MediaUtils.ffmpegCommand = null;
        MediaUtils.pickedImages = new ArrayList<>();
        MediaUtils.imageList = new ArrayList<>();
        new File(dir, "tempM").mkdirs();
        for (int i = 1; i <= 3; i++) {
            File f = new File(dir, "tempM/slide_0000" + i + ".jpg");
            Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath());
            v.put("date_added", i);
            getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    /**
     * Returns ffmpeg's exit code and discards its output.
     */
    static int run(String... cmd) throws Exception {
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start().waitFor();
    }

    /**
     * Fails with assertTrue if done is still false after 300 rounds, about 15 s of sleep plus 30 s
     * of looper time.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Name dialog OK → ffmpeg → tempM gone, MP4 registered, preview; with music+frame or plain. */
    void makeVideo(boolean extras) throws Exception {
        SlideMakerActivity maker = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        // The slide maker fills imageList asynchronously; all three slides must be there before
        // saving.
        await(() -> MediaUtils.imageList.size() == 3);
        if (extras) {
            String mp3 = dir + "/tone.mp3";
            // The tone is 10 s, longer than the 6 s video.
            assertEquals(0, run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=duration=10", mp3));
            maker.selectMusic(mp3, "tone");
            maker.findViewById(R.id.lbtnFrame).performClick();
            await(() -> ((RecyclerView) maker.findViewById(R.id.rcFrame)).getAdapter() != null);
            maker.showFrame(1);
        }
        maker.findViewById(R.id.btnSave).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((com.rey.material.widget.EditText) d.findViewById(R.id.edtInput)).setText("story");
        d.findViewById(R.id.btnOk).performClick();
        await(() -> shadowOf(maker).peekNextStartedActivity() != null);
        Intent next = shadowOf(maker).getNextStartedActivity();
        assertEquals(StoryCreateActivity.class.getName(), next.getComponent().getClassName());

        StoryCreateActivity story = Robolectric.buildActivity(StoryCreateActivity.class, next).setup().get();
        // Back during encoding only shows a toast and does not finish the screen.
        story.onBackPressed();
        assertEquals("Wait untill your video will be complete", ShadowToast.getTextOfLatestToast());
        assertFalse(story.isFinishing());
        await(() -> shadowOf(story).peekNextStartedActivity() != null);
        Intent preview = shadowOf(story).getNextStartedActivity();
        String mp4 = dir + "/story.mp4";
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(mp4, preview.getStringExtra("videopath"));
        assertEquals("Slide", preview.getStringExtra("fromactivity"));
        assertTrue(story.isFinishing());
        // Three slides at 2 s each give 6 s, within 0.6.
        assertEquals(6, Host.probeSeconds(mp4), 0.6);
        // Mapping 0:a succeeds only when the MP4 has an audio stream, so the plain video must make
        // ffmpeg exit with 1.
        assertEquals(extras ? 0 : 1, run("ffmpeg", "-i", mp4, "-map", "0:a", "-f", "null", "-"));
        assertEquals(0, run("ffmpeg", "-y", "-ss", "1", "-i", mp4, "-frames:v", "1", dir + "/f.png"));
        int corner = BitmapFactory.decodeStream(new java.io.FileInputStream(dir + "/f.png")).getPixel(2, 2);
        // The slides are pure blue, so a corner with red above 150 and blue below 100 can only
        // come from the frame overlay.
        assertEquals(extras, Color.red(corner) > 150 && Color.blue(corner) < 100);
        // After encoding, tempM is deleted, both static lists are empty, and the MP4 has exactly
        // one video row.
        assertFalse(new File(dir, "tempM").exists());
        assertTrue(MediaUtils.imageList.isEmpty() && MediaUtils.pickedImages.isEmpty());
        try (Cursor c = getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{mp4}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void nameDialogOkMakesPlainVideo() throws Exception {
        makeVideo(false);
    }

    @Test
    public void nameDialogOkMakesVideoWithMusicAndFrame() throws Exception {
        makeVideo(true);
    }

    /** No arguments: toast, no ffmpeg run, cleanup and preview still follow. */
    @Test
    public void emptyArgumentsShowToast() throws Exception {
        // An empty argument array gives a toast instead of an ffmpeg run; tempM is still removed,
        // no video file appears, and the preview is still started.
        MediaUtils.ffmpegCommand = new String[0];
        MediaUtils.videoPath = dir + "/none.mp4";
        StoryCreateActivity story = Robolectric.buildActivity(StoryCreateActivity.class,
                new Intent(getApplication(), StoryCreateActivity.class)).setup().get();
        await(() -> shadowOf(story).peekNextStartedActivity() != null);
        assertEquals("Not run emty command", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "tempM").exists());
        assertFalse(new File(MediaUtils.videoPath).exists());
    }
}
