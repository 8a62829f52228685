/*
 * Lists the videos that MediaStore files under the "Image Slideshow Maker" bucket, newest first,
 * in a vertical RecyclerView, and swaps in an empty-state layout when there are none. onCreate
 * runs in a set order: ads, the empty list, the image loader, the views, then loadVideos. The
 * adapter is built last, over the list once it is filled. Both the back button and system back go
 * to a fresh HomeScreen, and Create goes to SelectImageScreen.
 */
package sa.pribelio.photovideomaker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.adapter.VideoListAdapter;
import sa.pribelio.photovideomaker.model.VideoItem;
import sa.pribelio.photovideomaker.common.MediaUtils;

public class MyVideoListActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView videoRecycler;
    /**
     * Filled once by loadVideos; the adapter built afterwards gets this same list.
     */
    ArrayList<VideoItem> videoList;
    ImageLoader imageLoader;
    Button backButton;
    Button createButton;
    AdRequest adRequest;
    LinearLayout emptyLayout;
    private AdView adView;

    /**
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving thumbnail memory. The weak
     * memory cache lets the garbage collector reclaim cached bitmaps. Loaded images fade in over
     * 400 ms.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
    void initViews(){
        createButton = (Button)findViewById(R.id.btnCreateStory);
        createButton.setOnClickListener(this);
        emptyLayout = (LinearLayout)findViewById(R.id.addStoryLayout);
        backButton = (Button)findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        videoRecycler= (RecyclerView)findViewById(R.id.list);
        // The list's own size does not depend on its content, which lets RecyclerView skip
        // relayout of the view on data changes.
        videoRecycler.setHasFixedSize(true);

        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        videoRecycler.setLayoutManager(linearLayout);
        MediaUtils.initAds(getApplicationContext(),getResources());
        MediaUtils.showAd();
    }
    /**
     * Turns each row into a VideoItem of media id, file path (DATA) and duration in milliseconds.
     * With zero rows it hides the list and shows emptyLayout. The cursor is closed in both cases.
     */
    void loadVideos() {
        Cursor cursor = queryVideos();

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                VideoItem vi = new VideoItem(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                videoList.add(vi);
            }
            Log.d("Video Count",""+videoList.size());
            Log.d("folder Count",""+cursor.getCount());
        }else
        {

            videoRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }
    /**
     * Passing null as the projection returns all columns. The match is on the bucket's display
     * name, the folder's last path segment, so any folder with that name counts, not just the one
     * createAppDirectories makes. DATE_ADDED DESC puts the newest first.
     */
    protected Cursor queryVideos() {

        String selectionArgs[] = new String[1];
        selectionArgs[0] = "Image Slideshow Maker";
        return this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " = ? " , selectionArgs,
                MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
    }

    /**
     * HomeScreen finished itself when it opened this screen, so a new one is started here before
     * this one finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this,HomeScreen.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v== backButton){
            // The on-screen back button takes the same path as system back.
            onBackPressed();
        }else if(v == createButton){
            Intent in = new Intent(getApplicationContext(),SelectImageScreen.class);
            startActivity(in);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_list);
        adView = (AdView) findViewById(R.id.ad_view);
        // The banner is made visible only when a network is available.
        if (MediaUtils.isNetworkAvailable(MyVideoListActivity.this)) {
            adView.setVisibility(View.VISIBLE);
        }
        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        adView.loadAd(adRequest);
        videoList = new ArrayList<VideoItem>();
        initImageLoader();
        initViews();
        loadVideos();
        // Built after loadVideos, so the adapter starts with the full list and needs no change
        // notification.
        VideoListAdapter videoAdapter = new VideoListAdapter(this,videoList,imageLoader);
        videoRecycler.setAdapter(videoAdapter);

    }
}
