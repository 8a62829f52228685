/*
 * Robolectric tests of SlideMakerActivity over three screen-width square slides (red, green, blue)
 * in tempM and two sine-tone MP3s that the ffmpeg binary makes, so ffmpeg must be on the PATH.
 * setUp resets the static MediaUtils fields and the activity instance, and destroys an inited
 * ImageLoader singleton so that each activity starts it afresh. It then builds the activity and
 * waits until the flipper has an adapter. Playback timing advances only when the main looper clock
 * moves, so idleFor gives exact slide changes. save() goes through the name dialog and returns the
 * ffmpeg arguments joined by "|", with the output folder written as D so that whole commands can
 * be compared.
 */
package sa.pribelio.photovideomaker;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.MediaPlayer;
import android.os.*;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Slider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.ArrayList;

import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.adapter.MusicAdapter;
import sa.pribelio.photovideomaker.host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sa.pribelio.photovideomaker.Await.await;

/** The slide maker over three slides (red, green, blue) and two mp3 tracks the test makes. */
@RunWith(RobolectricTestRunner.class)
public class SlideMakerTest {
    SlideMakerActivity a;
    String dir;

    @Before
    public void setUp() throws Exception {
        Host.install();
        // The ImageLoader singleton outlives a test in the same JVM; destroying it lets the new
        // activity init it again.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        SlideMakerActivity.instance = null;
        MediaUtils.imageList = new ArrayList<>();
        MediaUtils.ffmpegCommand = null;
        MediaUtils.currentSlide = 0;
        // dir keeps the output folder so that save() can replace it with D.
        MediaUtils.outputFolder = dir = Environment.getExternalStorageDirectory() + "/Image Slideshow Maker";
        new File(dir, "tempM").mkdirs();
        // Slides are exactly screen width, which is the width shown() uses to tell a loaded slide
        // from anything else.
        int side = MediaUtils.getScreenWidth(), i = 0;
        for (int c : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            b.eraseColor(c);
            // ++i numbers the files slide_00001 to slide_00003, the names the %05d input pattern
            // in the ffmpeg command reads.
            File f = new File(dir, "tempM/slide_0000" + ++i + ".jpg");
            try (OutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            MediaUtils.addToMediaStore(RuntimeEnvironment.getApplication(), f, "image/jpeg");
        }
        // Alpha is 10 s with date_added 1 and Beta is 3 s with date_added 2; the music list shows
        // Beta first.
        track("Alpha.mp3", 10, 1);
        track("Beta.mp3", 3, 2);
        a = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        await(() -> flipper().getAdapter() != null);
    }

    /**
     * Makes a 440 Hz tone of the given length with ffmpeg, asserts exit code 0, then inserts an
     * audio row with its name, date_added and duration in ms (seconds * 1000).
     */
    void track(String name, int seconds, long added) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, f.getPath()).inheritIO().start().waitFor());
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", name);
        v.put("duration", seconds * 1000);
        v.put("date_added", added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Moves the main looper clock forward by ms and runs every task that falls due in that time.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    AdapterViewFlipper flipper() {
        return a.findViewById(R.id.imageAdapterViewFlipper);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    /** The shown slide's colour once UIL has put the loaded slide (screen-width square) in place. */
    int shown() {
        // Returns 0 while the view has no bitmap or one that is not screen width; otherwise pixel
        // (9, 9) with red above 200 gives RED, green above 200 gives GREEN, and anything else
        // gives 0.
        Drawable d = ((ImageView) flipper().getCurrentView().findViewById(R.id.imgSlide)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        if (b == null || b.getWidth() != MediaUtils.getScreenWidth()) return 0;
        int c = b.getPixel(9, 9);
        return Color.red(c) > 200 ? Color.RED : Color.green(c) > 200 ? Color.GREEN : 0;
    }

    void fling(float from, float to) {
        // Sends three events 10 ms apart: action 0 (down), 2 (move) and 1 (up), at y 100, with x
        // going from, midpoint, to; fling(300, 100) passes 300, 200, 100, a leftward swipe to the
        // next slide.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++)
            flipper().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? 0 : i == 1 ? 2 : 1, from + (to - from) * i / 2, 100, 0));
    }

    /** The offset slider as a drag gives it: the looper runs between its moves. */
    void drag(int ms) {
        // The value moves from 0 to ms, the looper idles 10 ms, and then a second change reports
        // ms again.
        Slider s = a.findViewById(R.id.sldMpPlayer);
        a.onPositionChanged(s, true, 0, 0, 0, ms);
        idleFor(10);
        a.onPositionChanged(s, true, 0, 0, ms, ms);
    }

    /**
     * After OK it waits for StoryCreateActivity to start and the slide maker to finish; the output
     * then reads D/<name>.mp4.
     */
    String save(String name) throws Exception {
        click(R.id.btnSave);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtInput)).setText(name);
        d.findViewById(R.id.btnOk).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(StoryCreateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        return String.join("|", MediaUtils.ffmpegCommand).replace(dir, "D");
    }

    @Test
    public void previewPlaysStopsAndSwipes() throws Exception {
        assertEquals(3, flipper().getAdapter().getCount());
        // Three slides at the default 2 s each give 6 s.
        assertEquals("Movie Length : 6 Sec.", text(R.id.txtMovieLength));
        await(() -> shown() == Color.RED);
        click(R.id.btnPlay);
        assertEquals(View.VISIBLE, vis(R.id.mainplayerlayout));
        assertEquals("00:00:06", text(R.id.tvRightSeek));
        // After 2100 ms the second slide is shown, 2 s have elapsed, and the seek bar is at 2000
        // or more.
        idleFor(2100);
        assertEquals(1, flipper().getDisplayedChild());
        assertEquals("00:00:02", text(R.id.tvLeftSeek));
        SeekBar bar = a.findViewById(R.id.seekBarplayer);
        assertTrue(bar.getProgress() >= 2000);
        // Stop returns to the first slide and resets the seek bar to 0.
        click(R.id.btnstop);
        assertEquals(0, flipper().getDisplayedChild());
        assertEquals(0, bar.getProgress());
        // A leftward fling moves to "Slide 2", and a rightward one goes back to child 0.
        fling(300, 100);
        assertEquals("Slide 2", text(R.id.slidnumber));
        await(() -> shown() == Color.GREEN);
        fling(100, 300);
        assertEquals(0, flipper().getDisplayedChild());
        click(R.id.btnPlay);
        // 6100 ms is longer than the 6 s movie, so the player closes and Play shows again.
        idleFor(6100);
        assertEquals(View.GONE, vis(R.id.mainplayerlayout));
        assertEquals(View.VISIBLE, vis(R.id.btnPlay));
    }

    @Test
    public void timerSetsSlideSecondsLengthAndInterval() {
        click(R.id.lbtnTimer);
        assertEquals(View.VISIBLE, vis(R.id.timerLayout));
        // Slider value 4 sets 4 s per slide, so the movie is 3 * 4 = 12 s.
        a.onPositionChanged(a.findViewById(R.id.sldTimer), true, 0, 0, 2, 4);
        assertEquals("Slide Change Duration : 4 Sec.", text(R.id.txtSlideDuration));
        assertEquals("Movie Length : 12 Sec.", text(R.id.txtMovieLength));
        click(R.id.btnPlay);
        assertEquals("00:00:12", text(R.id.tvRightSeek));
        // The first change has not come at 3900 ms but has by 4100 ms, which brackets the 4 s
        // interval.
        idleFor(3900);
        assertEquals(0, flipper().getDisplayedChild());
        idleFor(200);
        assertEquals(1, flipper().getDisplayedChild());
    }

    @Test
    public void musicSearchPlayChooseOffsetReplayRemove() throws Exception {
        click(R.id.lbtnMusic);
        click(R.id.btnAddMusic);
        Dialog md = ShadowDialog.getLatestDialog();
        RecyclerView list = md.findViewById(R.id.rcMusicList);
        // Beta, the newer track, is row 0, and its 3 s show as 00:00:03.
        await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Beta.mp3", text(list.getChildAt(0), R.id.txtMname));
        assertEquals("00:00:03", text(list.getChildAt(0), R.id.txtMdurattion));
        // 3725000 ms is 3725 s = 1 h + 2 min + 5 s, formatted 01:02:05.
        assertEquals("01:02:05", MusicAdapter.formatDuration(3725000, true));
        ((EditText) md.findViewById(R.id.edtMname)).setText("a");
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Alpha.mp3", text(row, R.id.txtMname));
        row.findViewById(R.id.btnMPlay).performClick();
        Dialog pd = ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        // The activity's MediaPlayer is read by reflection; the ASSERT behaviour makes any call in
        // a wrong player state fail the test.
        MediaPlayer mp = ReflectionHelpers.getField(a, "mediaPlayer");
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        assertTrue(mp.isPlaying());
        // The preview slider's maximum is the 10 s track in ms, within 100.
        assertEquals(10000, ((Slider) pd.findViewById(R.id.sldFMpPlayer)).getMaxValue(), 100);
        pd.findViewById(R.id.btnClosePDialog).performClick();
        assertFalse(pd.isShowing() || mp.isPlaying());
        // Choosing the track closes the dialog, clears the search box and shows the player panel
        // with the track name.
        row.findViewById(R.id.btnAMusic).performClick();
        assertFalse(md.isShowing());
        assertEquals(0, ((EditText) md.findViewById(R.id.edtMname)).length());
        assertEquals(View.VISIBLE, vis(R.id.llMusicPlayerLayout));
        assertEquals("Alpha.mp3", text(R.id.txtMName));
        assertEquals(10000, ((Slider) a.findViewById(R.id.sldMpPlayer)).getMaxValue(), 100);
        // A 5000 ms drag sets the start to 00:00:05, and playback then begins at 5000 ms, again
        // after a stop.
        drag(5000);
        assertEquals("Start : 00:00:05", text(R.id.txtStartDuration));
        click(R.id.btnEdit);
        click(R.id.btnPlay);
        assertTrue(mp.isPlaying());
        assertEquals(5000, mp.getCurrentPosition());
        click(R.id.btnstop);
        assertFalse(mp.isPlaying());
        click(R.id.btnPlay);
        assertTrue(mp.isPlaying());
        assertEquals(5000, mp.getCurrentPosition());
        click(R.id.btnstop);
        click(R.id.btnEdit);
        click(R.id.btnPlay);
        assertTrue(mp.isPlaying());
        click(R.id.btnstop);
        // Removing the music brings back the add-music view.
        click(R.id.llremoveMusic);
        assertEquals(View.VISIBLE, vis(R.id.llAddmusic));
        assertEquals(View.GONE, vis(R.id.llMusicPlayerLayout));
    }

    @Test
    public void frameOnAndOff() throws Exception {
        click(R.id.lbtnFrame);
        RecyclerView list = a.findViewById(R.id.rcFrame);
        // The five frame items and at least three bound rows must exist before child 2 is used.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5 && list.getChildCount() > 2);
        ImageView thumb = list.getChildAt(2).findViewById(R.id.mcThummb);
        // Waits until child 2's thumbnail has loaded a bitmap wider than 48 px.
        await(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() > 48);
        list.getChildAt(2).findViewById(R.id.flGridRowCell).performClick();
        // Picking item 2 writes tempM/frame.png, a screen-width square whose corner pixel matches
        // the asset frame/f3.png.
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(dir + "/tempM/frame.png"));
        Bitmap src = BitmapFactory.decodeStream(a.getAssets().open("frame/f3.png"));
        assertEquals(MediaUtils.getScreenWidth(), png.getWidth());
        assertEquals(png.getWidth(), png.getHeight());
        assertEquals(src.getPixel(0, 0), png.getPixel(0, 0));
        ImageView frame = a.findViewById(R.id.idframe);
        assertEquals(png.getWidth(), ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        // Item 0 clears the overlay, which then holds a null bitmap.
        list.getChildAt(0).findViewById(R.id.flGridRowCell).performClick();
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void saveBuildsTheFourArgumentForms() throws Exception {
        // Argument fragments: in reads the slides at 1/2 fps, fr overlays frame.png at 0:0, mu
        // adds the track with its -ss offset, and out writes 2 fps yuv420p.
        String alpha = Environment.getExternalStorageDirectory() + "/Alpha.mp3", in = "-y|-r|1/2|-i|D/tempM/slide_%05d.jpg|",
                fr = "-i|D/tempM/frame.png|-filter_complex|overlay=0:0|", mu = "-ss|0|-i|" + alpha + "|-map|0:0|-map|1:0|",
                out = "-r|2|-pix_fmt|yuv420p|", xp = "-strict|experimental|", pr = "-preset|ultrafast|D/";
        assertEquals(in + "-vcodec|libx264|" + out + pr + "Plain.mp4", save("Plain"));
        click(R.id.lbtnFrame);
        await(() -> ((RecyclerView) a.findViewById(R.id.rcFrame)).getAdapter() != null);
        a.showFrame(2);
        assertEquals(in + fr + "-vcodec|libx264|" + out + pr + "F.mp4", save("F"));
        a.selectMusic(alpha, "Alpha.mp3");
        // With frame and music the audio is mapped from input 2 and encoded as AAC, and -shortest
        // ends the video with the shorter stream.
        assertEquals(in + fr + mu + "-map|2:0|-vcodec|libx264|-acodec|aac|" + out + xp + "-shortest|" + pr + "FM.mp4", save("FM"));
        a.showFrame(0);
        // With the frame off and a 5500 ms offset, -ss reads 5 and there is no -shortest.
        drag(5500);
        assertEquals(in + mu.replace("|0|", "|5|") + "-vcodec|libx264|-acodec|aac|" + out + xp + pr + "M.mp4", save("M"));
    }

    @Test
    public void emptyNameTurnsHintRed() {
        click(R.id.btnSave);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.edtInput);
        // OK with an empty name keeps the dialog open and starts nothing, and the hint turns into
        // a red prompt.
        d.findViewById(R.id.btnOk).performClick();
        idleFor(0);
        assertEquals("Plase enter the project name", name.getHint().toString());
        assertEquals(Color.RED, name.getHintTextColors().getDefaultColor());
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        name.setText("Holiday");
        // "Holiday" has 7 characters out of 30, shown as "07/30".
        assertEquals("07/30", text(d.getWindow().getDecorView(), R.id.txtCharCount));
        d.findViewById(R.id.btnCancle).performClick();
        click(R.id.btnSave);
        // After Cancel, Save builds a new dialog with an empty name field.
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertEquals(0, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtInput)).length());
    }

    @Test
    public void editOpensEditorAndResultReshowsSlide() {
        fling(300, 100);
        click(R.id.btnEdit);
        // Edit opens ImageEditingActivity for a result and records the shown slide, index 1, in
        // MediaUtils.currentSlide.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageEditingActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1, MediaUtils.currentSlide);
        Object old = flipper().getAdapter();
        flipper().setDisplayedChild(0);
        // An OK result replaces the flipper adapter and shows slide 1 again, even though the
        // flipper was moved to 0.
        shadowOf(a).receiveResult(r.intent, android.app.Activity.RESULT_OK, null);
        assertNotSame(old, flipper().getAdapter());
        assertEquals(1, flipper().getDisplayedChild());
    }

    @Test
    public void backClosesInnermostPanelThenGoesHome() {
        // Each pair is a toolbar button and its panel; opening a panel hides the button bar, and
        // Back closes it again.
        for (int[] p : new int[][]{{R.id.lbtnTimer, R.id.timerLayout}, {R.id.lbtnFrame, R.id.frameLayout}, {R.id.lbtnMusic, R.id.musicLayout}}) {
            click(p[0]);
            assertEquals(View.VISIBLE, vis(p[1]));
            assertEquals(View.GONE, vis(R.id.buttonlayout));
            a.onBackPressed();
            assertEquals(View.GONE, vis(p[1]));
            assertEquals(View.VISIBLE, vis(R.id.buttonlayout));
        }
        click(R.id.lbtnMusic);
        click(R.id.btnAddMusic);
        // With the music dialog open, Back closes only the dialog and leaves the music panel up; a
        // further Back starts no activity.
        a.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, vis(R.id.musicLayout));
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Only the Back button leads to Home and finishes the slide maker.
        click(R.id.btnBack);
        assertEquals(HomeScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
