/*
 * Exercises the slide editor under Robolectric on one prepared slide, checking its output by
 * pixels rather than by internal state. setUp writes two small JPEGs, registers them in the media
 * store, and points MediaUtils at the original photo (red left, blue right) and at the green
 * slide, then starts ImageEditingActivity on slide 0. Helpers send raw MotionEvents, render views
 * into bitmaps and search view trees, while await polls background loading and saving until the
 * expected state holds. The static fields set in setUp are shared with the activity, so they are
 * rebuilt for each test.
 */
package sa.pribelio.photovideomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.rey.material.widget.EditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.customview.DrawView;
import sa.pribelio.photovideomaker.customview.GridLineView;
import sa.pribelio.photovideomaker.customview.StickerView;
import sa.pribelio.photovideomaker.host.Host;
import sa.pribelio.photovideomaker.model.StringPair;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sa.pribelio.photovideomaker.Await.await;

/** The slide editor as the slide maker starts it, on one slide. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditingTest {
    /**
     * ARGB colours: GREY is 100,100,100 and PINK is 150,100,100, so a filter that greys PINK shows
     * up as equal red and green.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREY = 0xFF646464, PINK = 0xFF966464;
    String slide, slideId;
    ImageEditingActivity a;

    @Before
    public void setUp() throws Exception {
        Host.install();
        // Destroying an ImageLoader that is already set up makes the activity initialise it afresh
        // in each test instead of carrying over state from the previous test.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Clearing the static instance keeps the previous test's activity from being seen.
        ImageEditingActivity.instance = null;
        MediaUtils.outputFolder = Environment.getExternalStorageDirectory() + "/Image Slideshow Maker";
        slide = MediaUtils.outputFolder + "/tempM/slide_00001.jpg";
        String orig = Environment.getExternalStorageDirectory() + "/DCIM/photo.jpg";
        MediaUtils.pickedImages = new ArrayList<>();
        // The editor shows the picked original (red left, blue right), while the green slide in
        // tempM is the file that a save overwrites.
        MediaUtils.pickedImages.add(new StringPair(jpeg(orig, RED, BLUE), orig));
        MediaUtils.imageList = new ArrayList<>();
        // slideId keeps the slide's first media store id, so the save test can tell that the slide
        // was registered again.
        MediaUtils.imageList.add(new StringPair(slideId = jpeg(slide, Color.GREEN, Color.GREEN), slide));
        // Slide 0 is the only entry in both lists.
        MediaUtils.currentSlide = 0;
        a = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();
    }

    /** A 200x200 JPEG, left half one colour, right half another, registered in the media store. */
    static String jpeg(String path, int left, int right) throws Exception {
        // A 200x200 ARGB canvas: drawColor fills it with left, then the rect from x 100 to 200
        // paints the right half.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(left);
        Paint p = new Paint();
        p.setColor(right);
        c.drawRect(100, 0, 200, 200, p);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 keeps JPEG loss small, though near() still allows for some.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("date_added", 1);
        // The returned key is the numeric row id parsed from the inserted content URI, as a
        // string.
        return "" + ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean touch(View v, int action, float x, float y) {
        // Actions are the MotionEvent constants 0 down, 1 up and 2 move; the return value says
        // whether the view consumed the event.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean r = v.dispatchTouchEvent(e);
        e.recycle();
        return r;
    }

    static void stroke(View v, float y) {
        // One horizontal stroke at height y from x 50 to x 150, so x 100 lies at its middle.
        touch(v, 0, 50, y);
        touch(v, 2, 100, y);
        touch(v, 2, 150, y);
        touch(v, 1, 150, y);
    }

    /**
     * Calls draw() into a bitmap of the view's laid-out size, so the view must already have a
     * non-zero size.
     */
    static Bitmap render(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static boolean near(int c, int e) {
        // The summed channel distance must be under 60; for example, 45 against 60 on each channel
        // gives 15+15+15 = 45, which passes.
        return Math.abs(Color.red(c) - Color.red(e)) + Math.abs(Color.green(c) - Color.green(e))
                + Math.abs(Color.blue(c) - Color.blue(e)) < 60;
    }

    /** What the photo's colour filter makes of one colour. */
    int tint(int color) {
        // A 1x1 bitmap painted through the photo view's current colour filter gives the filtered
        // value of one colour, independent of the photo itself.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(color);
        p.setColorFilter(((ImageView) a.findViewById(R.id.iv_Photo)).getColorFilter());
        new Canvas(b).drawPaint(p);
        return b.getPixel(0, 0);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Searches depth-first from the last child to the first, so the topmost matching view wins; a
     * view that is not a group starts the loop at -1 and can only match itself.
     */
    static <T> T child(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            T t = child(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void filterThumbnailsAndChosenFilterShowFilteredPixels() throws Exception {
        // Thumbnails are made off the main thread, so the test waits until at least two rows
        // exist.
        click(R.id.btnaddfilter);
        RecyclerView list = a.findViewById(R.id.rcFilter);
        await(() -> list.getChildCount() > 1);
        int[] thumbs = new int[2];
        for (int i = 0; i < 2; i++) {
            ImageView t = list.getChildAt(i).findViewById(R.id.mcThummb);
            Bitmap b = ((BitmapDrawable) t.getDrawable()).getBitmap();
            thumbs[i] = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
        // Row 0 differs from row 1, and row 1 is a grey filter, with all three channels equal.
        assertNotEquals(thumbs[0], thumbs[1]);
        assertTrue(Color.red(thumbs[1]) == Color.green(thumbs[1]) && Color.green(thumbs[1]) == Color.blue(thumbs[1]));
        // Choosing row 1 filters the shown photo: its red half at x 50 turns grey, with a value
        // below 120.
        list.getChildAt(1).performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_Photo)).getDrawable()).getBitmap();
        int px = shown.getPixel(50, 100);
        assertTrue(Color.red(px) < 120 && Color.red(px) == Color.green(px) && Color.green(px) == Color.blue(px));
    }

    @Test
    public void adjustmentsPreviewSaveKeepsBackDrops() {
        click(R.id.btnAdjustment);
        // The default adjustment at slider value 50 turns the 100 grey into about 45.
        a.onPositionChanged(a.adjustmentSlider, true, 0, 0, 0, 50);
        assertTrue(near(tint(GREY), Color.rgb(45, 45, 45)));
        click(R.id.btnSaturation);
        // Saturation at 256, with the other values 0, leaves PINK with equal red and green, so it
        // is desaturated but not black.
        a.onPositionChanged(a.adjustmentSlider, true, 0, 0, 256, 0);
        int grey = tint(PINK);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.red(grey) > 0);
        // Saving hides the panel and keeps exactly the filtered colour.
        click(R.id.btnSaveEdit);
        assertEquals(View.GONE, a.findViewById(R.id.llAdjustment).getVisibility());
        assertEquals(grey, tint(PINK));
        click(R.id.btnAdjustment);
        // When the panel is reopened, the slider's maximum is 512.
        assertEquals(512, a.adjustmentSlider.getMaxValue());
        click(R.id.btnBrightness);
        // Brightness at 50 lifts grey to about 195, but Back drops that unsaved change and
        // restores the saved 45.
        a.onPositionChanged(a.adjustmentSlider, true, 0, 0, 0, 50);
        assertTrue(near(tint(GREY), Color.rgb(195, 195, 195)));
        a.onBackPressed();
        assertTrue(near(tint(GREY), Color.rgb(45, 45, 45)));
        click(R.id.btnAdjustment);
        // Opening the panel and saving without moving the slider leaves the saved filter
        // unchanged.
        click(R.id.btnSaveEdit);
        assertTrue(near(tint(GREY), Color.rgb(45, 45, 45)));
    }

    @Test
    public void unloadablePhotoClosesEditor() {
        // Row id 999 with a missing file cannot load, so the editor finishes during setup.
        MediaUtils.pickedImages.set(0, new StringPair("999", "/none.jpg"));
        assertTrue(Robolectric.buildActivity(ImageEditingActivity.class).setup().get().isFinishing());
    }

    @Test
    public void drawKeepsSavedPathsDropsOthersAndPicksColours() {
        ViewGroup frame = a.findViewById(R.id.llimgEdit);
        DrawView dv = child(frame, DrawView.class);
        // Before Draw mode is on, the draw view neither consumes touches nor records paths.
        assertFalse(touch(dv, 0, 50, 50));
        assertTrue(dv.getPathArr().isEmpty());
        click(R.id.btnDraw);
        stroke(dv, 50);
        click(R.id.btnSaveEdit);
        // A saved stroke is kept as one path in the default red, read at its midpoint.
        assertEquals(1, dv.getPathArr().size());
        assertEquals(RED, render(dv).getPixel(100, 50));
        click(R.id.btnDraw);
        // An eraser stroke clears the pixel to transparent 0, but Close discards it and the saved
        // red path shows again.
        click(R.id.btnErase);
        stroke(dv, 50);
        assertEquals(0, render(dv).getPixel(100, 50));
        click(R.id.btnCloseEdit);
        assertEquals(1, dv.getPathArr().size());
        assertEquals(RED, render(dv).getPixel(100, 50));

        click(R.id.btnDraw);
        click(R.id.lldrawcolorbtn);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView pv = child(picker.getWindow().getDecorView(), ColorPickerView.class);
        // A touch at 2.5 and 0.5 quarters of the wheel's shorter side, confirmed with the positive
        // button, is expected to select the orange of hue 30 at full saturation and value.
        float cell = Math.min(pv.getWidth(), pv.getHeight()) / 4f;
        touch(pv, 0, cell * 2.5f, cell / 2);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int orange = Color.HSVToColor(new float[]{30, 1, 1});
        // Erase followed by Color switches back to colour mode, and a new stroke at y 150 draws in
        // the picked orange.
        click(R.id.btnErase);
        click(R.id.btnColor);
        stroke(dv, 150);
        assertEquals(orange, render(dv).getPixel(100, 150));

        click(R.id.btnBack);
        // Back leaves the editor with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void textStickerIsAddedMovedAndDeleted() {
        click(R.id.btnAddText);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        RecyclerView fonts = d.findViewById(R.id.rcfont);
        EditText input = d.findViewById(R.id.txtSticker);
        // The font dialog lists two fonts, both laid out as rows.
        assertEquals(2, fonts.getChildCount());

        Bitmap[] g = new Bitmap[2];
        // Tapping a row gives the input that row's typeface, which the test checks by rendering
        // the same glyphs with both typefaces.
        for (int i = 0; i < 2; i++) {
            TextView row = fonts.getChildAt(i).findViewById(R.id.txtFont);
            row.performClick();
            assertTrue((g[i] = glyphs(row.getTypeface())).sameAs(glyphs(input.getTypeface())));
        }
        // The two fonts must draw differently, or the comparison in the loop above would show
        // nothing.
        assertFalse(g[0].sameAs(g[1]));
        d.findViewById(R.id.btnChangeTextColor).performClick();
        // A touch at the left end of the colour strip sets the input's text colour to black.
        touch(d.findViewById(R.id.colorText), 0, 0, 10);
        assertEquals(Color.BLACK, input.getCurrentTextColor());
        input.setText("Hi");
        // Saving with the text "Hi" closes the dialog and adds a StickerView whose middle row has
        // black text pixels.
        d.findViewById(R.id.btnSaveText).performClick();
        idle();
        assertFalse(d.isShowing());
        ViewGroup frame = a.findViewById(R.id.llimgEdit);
        StickerView s = child(frame, StickerView.class);
        Bitmap shot = render(s);
        int black = 0;
        for (int x = 0; x < shot.getWidth(); x++) black += shot.getPixel(x, shot.getHeight() / 2) == Color.BLACK ? 1 : 0;
        assertTrue(black > 0);
        click(R.id.btnAddText);
        // Saving again with empty text adds nothing: the same sticker is found, and the frame
        // still holds three other children plus one sticker.
        input.setText("");
        d.findViewById(R.id.btnSaveText).performClick();
        assertEquals(s, child(frame, StickerView.class));
        assertEquals(1, frame.getChildCount() - 3);

        // left and top are the sticker text's top-left corner, for a box of the input's measured
        // size centred in the sticker view.
        float left = (s.getWidth() - input.getMeasuredWidth()) / 2f, top = (s.getHeight() - input.getMeasuredHeight()) / 2f;
        // Dragging from the centre moves the sticker 60 px down.
        touch(s, 0, s.getWidth() / 2f, s.getHeight() / 2f);
        touch(s, 2, s.getWidth() / 2f, s.getHeight() / 2f + 60);
        touch(s, 1, s.getWidth() / 2f, s.getHeight() / 2f + 60);
        // The old corner is no longer a hit, but a tap on the moved corner at top+60 removes the
        // sticker from its frame.
        assertFalse(touch(s, 0, left, top));
        assertNotNull(s.getParent());
        touch(s, 0, left, top + 60);
        assertNull(s.getParent());
    }

    static Bitmap glyphs(Typeface t) {
        // Draws "Ag&" at size 40 into a 120x50 bitmap so that typefaces can be compared pixel by
        // pixel.
        Bitmap b = Bitmap.createBitmap(120, 50, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setTypeface(t);
        p.setTextSize(40);
        new Canvas(b).drawText("Ag&", 0, 40, p);
        return b;
    }

    @Test
    public void panShowsGridAndSaveReplacesTheSlide() throws Exception {
        ViewGroup frame = a.findViewById(R.id.llimgEdit);
        GridLineView grid = a.findViewById(R.id.grid_line_view);
        // A grid line is drawn at one third of the width, so its pixel is non-zero only while the
        // grid shows.
        int third = grid.getWidth() / 3;
        // Touching down on the frame shows the grid.
        touch(frame, 0, 100, 100);
        assertNotEquals(0, render(grid).getPixel(third, 10));
        // A 100 px drag to the right sets the image matrix's x translation to 100.
        touch(frame, 2, 200, 100);
        float[] m = new float[9];
        ((ImageView) a.findViewById(R.id.iv_Photo)).getImageMatrix().getValues(m);
        assertEquals(100, m[Matrix.MTRANS_X], 0.01);
        // Lifting the finger hides the grid again.
        touch(frame, 1, 200, 100);
        assertEquals(0, render(grid).getPixel(third, 10));

        click(R.id.btnSave);
        // Saving runs off the main thread, so the test waits for the editor to finish and then
        // checks for RESULT_OK.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        byte[] jpg = java.nio.file.Files.readAllBytes(new File(slide).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // Along the middle row, the 100 px shift leaves black at x 50, the original's red at x 150
        // and its blue near the right edge.
        int w = saved.getWidth(), y = w / 2;
        assertTrue(near(saved.getPixel(50, y), Color.BLACK));
        assertTrue(near(saved.getPixel(150, y), RED));
        assertTrue(near(saved.getPixel(w - 20, y), BLUE));
        // The slide entry now points to a new media store row whose _data is still the slide path.
        String id = MediaUtils.imageList.get(0).key;
        assertNotEquals(slideId, id);
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "_id=?", new String[]{id}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(slide, c.getString(0));
        }
    }
}
