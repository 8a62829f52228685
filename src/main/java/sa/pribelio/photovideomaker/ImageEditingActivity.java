/*
 * Edits one photo, taken from MediaUtils.pickedImages at currentSlide, inside a square frame as
 * wide as the screen. The user can pan, zoom and rotate it by touch through imageMatrix, apply a
 * GPUImage filter from filterList, and tune brightness, contrast and saturation through a
 * color-matrix filter on the ImageView. They can also paint or erase on a DrawView overlay and add
 * text stickers rendered to bitmaps. Draw paths and adjustment values each have a working copy and
 * a saved copy: the sub-toolbar save button commits and Back restores. Saving captures the whole
 * frame, writes it as JPEG over the path stored in imageList at currentSlide in SaveImageTask,
 * rescans it, stores its MediaStore row id back into imageList and finishes with RESULT_OK.
 */
package sa.pribelio.photovideomaker;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Slider;
import com.rey.material.widget.TextView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import sa.pribelio.photovideomaker.adapter.FilterAdapter;
import sa.pribelio.photovideomaker.adapter.FontAdapter;
import sa.pribelio.photovideomaker.filter.PhotoFilter1;
import sa.pribelio.photovideomaker.filter.PhotoFilter2;
import sa.pribelio.photovideomaker.filter.PhotoFilter3;
import sa.pribelio.photovideomaker.filter.PhotoFilter4;
import sa.pribelio.photovideomaker.filter.PhotoFilter5;
import sa.pribelio.photovideomaker.filter.PhotoFilter6;
import sa.pribelio.photovideomaker.filter.PhotoFilter7;
import sa.pribelio.photovideomaker.filter.PhotoFilter8;
import sa.pribelio.photovideomaker.filter.PhotoFilter9;
import sa.pribelio.photovideomaker.filter.PhotoFilter10;
import sa.pribelio.photovideomaker.filter.PhotoFilter11;
import sa.pribelio.photovideomaker.filter.PhotoFilter12;
import sa.pribelio.photovideomaker.filter.PhotoFilter13;
import sa.pribelio.photovideomaker.filter.PhotoFilter14;
import sa.pribelio.photovideomaker.customview.DrawView;
import sa.pribelio.photovideomaker.customview.GridLineView;
import sa.pribelio.photovideomaker.customview.StickerView;
import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.model.PathShape;
import sa.pribelio.photovideomaker.model.StringPair;

public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, Slider.OnPositionChangeListener {

    /**
     * Assigned in onCreate only after the photo has loaded, so a failed load leaves it at whatever
     * it held before.
     */
    public static ImageEditingActivity instance;
    private static final String TAG = ImageEditingActivity.class.getSimpleName();
    FilterAdapter filterAdapter;
    FontAdapter fontAdapter;
    ImageLoader imageLoader;
    ImageView photoView;
    GPUImage gpuImage;
    DrawView drawView;
    AdRequest adRequest;
    ArrayList<String> fontPaths = new ArrayList();
    /**
     * Holds the fourteen PhotoFilter instances in a fixed order, and the position given to
     * selectFilter indexes this list. The list is filled before FilterAdapter is built from it.
     */
    ArrayList<GPUImageFilter> filterList = new ArrayList();
    /**
     * Holds one of "Contrast", "Brightness" or "Saturation". onPositionChanged,
     * updateAdjustmentButtons and the adjustment click branches all compare these exact strings,
     * so a new adjustment must be spelled the same way in each of them.
     */
    String currentAdjustment = "Contrast";
    /**
     * The committed strokes. The save branch of onClick replaces this list with a copy of the
     * DrawView paths, and applyDrawPaths reloads it into the DrawView on both save and Back, so
     * strokes made after the last save are dropped on Back.
     */
    public ArrayList<PathShape> drawPaths = new ArrayList();
    boolean drawMode = false;
    /**
     * Working brightness in slider units (0 to 100), added as an offset to each of R, G and B. The
     * saved copy is the value Back returns to and the value the slider starts from.
     */
    public int brightness = 0;
    public int savedBrightness = 0;

    /**
     * Working contrast in slider units (0 to 100). It is divided by 20 in integer arithmetic
     * before contrastMatrix, so only the steps 0 to 5 reach the matrix: for example, 45 / 20 = 2.
     */
    public int contrast = 0;
    public int savedContrast = 0;

    /**
     * Working saturation in slider units (0 to 512), divided by 256 for ColorMatrix.setSaturation.
     * So 256 means unchanged, 0 means grayscale and 512 doubles the saturation, and both copies
     * start at the neutral 256.
     */
    public int saturation = 256;
    public int savedSaturation = 256;
    int stickerZIndex = 0;
    /**
     * Opaque red, the same as the initial draw color and swatch.
     */
    int paintColor = Color.RED;
    /**
     * Fitted size of the photo inside the square frame, computed in initViews from the bitmap's
     * aspect ratio. The longer side is set to the screen width.
     */
    int photoWidth;
    int photoHeight;
    /**
     * The unfiltered source. selectFilter always filters from this bitmap, so picking a new filter
     * replaces the old one instead of stacking on it.
     */
    Bitmap originalBitmap;
    /**
     * Written on the main thread by saveEditedImage and then read by SaveImageTask on its
     * background thread.
     */
    Bitmap resultBitmap;
    GridLineView gridLineView;
    StickerView selectedSticker;
    /**
     * Passes the rendered text bitmap from the dialog's save handler to addSticker.
     */
    Bitmap stickerBitmap;
    private AdView adView;
    /**
     * Holds the stickers in the order they were added. onMoveToTop moves a sticker to the end of
     * this list.
     */
    private ArrayList<View> stickerViews;

    Button
            saveEditButton,
            closeEditButton,
            contrastButton,
            saturationButton,
            brightnessButton,
            colorButton,
            addTextButton,
            drawButton,
            adjustmentButton,
            saveButton,
            backButton;
    RecyclerView filterRecycler;
    TextView adjustmentLabel;

    Dialog textDialog;
    /**
     * The text color for new stickers. It starts as white in setupTextDialog, changes with the
     * color seek bar and is read by renderText.
     */
    int textColor;
    Button addFilterButton;
    FrameLayout
            mainToolbar,
            subToolbar,
            editFrame;
    /**
     * imageMatrix is the live transform of photoView. savedMatrix is a snapshot taken when a
     * gesture starts, and every move rebuilds from that snapshot, so the deltas of successive
     * events do not add up.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    // 0 = idle, 1 = dragging, 2 = zooming/rotating
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Distance between the two fingers when the second one went down. The zoom factor is the
     * current distance divided by this value.
     */
    private float oldSpacing = 1.0F;
    /**
     * Angle of the two-finger line at the second touch-down and at the latest move. Their
     * difference is the rotation applied in onTouch.
     */
    private float startAngle = 0.0F;
    private float currentAngle = 0.0F;
    /**
     * Set only while two fingers are down, and cleared on the first touch-down and on pointer-up.
     * A non-null value, together with two pointers, allows rotation during a move.
     */
    private float[] touchPoints = null;
    Slider eraseSlider;
    Slider strokeSlider;
    Slider adjustmentSlider;
    LinearLayout drawPanel;
    LinearLayout filterPanel;
    LinearLayout textPanel;
    LinearLayout adjustmentPanel;
    LinearLayout editMenuPanel;
    LinearLayout textColorPanel;
    LinearLayout paintPanel;
    LinearLayout erasePanel;
    LinearLayout colorButtonPanel;
    Button eraseButton;
    EditText textInput;
    Typeface fontTypeface;

    /**
     * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers.
     * For example, (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The DrawView is added to editFrame after the photo and grid views, so it draws above them;
     * stickers added later draw above it. Its red paint matches paintColor and the red swatch set
     * in initViews. It starts in state 0, and state 1 is set only when the draw panel opens.
     */
    private void setupDrawView(int width, int height) {
        this.drawView = new DrawView(this, 0, width, height);
        this.drawView.setPaintColor(Color.RED);
        this.drawView.setDrawingCacheEnabled(true);
        this.editFrame.addView(this.drawView);
        setDrawViewState(0);
    }

    private void hideKeyboard(Context context, IBinder windowToken) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Stores the average of the first two pointers in the given point. onTouch uses it as the
     * fixed pivot for zooming.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float sumX = event.getX(0) + event.getX(1);
        float sumY = event.getY(0) + event.getY(1);
        point.set(sumX / 2.0F, sumY / 2.0F);
    }

    /**
     * When the scan completes, its callback passes the scanned path to returnImageResult, which
     * ends the activity.
     */
    private void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String scannedPath, Uri uri) {
                returnImageResult(scannedPath);
            }
        });
    }

    /**
     * Keeps at most one sticker in edit mode by clearing the previous selection before marking the
     * new one.
     */
    private void selectSticker(StickerView sticker) {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
        this.selectedSticker = sticker;
        this.selectedSticker.setInEdit(true);
    }

    /**
     * Angle in degrees (from -180 to 180) of the vector from pointer 1 to pointer 0. For example,
     * dx = 10 and dy = 10 give 45. onTouch works only with the difference between two such angles.
     */
    private float rotationAngle(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Looks up the MediaStore _id of the file just written, matching its path against the _data
     * column, and ends the activity. With no matching row, imageList is left unchanged.
     */
    private void returnImageResult(String path) {
        Log.d("filePath", "Loading file " + path);
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Log.d("fileUri", "imagesUri = " + imagesUri.toString());
        String[] projection = new String[1];
        projection[0] = "_id";
        Cursor cursor = getContentResolver().query(imagesUri, projection, "_data LIKE ?", new String[]{path}, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long imageId = cursor.getLong(cursor.getColumnIndex(projection[0]));
            Log.d("ImageID", "Image ID is " + imageId);
            cursor.close();
            // Replaces the entry at currentSlide with the new row id as key and the file path as
            // value. RESULT_OK is set whether or not a row was found.
            MediaUtils.imageList.set(MediaUtils.currentSlide, new StringPair(imageId + "", path));
            setResult(RESULT_OK);
            finish();
        } else {
            cursor.close();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Guards against calls made before initViews has created the DrawView.
     */
    private void setDrawViewState(int state) {
        if (this.drawView != null) {
            this.drawView.setViewState(state);
        }
    }

    /**
     * Live color changes in the picker do nothing. Only OK copies the chosen color into
     * paintColor, the swatch panel and the DrawView, and cancel leaves all three unchanged.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder.with(this).setTitle("Choose color").initialColor(this.paintColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
            public void onColorSelected(int color) {
            }
        }).setPositiveButton("ok", new ColorPickerClickListener() {
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                paintColor = selectedColor;
                colorButtonPanel.setBackgroundColor(selectedColor);
                drawView.setPaintColor(selectedColor);
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).build().show();
    }

    /**
     * Resets only the currently selected adjustment's button to its plain drawable. Each
     * adjustment branch in onClick calls this before marking its own button selected and switching
     * currentAdjustment, so only one button looks selected.
     */
    private void updateAdjustmentButtons() {
        if (this.currentAdjustment.equals("Contrast")) {
            this.contrastButton.setBackgroundResource(R.drawable.contrast);
            this.contrastButton.invalidate();
        } else if (this.currentAdjustment.equals("Brightness")) {
            this.brightnessButton.setBackgroundResource(R.drawable.brightness);
            this.brightnessButton.invalidate();
        } else if (this.currentAdjustment.equals("Saturation")) {
            this.saturationButton.setBackgroundResource(R.drawable.saturation);
            this.saturationButton.invalidate();
        }
    }

    /**
     * Builds the text dialog once. Each press of the add-text button then shows this same
     * instance, so the typed text, font and color carry over between openings. fontAdapter must
     * already exist, which is why onCreate runs loadFontList first.
     */
    private void setupTextDialog() {
        this.textDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.textDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.textDialog.setCancelable(true);
        this.textDialog.setContentView(R.layout.text_sticker_dialog);
        final Button closeTextButton = (Button) this.textDialog.findViewById(R.id.btnCloseText);
        final Button saveTextButton = (Button) this.textDialog.findViewById(R.id.btnSaveText);
        final Button changeFontButton = (Button) this.textDialog.findViewById(R.id.btnChangeFont);
        final Button changeColorButton = (Button) this.textDialog.findViewById(R.id.btnChangeTextColor);
        final Button okTextButton = (Button) this.textDialog.findViewById(R.id.btnOkText);
        ColorSeekBar colorSeekBar = (ColorSeekBar) this.textDialog.findViewById(R.id.colorText);
        colorSeekBar.setColors(R.array.colors);
        final RecyclerView fontRecycler = (RecyclerView) this.textDialog.findViewById(R.id.rcfont);
        final LinearLayout colorPanel = (LinearLayout) this.textDialog.findViewById(R.id.llDrawTextColor);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        fontRecycler.setLayoutManager(layoutManager);
        this.textInput = (EditText) this.textDialog.findViewById(R.id.txtSticker);
        changeFontButton.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
        changeColorButton.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        colorPanel.setVisibility(View.GONE);
        fontRecycler.setAdapter(this.fontAdapter);
        fontRecycler.setVisibility(View.VISIBLE);
        // The text color starts as white, whatever the seek bar shows at first.
        this.textColor = Color.parseColor("#ffffff");
        this.textInput.setTextColor(this.textColor);
        // If the default font asset cannot be loaded, the error is logged and fontTypeface stays
        // null when it is passed to the EditText below.
        try {
            this.fontTypeface = Typeface.createFromAsset(getAssets(), "font/gigi.ttf");
        } catch (Exception e) {
            Log.e("Font Not Found", "Could not get typeface: " + e.getMessage());
        }
        this.textInput.setTypeface(this.fontTypeface);
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                textColor = color;
                textInput.setTextColor(color);
            }
        });
        closeTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                textDialog.dismiss();
            }
        });
        // Empty input just closes the dialog. Otherwise the text is drawn onto a bitmap the size
        // of the EditText and added as a new sticker.
        saveTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (textInput.getText().length() > 0) {
                    stickerBitmap = renderText(ImageEditingActivity.this, R.drawable.bb, "" + textInput.getText());
                    addSticker();
                }
                textDialog.dismiss();
            }
        });
        // Only hides the soft keyboard; the dialog stays open.
        okTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard(getApplicationContext(), textInput.getWindowToken());
            }
        });
        // The font and color buttons toggle between the font list and the color panel. Each one
        // swaps the selected and plain drawables of both buttons.
        changeFontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fontRecycler.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                changeColorButton.setBackgroundResource(R.drawable.paint);
                changeColorButton.invalidate();
                changeFontButton.setBackgroundResource(R.drawable.font_sel);
                changeFontButton.invalidate();
            }
        });
        changeColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fontRecycler.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                changeColorButton.setBackgroundResource(R.drawable.paint_sel);
                changeColorButton.invalidate();
                changeFontButton.setBackgroundResource(R.drawable.font);
                changeFontButton.invalidate();
            }
        });
    }

    /**
     * Wraps stickerBitmap in a new StickerView that fills editFrame, records it in stickerViews
     * and makes it the selected sticker. The listener keeps the list and the frame updated when
     * the sticker is deleted, edited or moved to the top.
     */
    private void addSticker() {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(this.stickerBitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            public void onDelete() {
                stickerViews.remove(stickerView);
                editFrame.removeView(stickerView);
            }

            public void onEdit(StickerView sticker) {
                selectedSticker.setInEdit(false);
                selectedSticker = sticker;
                selectedSticker.setInEdit(true);
            }

            // Moves the sticker to the end of stickerViews unless it is already last. For example,
            // touching b in [a, b, c] gives [a, c, b], and stickerZIndex becomes 1.
            public void onMoveToTop(StickerView sticker) {
                int index = stickerViews.indexOf(sticker);
                if (index != stickerViews.size() - 1) {
                    stickerZIndex = index;
                    StickerView movedSticker = (StickerView) stickerViews.remove(index);
                    stickerViews.add(stickerViews.size(), movedSticker);
                }
            }
        });
        // Each sticker view spans the whole edit frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.editFrame.addView(stickerView, layoutParams);
        this.stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * Sets up the global ImageLoader singleton, which onCreate needs before loadImageSync. Images
     * decode as RGB_565, which has no alpha and uses two bytes per pixel. They are cached in
     * memory and on disk, and displayed images fade in over 400 ms. FilterAdapter receives this
     * loader in initFilterList.
     */
    private void initImageLoader() {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(displayOptions).build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(loaderConfig);
    }

    /**
     * Rebuilds the photo's color filter from the saved values. Because postConcat multiplies each
     * new matrix onto the left, brightness is applied first, then contrast, then saturation. Only
     * the ImageView's drawing changes, not originalBitmap, but the drawing cache used when saving
     * includes the effect.
     */
    private void applyAdjustments() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.postConcat(brightnessMatrix(this.savedBrightness));
        colorMatrix.postConcat(contrastMatrix(this.savedContrast / 20));
        colorMatrix.postConcat(saturationMatrix(this.savedSaturation));
        this.photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Discards whatever the DrawView holds and reloads the committed drawPaths list into it.
     */
    private void applyDrawPaths() {
        if (this.drawView != null) {
            this.drawView.clearPaths();
            this.drawView.setPathArr(this.drawPaths);
        }
    }

    /**
     * Decodes the drawable as a background, makes a mutable copy and scales it to the measured
     * size of textInput. It then draws the text centered on it with textColor and fontTypeface.
     * The result depends on textInput having been laid out.
     */
    public Bitmap renderText(Context context, int drawableId, String displayText) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);

        Bitmap.Config bitmapConfig =
                bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are immutable,
        // so we need to convert it to a mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, textInput.getMeasuredWidth(), textInput.getMeasuredHeight(), true);
        Canvas canvas = new Canvas(bitmapResized);
        TextPaint textPaint = new TextPaint(
                Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        // text size in pixels
        textPaint.setTextSize(textInput.getTextSize() * scale);
        textPaint.setTypeface(fontTypeface);
        // text width is the canvas width
        int textWidth = bitmapResized.getWidth();
        // init StaticLayout for text
        StaticLayout textLayout = new StaticLayout(
                displayText, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        final int textHeight = textLayout.getHeight();

        // textWidth equals the bitmap width, so x is always 0 and only y centers the text. For
        // example, a 600x200 bitmap with a layout 80 high gives y = 60.
        final float x = (bitmapResized.getWidth() - textWidth) / 2;
        final float y = (bitmapResized.getHeight() - textHeight) / 2;
        canvas.save();
        canvas.translate(x, y);
        // draw text to the Canvas center
        textLayout.draw(canvas);
        canvas.restore();

        return bitmapResized;
    }

    /**
     * Deletes every image row whose _data column equals the path exactly.
     */
    public void deleteFromMediaStore(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        contentResolver.delete(imagesUri, "_data=?", new String[]{path});
    }

    /**
     * Only changes made by the user count, so the setValue calls in onClick and initViews do not
     * alter any state. The erase and stroke sliders both set the single DrawView stroke width. The
     * adjustment slider updates the working value of currentAdjustment and previews all three
     * working values, while the saved values stay untouched until the save button.
     */
    public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        if (slider == this.eraseSlider) {
            if (fromUser) {
                this.drawView.setStroke(newValue);
            }
        } else if (slider == this.adjustmentSlider) {
            if (fromUser) {
                if (this.currentAdjustment.equals("Contrast")) {
                    this.contrast = newValue;
                } else if (this.currentAdjustment.equals("Brightness")) {
                    this.brightness = newValue;
                } else if (this.currentAdjustment.equals("Saturation")) {
                    this.saturation = newValue;
                }
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.postConcat(brightnessMatrix(this.brightness));
                colorMatrix.postConcat(contrastMatrix(this.contrast / 20));
                colorMatrix.postConcat(saturationMatrix(this.saturation));
                this.photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        } else if ((slider == this.strokeSlider) && (fromUser)) {
            this.drawView.setStroke(newValue);
        }
    }

    /**
     * Deletes the file, asks the scanner to rescan its path, then removes its MediaStore row by
     * path and deletes the file again. After this, the path has no file and no row when
     * SaveImageTask writes the new JPEG there.
     */
    void deleteImageFile(File file) {
        file.delete();
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
        deleteFromMediaStore(this, file.getPath());
        file.delete();
    }

    /**
     * Applies the chosen filter to originalBitmap through GPUImage on the calling thread and shows
     * the result. The image matrix and the adjustment color filter on photoView stay in place.
     */
    public void selectFilter(int position) {
        Log.d("Position", "" + position);
        this.gpuImage.setFilter(this.filterList.get(position));
        this.gpuImage.setImage(this.originalBitmap);
        this.photoView.setImageBitmap(this.gpuImage.getBitmapWithFilterApplied());
    }

    /**
     * An identity matrix with the value added in the offset column of R, G and B (indices 4, 9 and
     * 14); alpha is unchanged. For example, a value of 40 turns red 100 into 140, and channels
     * clamp at 255.
     */
    public ColorMatrix brightnessMatrix(int value) {
        float offset = 1.0F * value;
        float[] values = new float[20];
        values[0] = 1.0F;
        values[1] = 0.0F;
        values[2] = 0.0F;
        values[3] = 0.0F;
        values[4] = offset;
        values[5] = 0.0F;
        values[6] = 1.0F;
        values[7] = 0.0F;
        values[8] = 0.0F;
        values[9] = offset;
        values[10] = 0.0F;
        values[11] = 0.0F;
        values[12] = 1.0F;
        values[13] = 0.0F;
        values[14] = offset;
        values[15] = 0.0F;
        values[16] = 0.0F;
        values[17] = 0.0F;
        values[18] = 1.0F;
        values[19] = 0.0F;
        return new ColorMatrix(values);
    }

    /**
     * Scales each channel by 1 + value around mid-gray, since the offset (0.5 - 0.5 * scale) * 255
     * keeps 127.5 fixed. With value 2, scale is 3 and the offset is -255, so 200 becomes 345,
     * clamped to 255, while 127.5 stays. Alpha is also scaled, so full alpha stays 255, and value
     * 0 gives the identity.
     */
    public ColorMatrix contrastMatrix(int value) {
        float scale = 1.0F + value;
        float translate = 0.5F + -0.5F * scale;
        float[] values = new float[20];
        values[0] = scale;
        values[1] = 0.0F;
        values[2] = 0.0F;
        values[3] = 0.0F;
        values[4] = (translate * 255.0F);
        values[5] = 0.0F;
        values[6] = scale;
        values[7] = 0.0F;
        values[8] = 0.0F;
        values[9] = (translate * 255.0F);
        values[10] = 0.0F;
        values[11] = 0.0F;
        values[12] = scale;
        values[13] = 0.0F;
        values[14] = (translate * 255.0F);
        values[15] = 0.0F;
        values[16] = 0.0F;
        values[17] = 0.0F;
        values[18] = scale;
        values[19] = 0.0F;
        return new ColorMatrix(values);
    }

    /**
     * Maps the slider value so that 256 is 1.0 (no change), 0 is grayscale and 512 is 2.0.
     */
    public ColorMatrix saturationMatrix(int value) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(value / 256.0F);
        return colorMatrix;
    }

    /**
     * Loads the font at that position in fontPaths and applies it to the text input, so later
     * stickers are rendered with it.
     */
    public void selectFont(int position) {
        this.fontTypeface = Typeface.createFromAsset(getAssets(), this.fontPaths.get(position));
        this.textInput.setTypeface(this.fontTypeface);
    }

    /**
     * Takes the frame's drawing cache, which holds the filtered and color-adjusted photo, the
     * drawing overlay and any stickers. It scales the capture to a square as wide as the screen
     * before the cache is turned off, then writes it in the background.
     */
    public void saveEditedImage() {
        this.editFrame.setDrawingCacheEnabled(true);
        this.resultBitmap = this.editFrame.getDrawingCache();
        this.resultBitmap = Bitmap.createScaledBitmap(this.resultBitmap, MediaUtils.getScreenWidth(), MediaUtils.getScreenWidth(), true);
        this.editFrame.setDrawingCacheEnabled(false);
        new SaveImageTask().execute(new Void[0]);
    }

    /**
     * Binds the views and sizes editFrame to a square as wide as the screen. It fits and centers
     * the photo through imageMatrix, creates the DrawView and starts loading the filter list.
     * originalBitmap must already be loaded, because its size is read directly.
     */
    void initViews() {
        this.mainToolbar = (FrameLayout) findViewById(R.id.mainToolbar);
        this.subToolbar = (FrameLayout) findViewById(R.id.subToolBar);
        this.subToolbar.setVisibility(View.GONE);
        this.mainToolbar.setVisibility(View.VISIBLE);
        this.editFrame = ((FrameLayout) findViewById(R.id.llimgEdit));
        ViewGroup.LayoutParams layoutParams = this.editFrame.getLayoutParams();
        layoutParams.width = MediaUtils.getScreenWidth();
        layoutParams.height = MediaUtils.getScreenWidth();
        this.editFrame.setLayoutParams(layoutParams);
        this.gridLineView = ((GridLineView) findViewById(R.id.grid_line_view));
        this.photoView = ((ImageView) findViewById(R.id.iv_Photo));
        this.photoView.setOnTouchListener(this);
        if (this.originalBitmap != null) {
            this.photoView.setImageBitmap(this.originalBitmap);
        }
        // fit the photo into the square edit frame, keeping its aspect ratio
        if (this.originalBitmap.getWidth() > this.originalBitmap.getHeight()) {
            this.photoWidth = MediaUtils.getScreenWidth();
            this.photoHeight = (MediaUtils.getScreenWidth() * this.originalBitmap.getHeight() / this.originalBitmap.getWidth());
        } else if (this.originalBitmap.getHeight() > this.originalBitmap.getWidth()) {
            this.photoHeight = MediaUtils.getScreenWidth();
            this.photoWidth = (MediaUtils.getScreenWidth() * this.originalBitmap.getWidth() / this.originalBitmap.getHeight());
        } else {
            this.photoWidth = MediaUtils.getScreenWidth();
            this.photoHeight = MediaUtils.getScreenWidth();
        }
        // Both scales come out equal, apart from integer rounding of the fitted side. In the
        // example both are 0.27.
        float scaleX = (float) this.photoWidth / this.originalBitmap.getWidth();
        float scaleY = (float) this.photoHeight / this.originalBitmap.getHeight();
        this.imageMatrix.postScale(scaleX, scaleY);
        // Centers the fitted photo. In the example offsetX is 0 and offsetY is (1080 - 810) / 2 =
        // 135.
        float offsetX = (MediaUtils.getScreenWidth() - this.photoWidth) / 2.0F;
        float offsetY = (MediaUtils.getScreenWidth() - this.photoHeight) / 2.0F;
        this.imageMatrix.postTranslate(offsetX, offsetY);
        this.photoView.setImageMatrix(this.imageMatrix);
        this.photoView.invalidate();
        this.filterRecycler = ((RecyclerView) findViewById(R.id.rcFilter));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        this.filterRecycler.setLayoutManager(layoutManager);
        this.adjustmentLabel = ((TextView) findViewById(R.id.txtAdjustment));
        this.drawPanel = ((LinearLayout) findViewById(R.id.drawPanel));
        this.filterPanel = ((LinearLayout) findViewById(R.id.llFilter));
        this.textPanel = ((LinearLayout) findViewById(R.id.textPanel));
        this.adjustmentPanel = ((LinearLayout) findViewById(R.id.llAdjustment));
        this.textColorPanel = ((LinearLayout) findViewById(R.id.llDrawTextColor));
        this.paintPanel = ((LinearLayout) findViewById(R.id.llDrawPaint));
        this.editMenuPanel = ((LinearLayout) findViewById(R.id.ll_edit_menu));
        this.erasePanel = ((LinearLayout) findViewById(R.id.llErase));
        this.colorButtonPanel = ((LinearLayout) findViewById(R.id.lldrawcolorbtn));

        this.colorButtonPanel.setBackgroundColor(Color.RED);
        this.colorButtonPanel.setOnClickListener(this);
        // The DrawView is sized to the full screen height, not to the square frame.
        setupDrawView(MediaUtils.getScreenWidth(), MediaUtils.getScreenHeight());
        this.adjustmentSlider = ((Slider) findViewById(R.id.sldAdjustment));
        this.adjustmentSlider.setOnPositionChangeListener(this);
        this.adjustmentSlider.setValueRange(0, 100, true);
        this.eraseSlider = ((Slider) findViewById(R.id.sldErase));
        this.eraseSlider.setValueRange(0, 100, true);
        // Both stroke sliders start at the DrawView's paint stroke width. The erase branch of
        // onClick later sets the eraser slider to the eraser width.
        this.eraseSlider.setValue(this.drawView.getColorStroke(), true);
        this.eraseSlider.setOnPositionChangeListener(this);
        this.strokeSlider = ((Slider) findViewById(R.id.sldStrock));
        this.strokeSlider.setOnPositionChangeListener(this);
        this.strokeSlider.setValueRange(0, 100, true);
        this.strokeSlider.setValue(this.drawView.getColorStroke(), true);
        this.saveEditButton = ((Button) findViewById(R.id.btnSaveEdit));
        this.saveEditButton.setOnClickListener(this);
        this.closeEditButton = ((Button) findViewById(R.id.btnCloseEdit));
        this.closeEditButton.setOnClickListener(this);
        this.saveButton = ((Button) findViewById(R.id.btnSave));
        this.saveButton.setOnClickListener(this);
        this.backButton = ((Button) findViewById(R.id.btnBack));
        this.backButton.setOnClickListener(this);
        this.drawButton = ((Button) findViewById(R.id.btnDraw));
        this.drawButton.setOnClickListener(this);
        this.adjustmentButton = ((Button) findViewById(R.id.btnAdjustment));
        this.adjustmentButton.setOnClickListener(this);
        this.addFilterButton = ((Button) findViewById(R.id.btnaddfilter));
        this.addFilterButton.setOnClickListener(this);
        this.addTextButton = ((Button) findViewById(R.id.btnAddText));
        this.addTextButton.setOnClickListener(this);
        this.brightnessButton = ((Button) findViewById(R.id.btnBrightness));
        this.brightnessButton.setOnClickListener(this);
        this.colorButton = ((Button) findViewById(R.id.btnColor));
        this.colorButton.setOnClickListener(this);
        this.colorButton.setBackgroundResource(R.drawable.paint_sel);
        this.colorButton.invalidate();
        this.contrastButton = ((Button) findViewById(R.id.btnContrast));
        this.contrastButton.setBackgroundResource(R.drawable.contrast_sel);
        this.contrastButton.setOnClickListener(this);
        this.saturationButton = ((Button) findViewById(R.id.btnSaturation));
        this.saturationButton.setOnClickListener(this);
        this.eraseButton = ((Button) findViewById(R.id.btnErase));
        this.eraseButton.setOnClickListener(this);
        // Attaches filterAdapter to the recycler once the task reaches onPostExecute, so
        // initFilterList must run before this method.
        new FilterLoadTask().execute(new Void[0]);
    }

    /**
     * Builds the filters in a fixed order and then wraps them in a FilterAdapter that uses the
     * shared ImageLoader. initImageLoader must therefore have run first.
     */
    void initFilterList() {
        this.filterList.add(new PhotoFilter1(getApplicationContext()));
        this.filterList.add(new PhotoFilter2(getApplicationContext()));
        this.filterList.add(new PhotoFilter3(getApplicationContext()));
        this.filterList.add(new PhotoFilter4(getApplicationContext()));
        this.filterList.add(new PhotoFilter5(getApplicationContext()));
        this.filterList.add(new PhotoFilter6(getApplicationContext()));
        this.filterList.add(new PhotoFilter7(getApplicationContext()));
        this.filterList.add(new PhotoFilter8(getApplicationContext()));
        this.filterList.add(new PhotoFilter9(getApplicationContext()));
        this.filterList.add(new PhotoFilter10(getApplicationContext()));
        this.filterList.add(new PhotoFilter11(getApplicationContext()));
        this.filterList.add(new PhotoFilter12(getApplicationContext()));
        this.filterList.add(new PhotoFilter13(getApplicationContext()));
        this.filterList.add(new PhotoFilter14(getApplicationContext()));
        Log.d("filterCount", this.filterList.size() + "");
        this.filterAdapter = new FilterAdapter(this.imageLoader, getApplicationContext(), this.filterList);
    }

    /**
     * Lists the files in the "font" asset folder and stores each one with its "font/" prefix, as
     * createFromAsset needs. If listing fails, the array stays empty and the font list has no
     * entries.
     */
    void loadFontList() {
        AssetManager assetManager = getAssets();
        String[] fontFiles = new String[0];
        try {
            fontFiles = assetManager.list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < fontFiles.length; i++) {
            this.fontPaths.add("font/" + fontFiles[i]);
        }
        this.fontAdapter = new FontAdapter(getApplicationContext(), this.fontPaths);
    }

    /**
     * Back closes the innermost open part first: the text dialog, then the draw, adjustment or
     * filter panel. Only after that does it cancel the activity with RESULT_CANCELED. Leaving draw
     * restores the committed paths and leaving adjustments restores the saved values, so
     * uncommitted changes are dropped.
     */
    public void onBackPressed() {
        if (this.textDialog.isShowing()) {
            this.textDialog.dismiss();
        } else if (this.drawPanel.getVisibility() == View.VISIBLE) {
            this.subToolbar.setVisibility(View.GONE);
            this.mainToolbar.setVisibility(View.VISIBLE);
            setDrawViewState(0);
            this.editMenuPanel.setVisibility(View.VISIBLE);
            this.drawPanel.setVisibility(View.GONE);
            applyDrawPaths();
        } else if (this.adjustmentPanel.getVisibility() == View.VISIBLE) {
            this.subToolbar.setVisibility(View.GONE);
            this.mainToolbar.setVisibility(View.VISIBLE);
            this.editMenuPanel.setVisibility(View.VISIBLE);
            this.adjustmentPanel.setVisibility(View.GONE);
            this.brightness = this.savedBrightness;
            this.contrast = this.savedContrast;
            this.saturation = this.savedSaturation;
            applyAdjustments();
        } else if (this.filterPanel.getVisibility() == View.VISIBLE) {
            this.editMenuPanel.setVisibility(View.VISIBLE);
            this.filterPanel.setVisibility(View.GONE);
            this.filterRecycler.removeAllViews();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Handles clicks in two separate if-chains. The first covers the toolbar, the panel openers
     * and the brightness button. The second covers the paint, erase, contrast and saturation
     * buttons and the color swatch. Each view matches at most one branch in total.
     */
    public void onClick(View view) {
        if (view == this.closeEditButton) {
            onBackPressed();
        } else if (view == this.saveEditButton) {
            // Commits the strokes into a new list, so later changes to the DrawView's own list do
            // not change the committed one. The list is copied, but the path objects inside it are
            // shared.
            if (this.drawPanel.getVisibility() == View.VISIBLE) {
                if (this.drawView.getPathArr() != null) {
                    Log.d("Drawsave", "saved");
                    this.drawPaths = new ArrayList();
                    this.drawPaths.addAll(this.drawView.getPathArr());
                }
                setDrawViewState(0);
                applyDrawPaths();
                this.editMenuPanel.setVisibility(View.VISIBLE);
                this.drawPanel.setVisibility(View.GONE);
            } else if (this.adjustmentPanel.getVisibility() == View.VISIBLE) {
                this.editMenuPanel.setVisibility(View.VISIBLE);
                this.adjustmentPanel.setVisibility(View.GONE);
                this.savedBrightness = this.brightness;
                this.savedContrast = this.contrast;
                this.savedSaturation = this.saturation;
                applyAdjustments();
            }
            this.subToolbar.setVisibility(View.GONE);
            this.mainToolbar.setVisibility(View.VISIBLE);
        } else if (view == this.saveButton) {
            // The sticker in edit mode is taken out of edit mode before the frame is captured.
            if (this.selectedSticker != null) {
                this.selectedSticker.setInEdit(false);
            }
            saveEditedImage();
        } else if (view == this.backButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view == this.drawButton) {
            if (this.selectedSticker != null) {
                this.selectedSticker.setInEdit(false);
            }
            this.subToolbar.setVisibility(View.VISIBLE);
            this.mainToolbar.setVisibility(View.GONE);
            this.drawMode = true;
            setDrawViewState(1);
            this.editMenuPanel.setVisibility(View.GONE);
            this.adjustmentPanel.setVisibility(View.GONE);
            this.drawPanel.setVisibility(View.VISIBLE);
        } else if (view == this.adjustmentButton) {
            if (this.selectedSticker != null) {
                this.selectedSticker.setInEdit(false);
            }
            this.subToolbar.setVisibility(View.VISIBLE);
            this.mainToolbar.setVisibility(View.GONE);
            this.editMenuPanel.setVisibility(View.GONE);
            this.adjustmentPanel.setVisibility(View.VISIBLE);
            this.adjustmentLabel.setText(this.currentAdjustment);
            // Sets the slider range for the current adjustment, 512 for saturation and 100
            // otherwise, and starts it at the saved value. The user therefore continues from the
            // last committed value, not from an unsaved working value.
            this.adjustmentSlider.setValueRange(0, this.currentAdjustment.equals("Saturation") ? 512 : 100, true);
            this.adjustmentSlider.setValue(this.currentAdjustment.equals("Brightness") ? this.savedBrightness : this.currentAdjustment.equals("Saturation") ? this.savedSaturation : this.savedContrast, true);
            this.drawPanel.setVisibility(View.GONE);
        } else if (view == this.addFilterButton) {
            if (this.selectedSticker != null) {
                this.selectedSticker.setInEdit(false);
            }
            this.filterPanel.setVisibility(View.VISIBLE);
            this.editMenuPanel.setVisibility(View.GONE);
            // Runs the adapter task again, because Back from the filter panel removes all of the
            // recycler's child views.
            new FilterLoadTask().execute(new Void[0]);
        } else if (view == this.addTextButton) {
            if (this.selectedSticker != null) {
                this.selectedSticker.setInEdit(false);
            }
            this.textDialog.show();
        } else if (view == this.brightnessButton) {
            updateAdjustmentButtons();
            this.brightnessButton.setBackgroundResource(R.drawable.brightness_sel);
            this.currentAdjustment = "Brightness";
            this.adjustmentLabel.setText(this.currentAdjustment);
            this.adjustmentSlider.setValueRange(0, 100, true);
            this.adjustmentSlider.setValue(this.savedBrightness, true);
        }
        // Selecting paint restores paintColor on the DrawView, which the erase branch had replaced
        // with transparent.
        if (view == this.colorButton) {
            this.eraseButton.setBackgroundResource(R.drawable.erase);
            this.eraseButton.invalidate();
            this.colorButton.setBackgroundResource(R.drawable.paint_sel);
            this.colorButton.invalidate();
            this.paintPanel.setVisibility(View.VISIBLE);
            this.erasePanel.setVisibility(View.GONE);
            this.drawView.setPaintColor(this.paintColor);
        } else if (view == this.contrastButton) {
            updateAdjustmentButtons();
            this.contrastButton.setBackgroundResource(R.drawable.contrast_sel);
            this.contrastButton.invalidate();
            this.currentAdjustment = "Contrast";
            this.adjustmentLabel.setText(this.currentAdjustment);
            this.adjustmentSlider.setValueRange(0, 100, true);
            this.adjustmentSlider.setValue(this.savedContrast, true);
        } else if (view == this.saturationButton) {
            updateAdjustmentButtons();
            this.saturationButton.setBackgroundResource(R.drawable.saturation_sel);
            this.saturationButton.invalidate();
            this.currentAdjustment = "Saturation";
            this.adjustmentLabel.setText(this.currentAdjustment);
            this.adjustmentSlider.setValueRange(0, 512, true);
            this.adjustmentSlider.setValue(this.savedSaturation, true);
        } else if (view == this.eraseButton) {
            this.eraseButton.setBackgroundResource(R.drawable.erase_sel);
            this.eraseButton.invalidate();
            this.colorButton.setBackgroundResource(R.drawable.paint);
            this.colorButton.invalidate();
            this.paintPanel.setVisibility(View.GONE);
            this.erasePanel.setVisibility(View.VISIBLE);
            // A transparent color erases. The eraser stroke width is then loaded into both the
            // slider and drawView.
            this.drawView.setPaintColor(Color.TRANSPARENT);
            this.eraseSlider.setValue(this.drawView.getEraserStroke(), true);
            this.drawView.setStroke(this.drawView.getEraserStroke());
        } else if (view == this.colorButtonPanel) {
            showColorPicker();
        }
    }

    /**
     * Order matters here. The ImageLoader must exist before the synchronous photo load. The fonts
     * must be loaded before the text dialog is built. The filters must exist before initViews
     * starts the task that attaches them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        this.stickerViews = new ArrayList();
        setContentView(R.layout.activity_image_editing);
        this.gpuImage = new GPUImage(this);
        initImageLoader();

        // The key of the pickedImages entry is appended to the images content URI as the row id.
        this.originalBitmap = imageLoader.loadImageSync(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaUtils.pickedImages.get(MediaUtils.currentSlide).key).toString());
        // A photo that cannot be loaded closes the editor with RESULT_CANCELED, as Back does.
        if (this.originalBitmap == null) {
            finish();
            return;
        }

        instance = this;
        loadFontList();
        setupTextDialog();
        initFilterList();
        initViews();
        this.adView = (AdView) findViewById(R.id.ad_view);
        // The banner is shown only when the network is available, but the ad request below is
        // built and loaded in either case.
        if (MediaUtils.isNetworkAvailable(this)) {
            this.adView.setVisibility(View.VISIBLE);
        }
        this.adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        this.adView.loadAd(this.adRequest);
        MediaUtils.initAds(getApplicationContext(), getResources());
        MediaUtils.showAd();
    }

    /**
     * adView is still null when onCreate ended early because the photo failed to load, hence the
     * check.
     */
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Any touch on the photo first takes the selected sticker out of edit mode. The handler
     * returns true to receive the rest of the gesture, and it applies imageMatrix to photoView
     * after every event.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }

        // The mask drops the pointer index from the action.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Takes a snapshot of the matrix and the start point for dragging, and shows the grid
            // until the last finger lifts.
            case MotionEvent.ACTION_DOWN:
                this.savedMatrix.set(this.imageMatrix);
                this.startPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                this.touchPoints = null;
                this.gridLineView.setShowGrid(true);
                break;
            // Switches to zoom only if the fingers are more than 10 pixels apart; otherwise the
            // mode stays as it was. The touch points and start angle are recorded either way.
            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldSpacing = spacing(event);
                if (this.oldSpacing > 10.0F) {
                    this.savedMatrix.set(this.imageMatrix);
                    computeMidPoint(this.midPoint, event);
                    this.touchMode = 2;
                }
                this.touchPoints = new float[4];
                this.touchPoints[0] = event.getX(0);
                this.touchPoints[1] = event.getX(1);
                this.touchPoints[2] = event.getY(0);
                this.touchPoints[3] = event.getY(1);
                this.startAngle = rotationAngle(event);
                break;
            case MotionEvent.ACTION_UP:
                this.gridLineView.setShowGrid(false);
                break;
            // Setting the mode to 0 stops the remaining finger from moving the photo until a new
            // first touch.
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = 0;
                this.touchPoints = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging rebuilds the matrix from the snapshot plus the total offset since the
                // first touch. For example, a start at (100,100) and a finger now at (130,90)
                // translate the snapshot by (30,-10).
                if (this.touchMode == 1) {
                    this.imageMatrix.set(this.savedMatrix);
                    float dx = event.getX() - this.startPoint.x;
                    float dy = event.getY() - this.startPoint.y;
                    this.imageMatrix.postTranslate(dx, dy);
                } else if (this.touchMode == 2) {
                    // The zoom is relative to the spacing at the second touch and pivots on the
                    // recorded midpoint. For example, spacing that grows from 200 to 300 scales
                    // the snapshot by 1.5.
                    float newSpacing = spacing(event);
                    if (newSpacing > 10.0F) {
                        this.imageMatrix.set(this.savedMatrix);
                        float zoom = newSpacing / this.oldSpacing;
                        this.imageMatrix.postScale(zoom, zoom, this.midPoint.x, this.midPoint.y);
                    }
                    // Rotates by the change in finger angle since the second touch, around a pivot
                    // taken from the current matrix: its translation plus the x scale times half
                    // the view size. For example, a 1080-pixel-wide view with x scale 1.5 and x
                    // translation 0 gives a pivot x of 810.
                    if ((this.touchPoints != null) && (event.getPointerCount() == 2)) {
                        this.currentAngle = rotationAngle(event);
                        float rotation = this.currentAngle - this.startAngle;
                        float[] matrixValues = new float[9];
                        this.imageMatrix.getValues(matrixValues);
                        float translateX = matrixValues[2];
                        float translateY = matrixValues[5];
                        float scaleX = matrixValues[0];
                        float halfWidth = scaleX * (this.photoView.getWidth() / 2);
                        float halfHeight = scaleX * (this.photoView.getHeight() / 2);
                        this.imageMatrix.postRotate(rotation, halfWidth + translateX, halfHeight + translateY);
                    }
                }
                break;
        }
        this.photoView.setImageMatrix(this.imageMatrix);
        return true;
    }

    /**
     * Writes resultBitmap in doInBackground through saveToFile and then scans the file in
     * onPostExecute on the main thread. The scan leads to returnImageResult, which finishes the
     * activity. filePath carries the target path from the background step to the post-execute
     * step.
     */
    public class SaveImageTask extends AsyncTask {
        String filePath = "";

        public SaveImageTask() {
        }

        protected Void saveToFile(Void... params) {
            try
            {
                this.filePath = MediaUtils.imageList.get(MediaUtils.currentSlide).value;
                Log.d("Saved file", "" + this.filePath);
                // The old file and its MediaStore row are removed before the new JPEG is written
                // to the same path.
                deleteImageFile(new File(filePath));
                File outputFile = new File(this.filePath);
                // Writes at JPEG quality 100 to the path stored in imageList at currentSlide. On
                // IOException the task still finishes, and the scan in onPostExecute
                // still runs.
                FileOutputStream out = new FileOutputStream(outputFile);
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Scans the absolute form of the path that was written. If filePath is empty because the
         * lookup never ran, the scan gets the absolute path of an empty name.
         */
        protected void scanSavedFile(Void result) {
            super.onPostExecute(result);
            scanMediaFile(new File(filePath).getAbsolutePath());
        }

        protected Object doInBackground(Object[] params) {
            return saveToFile((Void[]) params);
        }

        protected void onPostExecute(Object result) {
            scanSavedFile((Void) result);
        }
    }

    /**
     * Does no work in the background and always returns true. The main-thread onPostExecute then
     * attaches filterAdapter, so the attach happens only after the calling code has finished.
     */
    class FilterLoadTask extends AsyncTask {
        FilterLoadTask() {
        }

        protected Boolean loadFiltersInBackground(Void... params) {
            return true;
        }

        protected void applyFilterAdapter(Boolean result) {
            super.onPostExecute(result);
            // Clears the old child views before the adapter is set again, both on first load and
            // when the filter panel reopens.
            filterRecycler.removeAllViews();
            filterRecycler.setAdapter(filterAdapter);
        }

        protected Object doInBackground(Object[] params) {
            return loadFiltersInBackground((Void[]) params);
        }

        protected void onPostExecute(Object result) {
            applyFilterAdapter((Boolean) result);
        }
    }
}
