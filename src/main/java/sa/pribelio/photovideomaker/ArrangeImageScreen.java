package sa.pribelio.photovideomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rey.material.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import sa.pribelio.photovideomaker.adapter.ArrangeImageAdapter;
import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.helper.ItemDragHelper;
import sa.pribelio.photovideomaker.helper.ItemTouchCallback;

/**
 * Three-column grid of the picks in MediaUtils.pickedImages, reordered by dragging. Next writes them
 * in the shown order as square slides into the tempM folder and opens SlideMakerActivity.
 */
public class ArrangeImageScreen extends AppCompatActivity implements ItemDragHelper, View.OnClickListener {
    public static ArrangeImageScreen instance;
    RecyclerView imageRecycler;
    ArrangeImageAdapter imageAdapter;
    ItemTouchHelper itemTouchHelper;
    Button backButton;
    Button nextButton;
    Button addPhotoButton;
    LinearLayout addPhotoLayout;

    void initViews() {
        imageRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        backButton = (Button) findViewById(R.id.btnBack);
        nextButton = (Button) findViewById(R.id.btnNext);
        addPhotoLayout = (LinearLayout) findViewById(R.id.addPhotoLayout);
        addPhotoButton = (Button) findViewById(R.id.btnAddPhoto);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);

        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter reads and reorders MediaUtils.pickedImages directly.
        imageAdapter = new ArrangeImageAdapter(this, this);
        imageRecycler.setAdapter(imageAdapter);
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(imageAdapter));
        itemTouchHelper.attachToRecyclerView(imageRecycler);

        if (MediaUtils.pickedImages.isEmpty()) {
            showAddPhotoView();
        }
    }

    /**
     * Replaces the grid with the add-photo prompt. The adapter calls this when the last pick is
     * deleted.
     */
    public void showAddPhotoView() {
        imageRecycler.setVisibility(View.GONE);
        addPhotoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Starts HomeScreen again because HomeScreen finished itself earlier.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == nextButton) {
            if (MediaUtils.pickedImages.size() > 0) {
                new SaveSlidesTask().execute();
            }
        } else if (v == addPhotoButton) {
            startActivity(new Intent(getApplicationContext(), SelectImageScreen.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_arrange_image_screen);
        initViews();
    }

    /**
     * Empties tempM, then writes each pick as tempM/slide_00001.jpg, slide_00002.jpg and so on,
     * the pattern the ffmpeg command in SlideMakerActivity reads. Each slide is a black square of
     * screen width with the picture fitted in its centre, and is added to the media store so
     * SlideMakerActivity finds it in the "tempM" bucket.
     */
    void saveSlides() {
        File tempDir = new File(MediaUtils.outputFolder + "/tempM");
        if (tempDir.exists()) {
            for (File f : tempDir.listFiles()) {
                MediaUtils.removeFromMediaStore(this, f, "image/*");
                f.delete();
            }
        } else {
            tempDir.mkdirs();
        }

        int side = MediaUtils.getScreenWidth();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < MediaUtils.pickedImages.size(); i++) {
            Bitmap source = BitmapFactory.decodeFile(MediaUtils.pickedImages.get(i).value);
            Bitmap slide = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(slide);
            canvas.drawColor(Color.BLACK);
            // Scale to fit inside the square, keeping the aspect ratio.
            float scale = Math.min((float) side / source.getWidth(), (float) side / source.getHeight());
            float width = source.getWidth() * scale;
            float height = source.getHeight() * scale;
            float left = (side - width) / 2f;
            float top = (side - height) / 2f;
            canvas.drawBitmap(source, null, new RectF(left, top, left + width, top + height), paint);
            source.recycle();

            // Locale.US keeps the digits ASCII, so the name matches ffmpeg's slide_%05d.jpg.
            File file = new File(tempDir, String.format(Locale.US, "slide_%05d.jpg", i + 1));
            try {
                FileOutputStream out = new FileOutputStream(file);
                slide.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            slide.recycle();
            MediaUtils.addToMediaStore(this, file, "image/jpeg");
        }
    }

    class SaveSlidesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            saveSlides();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            startActivity(new Intent(ArrangeImageScreen.this, SlideMakerActivity.class));
            finish();
        }
    }
}
