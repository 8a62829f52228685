/*
 * Robolectric tests that drive the photo picker, the arrange screen and the slide maker against a
 * media store seeded with three solid-colour JPEGs in two folders. setUp clears the static
 * MediaUtils lists and ArrangeImageScreen.instance before each test, because the screens exchange
 * picks through those statics and a previous test would otherwise leak into the next. picker()
 * walks from Home through New to SelectImageScreen and shows the Camera bucket. tap and counter
 * act on grid cells through cell(), which first idles the main looper so the rows are bound.
 * next() checks which screen was started and returns its intent so the following screen can be
 * built from it.
 */
package sa.pribelio.photovideomaker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.TextView;

import com.rey.material.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.helper.ItemTouchCallback;
import sa.pribelio.photovideomaker.host.Host;
import sa.pribelio.photovideomaker.model.StringPair;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sa.pribelio.photovideomaker.Await.await;

@RunWith(RobolectricTestRunner.class)
public class PickAndArrangeTest {
    /**
     * Paths of the three seeded photos, and camera, which is the spinner index of the Camera
     * bucket that picker() sets.
     */
    File root;
    String red, green, blue;
    int camera;

    @Before
    public void setUp() throws Exception {
        Host.install();
        root = Environment.getExternalStorageDirectory();
        // Reset static picker state; a non-null pickedImages left by another test would show up as
        // extra picks here.
        MediaUtils.pickedImages = null;
        MediaUtils.selectedList = null;
        MediaUtils.imageList = new ArrayList<>();
        ArrangeImageScreen.instance = null;
        // The date_added values 3, 2, 1 give red the newest date, and the test expects red at
        // Camera grid position 0 and green at position 1.
        red = photo("Camera/r.jpg", Color.RED, 3);
        green = photo("Camera/g.jpg", Color.GREEN, 2);
        blue = photo("Trips/b.jpg", Color.BLUE, 1);
    }

    /**
     * Writes an 80x40 JPEG filled with one colour, creating its folder, then inserts a media row
     * holding the path and the given date_added; the parent folders Camera and Trips become the
     * two buckets that picker() expects.
     */
    String photo(String name, int color, long date) throws Exception {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("date_added", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    /**
     * Idles the main looper first so pending layout and binding run; without that the holder for
     * pos can be null and the lookup throws.
     */
    static View cell(RecyclerView r, int pos, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return r.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /**
     * Waits until a start is recorded, pops it, and asserts both the target class and that the
     * current screen is finishing.
     */
    static Intent next(Activity a, Class<?> c) throws InterruptedException {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return i;
    }

    /**
     * The grant comes first because the picker reads external images; the image adapter is filled
     * asynchronously, hence the await.
     */
    SelectImageScreen picker() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btnNew).performClick();
        SelectImageScreen s = Robolectric.buildActivity(SelectImageScreen.class, next(home, SelectImageScreen.class)).setup().get();
        await(() -> s.imageAdapter != null);
        Spinner sp = s.findViewById(R.id.spinner_label);
        assertEquals(2, sp.getAdapter().getCount());
        // Bucket order in the spinner is not fixed by this test, so the Camera index is found by
        // its label.
        camera = "Camera".equals(sp.getAdapter().getItem(0)) ? 0 : 1;
        sp.setSelection(camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, s.imageAdapter.getItemCount());
        return s;
    }

    void tap(SelectImageScreen s, int pos) {
        cell(s.imageRecycler, pos, R.id.flGridRowCell).performClick();
    }

    /**
     * Text of the per-photo pick counter; an unpicked photo shows an empty string.
     */
    static String counter(SelectImageScreen s, int pos) {
        return ((TextView) cell(s.imageRecycler, pos, R.id.cnumber)).getText().toString();
    }

    /**
     * Keeps only the value of each StringPair, so order checks compare plain paths.
     */
    static List<String> paths(List<StringPair> l) {
        List<String> p = new ArrayList<>();
        for (StringPair x : l) p.add(x.value);
        return p;
    }

    // Pick and arrange end to end: Home New, picks from two buckets, reorder by drag, Next writes ordered square slides, slide maker shows them.
    @Test
    public void pickArrangeAndMakeSlides() throws Exception {
        // The stale slide is created in tempM only after picker() has made that folder, and Next
        // on the arrange screen must delete it (checked later).
        File stale = new File(root, "Image Slideshow Maker/tempM/slide_00009.jpg");
        SelectImageScreen s = picker();
        assertTrue(new File(MediaUtils.outputFolder, "tempM").isDirectory());
        photo("Image Slideshow Maker/tempM/slide_00009.jpg", Color.WHITE, 9);
        tap(s, 0);
        tap(s, 1);
        // Position 0 is red, picked once, so its counter is "1".
        assertEquals("1", counter(s, 0));
        ((Spinner) s.findViewById(R.id.spinner_label)).setSelection(1 - camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, s.imageAdapter.getItemCount());
        tap(s, 0);
        assertEquals("Selected (3)", s.selectedCountView.getText().toString());
        assertEquals(3, s.selectedRecycler.getAdapter().getItemCount());
        // Picks keep tap order across buckets: red, green, then blue.
        assertEquals(Arrays.asList(red, green, blue), paths(MediaUtils.pickedImages));
        s.findViewById(R.id.btnNext).performClick();

        ArrangeImageScreen a = Robolectric.buildActivity(ArrangeImageScreen.class, next(s, ArrangeImageScreen.class)).setup().get();
        // Row numbers are 1-based, so position 2 shows "3".
        assertEquals("3", ((TextView) cell(a.imageRecycler, 2, R.id.number)).getText().toString());
        RecyclerView r = a.imageRecycler;
        // Dragging position 0 to 2 turns [red, green, blue] into [green, blue, red]; the rows are
        // then renumbered, so green at position 0 shows "1".
        assertTrue(new ItemTouchCallback(a.imageAdapter).onMove(r, r.findViewHolderForAdapterPosition(0), r.findViewHolderForAdapterPosition(2)));
        assertEquals(Arrays.asList(green, blue, red), paths(MediaUtils.pickedImages));
        assertEquals("1", ((TextView) cell(r, 0, R.id.number)).getText().toString());
        a.findViewById(R.id.btnNext).performClick();

        SlideMakerActivity m = Robolectric.buildActivity(SlideMakerActivity.class, next(a, SlideMakerActivity.class)).setup().get();
        AdapterViewFlipper flipper = m.findViewById(R.id.imageAdapterViewFlipper);
        await(() -> flipper.getAdapter() != null);
        assertEquals(3, flipper.getAdapter().getCount());
        assertFalse(stale.exists());
        // Each slide is a square one screen width wide, written as slide_00001.jpg to
        // slide_00003.jpg in the arranged order.
        int side = MediaUtils.getScreenWidth();
        int[] colors = {Color.GREEN, Color.BLUE, Color.RED};
        for (int i = 0; i < 3; i++) {
            String path = MediaUtils.outputFolder + "/tempM/slide_0000" + (i + 1) + ".jpg";
            assertEquals(path, MediaUtils.imageList.get(i).value);
            Bitmap b = BitmapFactory.decodeFile(path);
            assertEquals(side, b.getWidth());
            assertEquals(side, b.getHeight());
            // The centre must stay within a summed channel difference of 60 of the source colour
            // to allow for JPEG loss; the corner lies in the fill around the 2:1 photo and must be
            // near black.
            int c = b.getPixel(side / 2, side / 2), corner = b.getPixel(2, 2);
            assertTrue(Math.abs(Color.red(c) - Color.red(colors[i])) + Math.abs(Color.green(c) - Color.green(colors[i])) + Math.abs(Color.blue(c) - Color.blue(colors[i])) < 60);
            assertTrue(Color.red(corner) + Color.green(corner) + Color.blue(corner) < 40);
        }
        // Exactly three tempM rows remain, so the stale slide's row inserted earlier is not among
        // them.
        try (Cursor c = m.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name='tempM'", null, null)) {
            assertEquals(3, c.getCount());
        }
    }

    // Picker rules: per-photo counter, Next needs two, delete all, 50 limit toast, Back to Home.
    @Test
    public void pickerCountsLimitsAndClears() throws Exception {
        SelectImageScreen s = picker();
        tap(s, 0);
        // With only one pick, Next starts nothing.
        s.findViewById(R.id.btnNext).performClick();
        assertNull(shadowOf(s).peekNextStartedActivity());
        // The same photo can be picked twice, and its counter shows "2".
        tap(s, 0);
        assertEquals("2", counter(s, 0));
        assertEquals("", counter(s, 1));
        assertEquals(View.VISIBLE, s.selectedRecycler.getVisibility());
        assertEquals(View.GONE, s.maxLimitView.getVisibility());
        s.findViewById(R.id.btnDelete).performClick();
        assertTrue(MediaUtils.pickedImages.isEmpty());
        assertTrue(MediaUtils.selectedList.isEmpty());
        assertEquals("Selected (0)", s.selectedCountView.getText().toString());
        assertEquals(View.VISIBLE, s.maxLimitView.getVisibility());
        assertEquals(View.GONE, s.selectedRecycler.getVisibility());
        tap(s, 0);
        assertEquals("1", counter(s, 0));
        while (MediaUtils.pickedImages.size() < 50) MediaUtils.pickedImages.add(new StringPair("x", red));
        tap(s, 1);
        assertEquals(50, MediaUtils.pickedImages.size());
        assertEquals("No More Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("", counter(s, 1));
        // Back returns to Home and sets pickedImages to null.
        s.findViewById(R.id.btnBack).performClick();
        next(s, HomeScreen.class);
        assertNull(MediaUtils.pickedImages);
    }

    // Arrange: delete one keeps the order, deleting all shows the add-photo view whose button reopens the picker; Back to Home.
    @Test
    public void arrangeDeletesToEmptyAndAddsAgain() throws Exception {
        // The arrange screen is built without an intent and reads its rows from the static
        // pickedImages.
        MediaUtils.pickedImages = new ArrayList<>(Arrays.asList(new StringPair("1", red), new StringPair("2", green), new StringPair("3", blue)));
        ArrangeImageScreen a = Robolectric.buildActivity(ArrangeImageScreen.class).setup().get();
        View add = a.findViewById(R.id.addPhotoLayout);
        // Deleting green keeps the order [red, blue], and blue is renumbered "2".
        cell(a.imageRecycler, 1, R.id.imgedelete).performClick();
        assertEquals(Arrays.asList(red, blue), paths(MediaUtils.pickedImages));
        assertEquals("2", ((TextView) cell(a.imageRecycler, 1, R.id.number)).getText().toString());
        assertEquals(View.GONE, add.getVisibility());
        // Deleting the last row and then the first empties the list, which swaps the recycler for
        // the add-photo view.
        cell(a.imageRecycler, 1, R.id.imgedelete).performClick();
        cell(a.imageRecycler, 0, R.id.imgedelete).performClick();
        assertTrue(MediaUtils.pickedImages.isEmpty());
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, a.imageRecycler.getVisibility());
        a.findViewById(R.id.btnAddPhoto).performClick();
        next(a, SelectImageScreen.class);
        // A second arrange screen built over the now empty list checks that Back still leads Home.
        ArrangeImageScreen b = Robolectric.buildActivity(ArrangeImageScreen.class).setup().get();
        b.findViewById(R.id.btnBack).performClick();
        next(b, HomeScreen.class);
    }
}
