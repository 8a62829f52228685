/*
 * onCreate makes sure the shared count list exists, then initViews resets the picks and starts the
 * banner and interstitial ads. BucketLoadTask queries the distinct image buckets off the main
 * thread, and its completion fills the spinner and the grid with the first bucket. Choosing
 * another bucket reloads the images list and replaces the grid adapter. addImage and the Delete
 * button change MediaUtils.pickedImages and MediaUtils.selectedList together. Next leaves with the
 * picks still in MediaUtils for ArrangeImageScreen, while Back sets pickedImages to null and
 * returns to HomeScreen.
 */
package sa.pribelio.photovideomaker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.adapter.SelectImageAdapter;
import sa.pribelio.photovideomaker.adapter.SelectedImagesAdapter;
import sa.pribelio.photovideomaker.model.IndexedLabel;
import sa.pribelio.photovideomaker.model.NamedCount;
import sa.pribelio.photovideomaker.model.StringPair;
import sa.pribelio.photovideomaker.common.MediaUtils;

/**
 * Picker for the slideshow. It shows a spinner of image buckets, a four-column grid for the chosen
 * bucket and a horizontal strip of picks. Picks live in MediaUtils.pickedImages and per-photo counts
 * in MediaUtils.selectedList; Next needs at least two picks.
 */
public class SelectImageScreen extends AppCompatActivity implements View.OnClickListener{
    Button nextButton;
    Button backButton;
    private AdView adView;
    private InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Filled in step with bucketNames, so spinner position i maps to buckets.get(i).
     */
    ArrayList<IndexedLabel> buckets = new ArrayList<>();
    public  SelectImageAdapter imageAdapter;
    public RecyclerView imageRecycler;
    Spinner bucketSpinner;
    ArrayAdapter<String> bucketAdapter;
    /**
     * Raw list of bucket display names fed to the spinner's adapter.
     */
    ArrayList bucketNames=new ArrayList();
    /**
     * A single list object, reused for each bucket; loadImages empties it before refilling.
     */
    ArrayList<StringPair> images;
    ImageLoader imageLoader;
    SelectImageScreen activity;
    public TextView selectedCountView;
    public TextView maxLimitView;
    public  RecyclerView selectedRecycler;
    SelectedImagesAdapter selectedAdapter;
    Button deleteButton;


    /**
     * Same setup as in MyVideoListActivity: RGB_565 bitmaps, a weak memory cache and a 400 ms
     * fade-in, set on the shared ImageLoader instance.
     */
    private void  initImageLoader() {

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



    /**
     * Filters on both display name and bucket id; the id arrives as text made from the int read in
     * loadBuckets. Each row becomes StringPair(id, path), in the same order addImage uses for
     * picks.
     */
    void loadImages(String bucketName,String bucketId) {
        String selectionArgs[] = new String[2];
        selectionArgs[0] = bucketName;
        selectionArgs[1] = bucketId;
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ? and " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ?" , selectionArgs,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        // Created on first use, otherwise cleared so the previous bucket's images do not linger.
        if(images==null) {
            images = new ArrayList<StringPair>();
        }
        else
        {
            images.clear();
        }
        // With zero rows the list is left empty, and the grid shows nothing.
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                StringPair image = new StringPair(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                images.add(image);
            }
            Log.d("Video Count in Section", "" + images.size());

        }

        cursor.close();
    }
    /**
     * Accepts a pick only while fewer than 50 are held; otherwise it just shows a toast. Counts
     * are replaced, not mutated. For example, with ("12", 2) stored, another pick of image 12
     * stores ("12", 3) and the counter shows 3. An image not yet listed starts at 1.
     */
    public void addImage(String path, String  imageId,TextView counter) {
        if(MediaUtils.pickedImages.size()<50) {
            boolean isNewImage = true;
            int count = 1;

            // Scans for this id. selectedList holds at most one entry per id, because a new entry
            // is added only when this scan finds none.
            for (int i = 0; i < MediaUtils.selectedList.size(); i++) {
                if (MediaUtils.selectedList.get(i).imageId.equals(imageId)) {
                    isNewImage = false;
                    Log.d("ocounter", "" + MediaUtils.selectedList.get(i).count);
                    count = MediaUtils.selectedList.get(i).count + 1;
                    Log.d("Counter", "" + count);

                    NamedCount imageCount = new NamedCount(MediaUtils.selectedList.get(i).imageId, count);
                    MediaUtils.selectedList.set(i, imageCount);

                    break;
                }
            }

            if (isNewImage) {
                NamedCount imageCount = new NamedCount(imageId, count);
                MediaUtils.selectedList.add(imageCount);
            }
            counter.setText("" + count);
            StringPair selectedFile = new StringPair(imageId, path);
            // pickedImages gets one entry per tap. An image tapped three times appears three times
            // here, while selectedList has one entry for it with count 3.
            MediaUtils.pickedImages.add(selectedFile);
            if (MediaUtils.pickedImages.size() > 0) {
                // The first pick replaces the hint text with the strip of picks.
                maxLimitView.setVisibility(View.GONE);
                selectedRecycler.setVisibility(View.VISIBLE);
            }
            selectedCountView.setText("Selected (" + MediaUtils.pickedImages.size() + ")");
            // The new pick is at the end, so its index is count minus one; after the third pick,
            // position 2 is announced.
            selectedAdapter.notifyItemInserted(selectedRecycler.getAdapter().getItemCount() - 1);

            // Scrolls the strip so the newest pick is in view.
            selectedRecycler.scrollToPosition(selectedAdapter.getItemCount() - 1);
        }else
        {
            Toast.makeText(SelectImageScreen.this,"No More Selected",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Every visit starts with an empty pick list and empty counts in selectedList.
     */
    void initViews(){
        imageRecycler = (RecyclerView)findViewById(R.id.recycler_view);
        // Four-column grid for the images of the chosen bucket.
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        backButton = (Button)findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        layoutManager.setAutoMeasureEnabled(true);
        imageRecycler.setLayoutManager(layoutManager);
        bucketSpinner = (Spinner)findViewById(R.id.spinner_label);
        bucketSpinner.setVisibility(View.VISIBLE);
        selectedCountView = (TextView)findViewById(R.id.selText);
        maxLimitView = (TextView)findViewById(R.id.maxLimit);
        deleteButton =(Button)findViewById(R.id.btnDelete);
        nextButton = (Button)findViewById(R.id.btnNext);
        deleteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The listener is attached here, but the spinner gets its items only after BucketLoadTask
        // finishes.
        bucketSpinner.setOnItemSelectedListener(bucketSelectedListener);
        selectedRecycler = (RecyclerView) findViewById(R.id.my_recycler_frame);
        selectedRecycler.setNestedScrollingEnabled(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);

        linearLayoutManager.setAutoMeasureEnabled(true);
        selectedRecycler.setItemAnimator(new DefaultItemAnimator());
        selectedRecycler.setLayoutManager(linearLayoutManager);
        // pickedImages can be null after onBackPressed, so it is recreated here.
        if (MediaUtils.pickedImages == null) {
            MediaUtils.pickedImages = new ArrayList<StringPair>();
        }
        else
        {
            MediaUtils.pickedImages.clear();
        }
        // selectedList must already exist; onCreate creates it before calling this method.
        MediaUtils.selectedList.clear();
        // The adapter is bound to the pickedImages list object itself, so later adds and clears
        // show after a notify call.
        selectedAdapter = new SelectedImagesAdapter(SelectImageScreen.this,MediaUtils.pickedImages,imageLoader);
        selectedRecycler.setAdapter(selectedAdapter);
        adView = (AdView) findViewById(R.id.ad_view);
        if(MediaUtils.isNetworkAvailable(SelectImageScreen.this))
        {
            adView.setVisibility(View.VISIBLE);
        }

        interstitialAd = new InterstitialAd(this);
        String unitId = getResources().getString(R.string.iid);
        interstitialAd.setAdUnitId(unitId);
        // This request, with its test device, loads the banner; the interstitial builds its own
        // plain request in loadInterstitial.
        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        // A new interstitial is loaded as soon as one is closed, so one can be ready for the next
        // showInterstitial.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }


        });
        loadInterstitial();
        adView.loadAd(adRequest);

    }
    public void showInterstitial() {
        // Show the ad if it's ready, otherwise load another one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }
    /**
     * Each selection reloads images for buckets.get(position) and replaces the grid with a new
     * adapter over that list.
     */
    Spinner.OnItemSelectedListener bucketSelectedListener
            = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(Spinner parentView, View selectedItemView,
                                   int position, long id) {
            loadImages(buckets.get(position).label,""+(buckets.get(position).id));

            imageAdapter = new SelectImageAdapter(imageLoader,SelectImageScreen.this,images);
            imageRecycler.setAdapter(imageAdapter);

        }


    };
    /**
     * Starts a load only when none is in flight and none is ready, so repeated calls do not stack
     * requests.
     */
    protected void loadInterstitial() {
        if (!interstitialAd.isLoading()&& !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                   .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Runs on the background thread of BucketLoadTask. It appends to buckets and bucketNames,
     * which the UI reads only afterwards in onPostExecute.
     */
    void loadBuckets() {
        Cursor cursor = queryBuckets();

        if (cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                // get the folder/Bucket name
                String name=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                bucketNames.add(name);
                int id =cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));

                IndexedLabel bucket = new IndexedLabel(id,name);
                buckets.add(bucket);

            }
        }
        cursor.close();

    }
    protected Cursor queryBuckets() {
        // The "Distinct " prefix on the first column makes the SELECT built from this projection
        // return each bucket once, not once per image. No sort order is given, so the spinner
        // follows the provider's order.
        return this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "Distinct " + MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME },
                null,null, null);
    }

    /**
     * super.onBackPressed finishes this screen, and a new HomeScreen is started. pickedImages is
     * set to null here, and initViews creates it again on the next visit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(getApplicationContext(),HomeScreen.class);
        startActivity(in);
        if(MediaUtils.pickedImages!=null)
        {
            MediaUtils.pickedImages=null;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v== deleteButton)
        {

            // Both lists are cleared together, so the photo counts stay in step with the picks.
            MediaUtils.pickedImages.clear();
            MediaUtils.selectedList.clear();
            selectedAdapter.notifyDataSetChanged();
            selectedCountView.setText("Selected (" + MediaUtils.pickedImages.size() + ")");
            // Right after clearing, the size is 0, so the hint comes back and the strip is hidden.
            if (MediaUtils.pickedImages.size() <= 0) {
                maxLimitView.setVisibility(View.VISIBLE);
                selectedRecycler.setVisibility(View.GONE);
            }
        }else if(v==nextButton)
        {
            // With fewer than two picks, Next does nothing and shows no message.
            if(MediaUtils.pickedImages.size()>=2) {
                Intent intent = new Intent(SelectImageScreen.this, ArrangeImageScreen.class);
                startActivity(intent);
                // The picks stay in MediaUtils, where ArrangeImageScreen can read them after this
                // screen is gone.
                finish();
            }
        }else if(v == backButton)
        {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        activity= this;
        initImageLoader();
        // Created once; initViews empties it on each visit. It must exist before initViews.
        if(MediaUtils.selectedList==null) {
            MediaUtils.selectedList = new ArrayList<NamedCount>();
        }
        setContentView(R.layout.activity_select_image_screen);
        initViews();
        // Started after initViews, because its completion step uses the spinner and the grid
        // recycler that initViews sets up.
        new BucketLoadTask().execute();


    }
    /**
     * doInBackground and onPostExecute forward to the two named methods: the MediaStore query runs
     * off the main thread, and the view updates run back on it.
     */
    class BucketLoadTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean loadBucketsInBackground(Void... params) {
            loadBuckets();
            return true;
        }

        protected void onBucketsLoaded(Boolean b) {
            super.onPostExecute(b);

            bucketAdapter= new ArrayAdapter<String>(SelectImageScreen.this,R.layout.row_spn_dropdown,R.id.row_spn_tv,bucketNames);
            bucketSpinner.setAdapter(bucketAdapter);
            // no image buckets on the device
            if (buckets.isEmpty()) {
                return;
            }
            // Selects the first bucket and loads its images here as well, so the grid is filled
            // right after the buckets arrive.
            bucketSpinner.setSelection(0);
            loadImages(buckets.get(0).label,""+(buckets.get(0).id));
            Log.d("Item in bucket",""+images.size());
            imageAdapter = new SelectImageAdapter(imageLoader,SelectImageScreen.this,images);
            imageRecycler.setAdapter(imageAdapter);


        }


        @Override
        protected Boolean doInBackground(Void[] objects) {
            return loadBucketsInBackground(objects);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onBucketsLoaded(aBoolean);
        }
    }
    @Override
    protected void onDestroy() {

        // The banner is released before the interstitial is shown or loaded as the screen goes
        // away.
        if (adView != null) {
            adView.destroy();
        }
        showInterstitial();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner along with the activity.
        if (adView != null) {
            adView.resume();
        }
    }

}
