package sa.pribelio.photovideomaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterViewFlipper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.Slider;
import com.rey.material.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import sa.pribelio.photovideomaker.adapter.ImageSlideAdapter;
import sa.pribelio.photovideomaker.adapter.ThumbnailAdapter;
import sa.pribelio.photovideomaker.adapter.MusicAdapter;
import sa.pribelio.photovideomaker.model.MediaItem;
import sa.pribelio.photovideomaker.model.StringPair;
import sa.pribelio.photovideomaker.common.MediaUtils;

/**
 * The activity is its own TextWatcher for the music search box, its own click listener for most
 * buttons and tab layouts, and its own position listener for all three sliders, so each callback
 * tells the sources apart by comparing the view or slider reference.
 */
public class SlideMakerActivity extends AppCompatActivity implements TextWatcher, OnClickListener, Slider.OnPositionChangeListener {
    /**
     * Set to the running activity in onCreate, so code outside the activity can reach it through
     * the class.
     */
    public static SlideMakerActivity instance;
    public ArrayList<StringPair> selectedImages = new ArrayList<StringPair>();
    ThumbnailAdapter frameAdapter;
    MusicAdapter musicAdapter;
    String musicPath;

    /**
     * Total preview length in seconds, always recomputed as image count times slideDuration; play,
     * the countdown and buildCommand all read it.
     */
    int movieLength;
    /**
     * Seconds each slide stays on screen; it is set to 2 when images finish loading and changed by
     * timerSlider within its range of 1 to 10.
     */
    int slideDuration;
    int remainingDuration;
    View backgroundView;
    AdView adView;
    AdRequest adRequest;
    CountDownTimer countDownTimer;
    FFmpeg ffmpeg;
    /**
     * True only while a track has been prepared successfully in selectMusic; play, stop, edit and
     * buildCommand add music only when it is set.
     */
    boolean hasMusic = false;
    Handler handler = new Handler();
    /**
     * Position in the track, in milliseconds, chosen on musicSlider; stopSlideshow rewinds to it
     * and buildCommand turns it into ffmpeg's -ss offset.
     */
    int musicStartPosition = 0;
    Handler slideshowHandler = new Handler();
    /**
     * Request code shared by startActivityForResult on the edit button and the check in
     * onActivityResult.
     */
    static int editRequestCode = 0;
    /**
     * Receives the touches that the flipper's touch listener forwards and turns horizontal flings
     * into slide changes through SwipeListener.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new SwipeListener());
    private ArrayList<String> frameList;
    private AdapterViewFlipper imageFlipper;
    ImageSlideAdapter slideAdapter;
    EditText searchEdit;
    Dialog dialog;
    Dialog playerDialog;
    Dialog musicDialog;
    private MediaPlayer mediaPlayer;
    /**
     * Clears both shared media lists, then opens the preview for the path held in
     * MediaUtils.videoPath. System.exit(0) ends the whole process after startActivity, so nothing
     * after it in the app's current state survives.
     */
    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (MediaUtils.imageList.size() > 0)
                MediaUtils.imageList.clear();
            if (MediaUtils.pickedImages.size() > 0)
                MediaUtils.pickedImages.clear();

            slideshowHandler.removeCallbacks(stopRunnable);
            Intent intent = new Intent(SlideMakerActivity.this, VideoPreviewActivity.class);
            intent.putExtra("videopath", MediaUtils.videoPath);
            intent.putExtra("fromactivity", "Slide");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);
        }
    };
    FrameLayout frameContainer;
    Button clearButton, backButton, playButton, editButton, saveButton;
    /**
     * Moves playerSlider to the preview player's position and reposts itself every 100 ms;
     * playMusic starts the loop and only the player dialog's close button removes it.
     */
    Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            playerSlider.setValue(mediaPlayer.getCurrentPosition(), true);
            handler.postDelayed(seekRunnable, 100);
        }
    };
    Slider musicSlider, timerSlider, playerSlider;
    TextView musicNameText, startDurationText, slideDurationText, movieLengthText,
            slideNumberText, leftSeekText, rightSeekText;
    ImageView frameImage;
    String framePath;
    LinearLayout musicTabLayout, timerTabLayout, frameTabLayout, musicPlayerLayout, frameLayout, timerLayout, musicLayout,
            addMusicLayout, removeMusicLayout, closeTimeLayout, closeMusicLayout, closeFrameLayout, buttonLayout, mainPlayerLayout;
    RecyclerView frameRecycler, musicRecycler;
    Button frameButton, musicButton, timerButton, addMusicButton, stopButton;
    ImageLoader imageLoader;
    SeekBar seekBar;

    /**
     * Formats milliseconds as hours:minutes:seconds. For 3723000 ms, hours is 1, minutes is the
     * full 62 (printed modulo 60 as 02) and seconds is 3, which gives "01:02:03", or "1:02:03"
     * when padHours is false.
     */
    public static String formatTime(long millis, boolean padHours) {
        long hours = (millis / (1000l * 60l * 60l));
        long minutes = (millis / (1000l * 60l));
        // Seconds are taken from what remains after whole minutes are removed, so they stay in 0
        // to 59 without a modulo.
        long seconds = (millis - (1000l * 60l * minutes)) / 1000l;

        String text = (padHours && hours < 10 ? "0" : "") + hours + ":";
        text += (minutes % 60 < 10 ? "0" : "") + minutes % 60 + ":";
        text += (seconds < 10 ? "0" : "") + seconds;
        return text;
    }

    /**
     * Starts a new countdown for the whole movie and cancels any running one first, so two timers
     * never update the seek bar together.
     */
    private void startCountdown(long millisInFuture) {
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onFinish() {
                // When the countdown reaches zero, the preview stops and rewinds exactly as the
                // stop button does.
                stopSlideshow();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                slideNumberText.setText("Slide " + (imageFlipper.getDisplayedChild() + 1));
                int seconds = ((int) millisUntilFinished / 1000);
                // Elapsed time is the total movie length minus what is left. With a movieLength of
                // 10 s and 7400 ms remaining, val is 2600, so the left label shows "00:00:02" and
                // the seek bar, whose maximum the play button sets to 10000, moves to 2600.
                int val = (movieLength * 1000) - (int) millisUntilFinished;
                leftSeekText.setText(formatTime(val, true));
                seekBar.setProgress(val);
            }
        };
        countDownTimer.start();
    }

    /**
     * Closes the soft keyboard attached to the given window token; the music dialog calls it after
     * clearing its search box.
     */
    private void hideKeyboard(Context mContext, IBinder windowToken) {
        // Hide the Keyboard
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Sets up the shared ImageLoader once per process: a weak-reference memory cache, memory and
     * disk caching, RGB_565 bitmaps at 2 bytes per pixel instead of ARGB_8888's 4, and a 400 ms
     * fade-in.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();

        imageLoader = ImageLoader.getInstance();
        // The loader is a singleton, so if another screen has already initialised it, its existing
        // configuration is kept.
        if (!imageLoader.isInited())
            imageLoader.init(config);
    }

    /**
     * Loads the ffmpeg binary for this device. A failure, whether reported through the callback or
     * thrown as an exception, shows the dialog that closes the activity.
     */
    private void checkFfmpegSupport() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    /**
     * Shows a dialog that can't be cancelled and whose only button finishes this activity, so the
     * editor cannot be used without ffmpeg.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Device not supported").setMessage("ffmpeg not supported on your device").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();

    }

    /**
     * Handles all three sliders. musicSlider picks where the background track starts, playerSlider
     * seeks in the preview dialog, and timerSlider sets the slide duration. Changes made by code,
     * such as setValue calls, are ignored through the fromUser checks.
     */
    @Override
    public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        if (slider == musicSlider) {
            if (fromUser) {
                Log.d("new value", "" + newValue);
                mediaPlayer.seekTo(newValue);
                // The player's own position is stored rather than newValue, so musicStartPosition
                // matches where the MediaPlayer actually landed after the seek.
                musicStartPosition = mediaPlayer.getCurrentPosition();
                startDurationText.setText("Start : " + formatTime(mediaPlayer.getCurrentPosition(), true));
            }

        } else if (slider == playerSlider) {
            if (fromUser) {
                mediaPlayer.seekTo(newValue);
            }
        } else if (slider == timerSlider) {
            if (fromUser) {
                slideDuration = newValue;
                slideDurationText.setText("Slide Change Duration : " + newValue + " Sec.");
                // Movie length follows the new duration at once: 5 images at 3 seconds give a
                // movieLength of 15 s and a flip interval of 3000 ms.
                movieLength = MediaUtils.imageList.size() * newValue;
                movieLengthText.setText("Movie Length : " + movieLength + " Sec.");
                imageFlipper.setFlipInterval(newValue * 1000);
            }
        }
    }

    /**
     * Previews a track in the full-screen player dialog. The dialog is shown before loading, and
     * if setDataSource or prepare throws, the method returns without starting playback or the
     * slider loop.
     */
    public void playMusic(String path) {
        musicPath = path;
        playerDialog.show();
        // The shared player may still hold a selected or playing track, so it is reset before a
        // new data source is set.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.start();
        // The slider range is the track duration in milliseconds, the same unit that seekRunnable
        // writes and onPositionChanged passes back to seekTo.
        playerSlider.setValueRange(0, mediaPlayer.getDuration(), true);

        handler.postDelayed(seekRunnable, 100);
    }

    /**
     * Makes the given track the slideshow's background music. It closes the music dialog, swaps
     * the add and remove controls, and prepares the track without starting it, so playback begins
     * only when the play button is pressed.
     */
    public void selectMusic(String path, String name) {
        hasMusic = true;
        musicPath = path;
        musicPlayerLayout.setVisibility(View.VISIBLE);
        addMusicLayout.setVisibility(View.GONE);
        removeMusicLayout.setVisibility(View.VISIBLE);

        musicDialog.dismiss();
        mediaPlayer.reset();
        searchActive = false;
        // Clearing the search box runs onTextChanged, which resets mediaPlayer; doing it before
        // setDataSource keeps the track prepared below from being discarded.
        searchEdit.setText("");
        hideKeyboard(getApplicationContext(), searchEdit.getWindowToken());

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            musicSlider.setValue(mediaPlayer.getCurrentPosition(), true);
            // musicSlider spans the whole track in milliseconds, and its value starts at the
            // prepared position, normally 0.
            musicSlider.setValueRange(0, mediaPlayer.getDuration(), true);
            startDurationText.setText(formatTime(mediaPlayer.getCurrentPosition(), true));
            musicNameText.setText(name);
        } catch (IOException e) {
            // If the track cannot be prepared, hasMusic goes back to false, so play and save
            // proceed without audio even though the music controls stay visible.
            hasMusic = false;
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Queries MediaStore for audio whose display name starts with filter and whose path ends in
     * .mp3, newest first. With an empty filter the name pattern is just "%", which matches every
     * name. Each row becomes a MediaItem of id, name, path and duration.
     */
    void loadMusic(String filter) {
        ContentResolver musicResolver = getContentResolver();
        String where = MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " LIKE ? ";
        String[] params = {filter + "%", "%.mp3"};
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, params, MediaStore.Audio.Media.DATE_ADDED + " DESC");

        ArrayList<MediaItem> musicList = new ArrayList<>();
        if (musicCursor.getCount() > 0) {
            while (musicCursor.moveToNext()) {
                MediaItem item = new MediaItem(musicCursor.getString(musicCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)), musicCursor.getString(musicCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)), musicCursor.getString(musicCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)), musicCursor.getLong(musicCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)));
                musicList.add(item);
            }
        }

        Log.d("Music", "" + musicList.size());
        musicCursor.close();

        // During a search the existing adapter gets the new list. Otherwise a new adapter is
        // created, which LoadMusicTask attaches to musicRecycler once it finishes.
        if (searchActive)
            musicAdapter.setTracks(musicList);
        else
            musicAdapter = new MusicAdapter(getApplicationContext(), musicList);
    }

    /**
     * True while a frame overlay is chosen; buildCommand adds framePath as an extra ffmpeg input
     * only when it is set.
     */
    boolean hasFrame = false;

    /**
     * Position 0 removes the frame. Any other position loads that frame list entry, scales it to a
     * square of the screen's width, saves it as a PNG for ffmpeg and shows it over the slides.
     */
    public void showFrame(int position) {
        if (position == 0) {
            hasFrame = false;
            frameImage.setImageBitmap(null);
        } else {
            hasFrame = true;

            Bitmap frameBitmap = imageLoader.loadImageSync(frameList.get(position));

            // The square matches frameContainer, which initViews sizes to screen width by screen
            // width, so the overlay covers the slide area exactly.
            int side = MediaUtils.getScreenWidth();
            Bitmap dest = Bitmap.createScaledBitmap(frameBitmap, side, side, true);

            try {
                // A single fixed file under MediaUtils.outputFolder is overwritten on each selection.
                // buildCommand passes this path to ffmpeg as the overlay input.
                framePath = MediaUtils.outputFolder + "/" + "tempM/frame.png";
                File destFile = new File(framePath);
                FileOutputStream fos = new FileOutputStream(destFile);
                // PNG is lossless, so the quality argument of 70 has no effect on the written
                // file.
                dest.compress(Bitmap.CompressFormat.PNG, 70, fos);
                fos.close();
                // From KitKat onwards a single file is scanned through
                // ACTION_MEDIA_SCANNER_SCAN_FILE; older versions get the broader
                // ACTION_MEDIA_MOUNTED broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(destFile);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);
                } else {
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            frameImage.setImageBitmap(dest);
        }
    }

    /**
     * Appends to MediaUtils.imageList a StringPair of MediaStore id and file path for each image
     * in the bucket "tempM" whose path also contains the given folder name.
     */
    void loadImages() {
        String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] params = {"tempM"};
        ContentResolver imageResolver = getContentResolver();
        // The query has no sort order, so slides come in whatever order MediaStore returns.
        Cursor imageCursor = imageResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, params, null);

        if (imageCursor.getCount() > 0) {
            int index = 0;
            while (imageCursor.moveToNext()) {
                String data = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (data.contains("Image Slideshow Maker")) {
                    MediaUtils.imageList.add(new StringPair(imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)), imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
                    // index counts only the images added here, so this log reads the entry just
                    // added; that holds because onCreate gives imageList a fresh empty list before
                    // this runs.
                    Log.d("image", "image Path: " + MediaUtils.imageList.get(index).value + " id " + MediaUtils.imageList.get(index).key);
                    ++index;
                }
            }

            Log.d("ImageCount", "" + MediaUtils.imageList.size());
        }
        imageCursor.close();
    }

    /**
     * Builds the full-screen track preview dialog once. Its close button stops the player, stops
     * the slider loop and hides the dialog, and it cannot be dismissed any other way because
     * cancel is off.
     */
    void setupPlayerDialog() {
        playerDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        playerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playerDialog.setCancelable(false);
        playerDialog.setContentView(R.layout.player_forground_dialog);

        Button btnCancel = (Button) playerDialog.findViewById(R.id.btnClosePDialog);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mediaPlayer.reset();
                // Without this removal seekRunnable would keep reposting itself and reading the
                // reset player.
                handler.removeCallbacks(seekRunnable);
                playerDialog.dismiss();
            }
        });

        playerSlider = (Slider) playerDialog.findViewById(R.id.sldFMpPlayer);
        playerSlider.setOnPositionChangeListener(this);
    }

    /**
     * Builds the track picker dialog and starts LoadMusicTask. The task attaches its adapter in
     * onPostExecute, on the UI thread, after this method has assigned musicRecycler.
     */
    void setupMusicDialog() {
        new LoadMusicTask().execute(new Void[0]);
        musicDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        musicDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        musicDialog.setContentView(R.layout.popup_music_select);

        Button btnCancel = (Button) musicDialog.findViewById(R.id.btnCloseMusicDialog);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                musicDialog.dismiss();
                searchActive = false;
                searchEdit.setText("");
                hideKeyboard(getApplicationContext(), searchEdit.getWindowToken());
                // Closing the picker also stops any track previewed through playMusic.
                if (mediaPlayer != null)
                    mediaPlayer.reset();
            }
        });
        clearButton = (Button) musicDialog.findViewById(R.id.btnClear);
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the search box reloads the full track list through onTextChanged.
                searchEdit.setText("");
            }
        });

        searchEdit = (EditText) musicDialog.findViewById(R.id.edtMname);
        searchEdit.addTextChangedListener(this);

        musicRecycler = (RecyclerView) musicDialog.findViewById(R.id.rcMusicList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        musicRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Finds and wires every view of the main layout. The two dialogs are built first because later
     * steps, such as searchEdit used by selectMusic, depend on fields they set.
     */
    void initViews() {

        setupPlayerDialog();
        setupMusicDialog();

        backButton = (Button) findViewById(R.id.btnBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        slideNumberText = (TextView) findViewById(R.id.slidnumber);

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        frameContainer = (FrameLayout) findViewById(R.id.contentFrame);
        ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
        frameImage = (ImageView) findViewById(R.id.idframe);

        // The slide container is forced to a square of screen width, the same size as the frame
        // bitmaps made in showFrame.
        params.width = MediaUtils.getScreenWidth();
        params.height = MediaUtils.getScreenWidth();
        frameContainer.setLayoutParams(params);

        imageFlipper = (AdapterViewFlipper) findViewById(R.id.imageAdapterViewFlipper);
        imageFlipper.setFlipInterval(2000);
        imageFlipper.setAutoStart(false);
        // Every touch on the flipper goes to the gesture detector, and returning true consumes it,
        // so swipes change slides instead of reaching the flipper.
        imageFlipper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        leftSeekText = (TextView) findViewById(R.id.tvLeftSeek);
        rightSeekText = (TextView) findViewById(R.id.tvRightSeek);
        slideDurationText = (TextView) findViewById(R.id.txtSlideDuration);
        movieLengthText = (TextView) findViewById(R.id.txtMovieLength);

        seekBar = (SeekBar) findViewById(R.id.seekBarplayer);

        playButton = (Button) findViewById(R.id.btnPlay);
        stopButton = (Button) findViewById(R.id.btnstop);
        editButton = (Button) findViewById(R.id.btnEdit);

        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        musicNameText = (TextView) findViewById(R.id.txtMName);
        startDurationText = (TextView) findViewById(R.id.txtStartDuration);

        frameButton = (Button) findViewById(R.id.btnFrame);
        musicButton = (Button) findViewById(R.id.btnMusic);
        timerButton = (Button) findViewById(R.id.btnTimer);
        addMusicButton = (Button) findViewById(R.id.btnAddMusic);

        musicLayout = (LinearLayout) findViewById(R.id.musicLayout);

        closeFrameLayout = (LinearLayout) findViewById(R.id.closeframe);
        closeFrameLayout.setOnClickListener(this);
        closeMusicLayout = (LinearLayout) findViewById(R.id.closemusic);
        closeMusicLayout.setOnClickListener(this);
        closeTimeLayout = (LinearLayout) findViewById(R.id.closetime);
        closeTimeLayout.setOnClickListener(this);

        timerLayout = (LinearLayout) findViewById(R.id.timerLayout);
        addMusicLayout = (LinearLayout) findViewById(R.id.llAddmusic);

        musicSlider = (Slider) findViewById(R.id.sldMpPlayer);
        musicSlider.setOnPositionChangeListener(this);

        timerSlider = (Slider) findViewById(R.id.sldTimer);
        // Slide duration can be chosen from 1 to 10 seconds.
        timerSlider.setValueRange(1, 10, true);
        timerSlider.setOnPositionChangeListener(this);

        musicPlayerLayout = (LinearLayout) findViewById(R.id.llMusicPlayerLayout);

        frameLayout = (LinearLayout) findViewById(R.id.frameLayout);

        musicTabLayout = (LinearLayout) findViewById(R.id.lbtnMusic);
        timerTabLayout = (LinearLayout) findViewById(R.id.lbtnTimer);
        frameTabLayout = (LinearLayout) findViewById(R.id.lbtnFrame);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonlayout);
        removeMusicLayout = (LinearLayout) findViewById(R.id.llremoveMusic);
        mainPlayerLayout = (LinearLayout) findViewById(R.id.mainplayerlayout);

        frameRecycler = (RecyclerView) findViewById(R.id.rcFrame);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        frameRecycler.setLayoutManager(layoutManager);

        frameTabLayout.setOnClickListener(this);
        timerTabLayout.setOnClickListener(this);
        musicTabLayout.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);
        removeMusicLayout.setOnClickListener(this);

        slideDurationText.setText("Slide Change Duration : 2 Sec.");
        timerSlider.setValue(1.0F, true);

        adView = (AdView) findViewById(R.id.ad_view);

        // The banner is made visible only when a network is available, but an ad is requested
        // either way.
        if (MediaUtils.isNetworkAvailable(this))
            adView.setVisibility(View.VISIBLE);

        adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);

        MediaUtils.initAds(getApplicationContext(), getResources());
        MediaUtils.showAd();
    }

    /**
     * Ends the preview: it brings back the play and edit buttons, cancels the countdown, hides the
     * player bar, returns the flipper to the first slide and rewinds the music to
     * musicStartPosition, so the next play starts from the same point.
     */
    void stopSlideshow() {
        playButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);

        if (countDownTimer != null)
            countDownTimer.cancel();

        seekBar.setProgress(0);
        mainPlayerLayout.setVisibility(View.GONE);
        imageFlipper.stopFlipping();
        imageFlipper.setDisplayedChild(0);
        slideNumberText.setText("Slide " + (imageFlipper.getDisplayedChild() + 1));

        if (hasMusic && mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            // Rewinding to the stored start instead of 0 keeps the offset the user chose on
            // musicSlider.
            mediaPlayer.seekTo(musicStartPosition);
        }
    }

    /**
     * Builds asset URIs for the frame thumbnails. Only the number of files in assets/frame is
     * used, and names are generated as f1.png to fN.png, so the folder has to hold exactly those
     * names.
     */
    void loadFrameAssets() {
        try {
            String path = "frame";
            String[] files = getAssets().list(path);
            for (int i = 0; i < files.length; i++) {
                frameList.add("assets://frame/f" + (i + 1) + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the edit screen returns RESULT_OK, the flipper gets a new adapter over the current
     * MediaUtils.imageList and goes back to the slide saved in MediaUtils.currentSlide when edit
     * was pressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == editRequestCode && resultCode == RESULT_OK) {
            imageFlipper.setAdapter(null);
            slideAdapter = new ImageSlideAdapter(getApplicationContext(), MediaUtils.imageList, imageLoader);
            imageFlipper.setAdapter(slideAdapter);
            imageFlipper.invalidate();

            if (MediaUtils.currentSlide == 0) {
                imageFlipper.setDisplayedChild(1);
                imageFlipper.setDisplayedChild(MediaUtils.currentSlide);
            } else {
                imageFlipper.setDisplayedChild(MediaUtils.currentSlide);
            }
        }
    }

    /**
     * Back closes the innermost open thing first: the music dialog, then the music, frame or timer
     * panel. Only when none is open does it release the player and return to HomeScreen.
     */
    @Override
    public void onBackPressed() {
        if (musicDialog.isShowing()) {
            Log.d("musicdialog", "musicdialog");
            musicDialog.dismiss();
        } else if (musicLayout.getVisibility() == View.VISIBLE) {
            Log.d("musiclayout", "musiclayout");
            musicLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (frameLayout.getVisibility() == View.VISIBLE) {
            Log.d("frame", "framelayout");
            // Closing the frame panel drops its adapter, so LoadFramesTask creates a new one the
            // next time the panel opens.
            frameRecycler.removeAllViews();
            frameAdapter = null;
            frameLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (timerLayout.getVisibility() == View.VISIBLE) {
            Log.d("timer", "timerlayout");
            timerLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d("backpressed", "backpressed");
            if (mediaPlayer != null)
                mediaPlayer.release();
            // The player is released here, so this path finishes the activity and never returns to
            // code that uses mediaPlayer.
            mediaPlayer = null;
            backgroundView = null;
            startActivity(new Intent(getApplicationContext(), HomeScreen.class));
            finish();
        }
    }

    /**
     * Dispatches clicks from the tab layouts, the close layouts and the buttons by reference. Each
     * panel hides buttonLayout when it opens and shows it again when it closes.
     */
    @Override
    public void onClick(View view) {
        if (view == musicTabLayout) {
            musicLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            if (hasMusic) {
                removeMusicLayout.setVisibility(View.VISIBLE);
                addMusicLayout.setVisibility(View.GONE);
                musicPlayerLayout.setVisibility(View.VISIBLE);
            } else {
                musicPlayerLayout.setVisibility(View.GONE);
                addMusicLayout.setVisibility(View.VISIBLE);
                removeMusicLayout.setVisibility(View.GONE);
            }
        } else if (view == timerTabLayout) {
            buttonLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.VISIBLE);
        } else if (view == frameTabLayout) {
            frameLayout.setVisibility(View.VISIBLE);
            // Frames load each time the panel opens, but frameList is built only on the first
            // load; later loads only create a new adapter.
            new LoadFramesTask().execute(new Void[0]);
            buttonLayout.setVisibility(View.GONE);
        } else if (view == addMusicButton) {
            musicDialog.show();
        } else if (view == removeMusicLayout) {
            hasMusic = false;
            mediaPlayer.reset();
            musicPlayerLayout.setVisibility(View.GONE);
            addMusicLayout.setVisibility(View.VISIBLE);
            removeMusicLayout.setVisibility(View.GONE);
        } else if (view == backButton) {
            onBackPressed();
        } else if (view == playButton) {
            playButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            mainPlayerLayout.setVisibility(View.VISIBLE);
            leftSeekText.setText("00:00:00");
            rightSeekText.setText(formatTime(movieLength * 1000, true));
            // The seek bar and the countdown both work in milliseconds of the whole movie: 6
            // slides at 2 s give a maximum of 12000 and a 12000 ms countdown.
            seekBar.setMax(movieLength * 1000);
            startCountdown(movieLength * 1000);
            imageFlipper.startFlipping();
            // Music resumes from the player's current position, which stopSlideshow has rewound to
            // musicStartPosition.
            if (hasMusic)
                mediaPlayer.start();
        } else if (view == stopButton) {
            stopSlideshow();
        } else if (view == editButton) {
            imageFlipper.stopFlipping();
            if (hasMusic && mediaPlayer.isPlaying())
                mediaPlayer.pause();
            // The shown slide is stored in the shared MediaUtils.currentSlide before opening the
            // editor, and onActivityResult reads it back to restore the position.
            MediaUtils.currentSlide = imageFlipper.getDisplayedChild();

            startActivityForResult(new Intent(getApplicationContext(), ImageEditingActivity.class), editRequestCode);
        } else if (view == saveButton) {
            // The preview is stopped before the name dialog opens, so the countdown and music
            // don't run while the video is being named.
            stopSlideshow();
            showDialog(2);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (view == closeTimeLayout) {
            timerLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (view == closeMusicLayout) {
            musicLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (view == closeFrameLayout) {
            frameRecycler.removeAllViews();
            frameAdapter = null;
            frameLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen stays on for as long as this window is shown, including during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        checkFfmpegSupport();
        setContentView(R.layout.activity_slide_maker);

        if (MediaUtils.imageList != null)
            MediaUtils.imageList = new ArrayList<>();
        if (MediaUtils.imageList.size() > 0)
            MediaUtils.imageList.clear();

        initImageLoader();
        // instance is set before initViews, because the adapters and tasks started from here may
        // reach the activity through it.
        instance = this;
        mediaPlayer = new MediaPlayer();
        initViews();

        // Image loading starts last, because its onPostExecute needs imageFlipper, slideNumberText
        // and movieLengthText from initViews.
        new LoadImagesTask().execute(new Void[0]);
    }

    /**
     * Builds the dialogs shown through showDialog: 1 is a progress spinner for video creation, 2
     * asks for the output name, and 3 is the spinner shown while images load.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage("Creating Your Story Video ...");
                ((ProgressDialog) dialog).setIndeterminate(false);
                ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                break;

            case 2:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.input_dialog);

                final EditText input = (EditText) dialog.findViewById(R.id.edtInput);
                final TextView txtCharCount = (TextView) dialog.findViewById(R.id.txtCharCount);

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The counter pads lengths under 10 with a leading zero, so 7 characters
                        // show as "07/30" and 12 as "12/30".
                        if (input.getText().length() >= 10)
                            txtCharCount.setText(input.getText().length() + "/30");
                        else
                            txtCharCount.setText("0" + input.getText().length() + "/30");
                    }
                });

                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancle);

                btnOk.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With a non-empty name, dialog 2 is removed rather than dismissed, so the
                        // next showDialog(2) builds a fresh one. The path is then set and the
                        // command is built.
                        if (input.getText().length() > 0) {
                            removeDialog(2);
                            // The typed name becomes the output file outputFolder/<name>.mp4, and
                            // that path is the last ffmpeg argument.
                            MediaUtils.videoPath = MediaUtils.outputFolder + "/" + input.getText() + ".mp4";
                            new CreateVideoTask().execute(new Void[0]);

                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        } else if (input.getHint().equals("Enter Music Name") || input.getHint().equals("Plase enter the project name")) {
                            input.setHint("Plase enter the project name");
                            input.setHintTextColor(Color.RED);
                        }

                    }
                });

                btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel also removes dialog 2, so the name typed so far is not kept for
                        // the next save.
                        removeDialog(2);
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                });
                break;

            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage("Loading Data ...");
                ((ProgressDialog) dialog).setIndeterminate(false);
                ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Set while the user types in the music search, so loadMusic updates the adapter in place
     * instead of creating a new one.
     */
    boolean searchActive = false;

    /**
     * Each edit of the search box stops any preview, switches the clear button between its clear
     * and search icons, and reloads the track list filtered by the new text as a name prefix.
     */
    @Override
    public void onTextChanged(CharSequence string, int start, int before, int count) {
        searchActive = true;
        // The reset runs on every edit, including edits made by code from selectMusic and the
        // dialog's close button.
        mediaPlayer.reset();

        if (searchEdit.length() > 0) {
            clearButton.setBackgroundResource(R.drawable.closeblack);
            clearButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            clearButton.setClickable(true);
        } else if (searchEdit.length() == 0) {
            clearButton.setBackgroundResource(R.drawable.search);
            clearButton.setClickable(false);
        }

        loadMusic(string.toString());
    }

    /**
     * Turns horizontal flings on the slides into manual slide changes and keeps the slide counter
     * in step.
     */
    class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = true;
            try {
                // A move of more than 120 px to the left with horizontal speed above 200 shows the
                // next slide; the same move to the right shows the previous one. Any other gesture
                // is left unhandled.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                    imageFlipper.showNext();
                    slideNumberText.setText("Slide " + (imageFlipper.getDisplayedChild() + 1));
                } else {
                    if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                        imageFlipper.showPrevious();
                        slideNumberText.setText("Slide " + (imageFlipper.getDisplayedChild() + 1));
                    } else
                        handled = false;
                }
            } catch (Exception e) {
                // Exceptions, such as a missing first event, end in an unhandled fling instead of
                // a crash.
                e.printStackTrace();
                handled = false;
            }
            return handled;
        }
    }

    /**
     * Builds the ffmpeg command in the background and then opens StoryCreateActivity with it. The
     * command goes across only through MediaUtils.ffmpegCommand and MediaUtils.videoPath.
     */
    class CreateVideoTask extends AsyncTask {
        String[] commandArgs = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because every execute call in this class passes a Void[] array.
            return buildCommand((Void[]) objects);
        }

        /**
         * Builds the ffmpeg argument array and stores it in MediaUtils.ffmpegCommand; no process is
         * started in this task. Images are read through the pattern tempM/slide_%05d.jpg, that is
         * slide_00001.jpg, slide_00002.jpg and so on. "-r 1/slideDuration" on that input holds
         * each image for slideDuration seconds: with 3 seconds the input rate is one frame every 3
         * seconds. The later "-r 2" sets the output frame rate.
         */
        protected Boolean buildCommand(Void... params) {
            // Four command shapes come from two questions: whether music is added, and whether a
            // frame is overlaid. In each one the slide images are input 0. When both are present
            // the frame is input 1 and the music input 2; with music alone the music is input 1.
            if (hasMusic) {
                int val = movieLength * 1000;
                // The audio left after the chosen start point. A 180000 ms track started at 30000
                // leaves 150000 ms.
                remainingDuration = mediaPlayer.getDuration() - musicStartPosition;
                Log.d("StartAudioduration", "" + musicStartPosition);
                // When the remaining audio is shorter than the movie (for example 15000 ms left
                // for a 20 s movie), -shortest is left out so the video is not cut to the audio.
                // Otherwise -shortest ends the output with the shorter stream.
                if (remainingDuration < val) {
                    if (hasFrame)
                        MediaUtils.ffmpegCommand = new String[]{"-y", "-r", "1/" + slideDuration, "-i", MediaUtils.outputFolder + "/" + "tempM/slide_%05d.jpg", "-i", framePath, "-filter_complex", "overlay=0:0", "-ss", "" + (musicStartPosition / 1000), "-i", musicPath, "-map", "0:0", "-map", "1:0", "-map", "2:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-preset", "ultrafast", MediaUtils.videoPath};

                    else
                        MediaUtils.ffmpegCommand = new String[]{"-y", "-r", "1/" + slideDuration, "-i", MediaUtils.outputFolder + "/" + "tempM/slide_%05d.jpg", "-ss", "" + (musicStartPosition / 1000), "-i", musicPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-preset", "ultrafast", MediaUtils.videoPath};

                } else {
                    if (hasFrame)
                        MediaUtils.ffmpegCommand = new String[]{"-y", "-r", "1/" + slideDuration, "-i", MediaUtils.outputFolder + "/" + "tempM/slide_%05d.jpg", "-i", framePath, "-filter_complex", "overlay=0:0", "-ss", "" + (musicStartPosition / 1000), "-i", musicPath, "-map", "0:0", "-map", "1:0", "-map", "2:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-shortest", "-preset", "ultrafast", MediaUtils.videoPath};

                    else
                        MediaUtils.ffmpegCommand = new String[]{"-y", "-r", "1/" + slideDuration, "-i", MediaUtils.outputFolder + "/" + "tempM/slide_%05d.jpg", "-ss", "" + (musicStartPosition / 1000), "-i", musicPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-shortest", "-preset", "ultrafast", MediaUtils.videoPath};
                }
            } else {
                if (hasFrame) {
                    Log.d("With Frame No music", "With Frame No music");
                    MediaUtils.ffmpegCommand = new String[]{"-y", "-r", "1/" + slideDuration, "-i", MediaUtils.outputFolder + "/" + "tempM/slide_%05d.jpg", "-i", framePath, "-filter_complex", "overlay=0:0", "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast", MediaUtils.videoPath};
                } else {
                    Log.d("no Frame No music", "no Frame No music");
                    MediaUtils.ffmpegCommand = new String[]{"-y", "-r", "1/" + slideDuration, "-i", MediaUtils.outputFolder + "/" + "tempM/slide_%05d.jpg", "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast", MediaUtils.videoPath};
                }
            }

            // Each argument is logged with its index, so the exact command can be matched against
            // ffmpeg's input and map numbering.
            for (int i = 0; i < MediaUtils.ffmpegCommand.length; ++i)
                Log.d("command : ", "[" + i + "] " + MediaUtils.ffmpegCommand[i]);
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            finishCreation((Boolean) o);
        }

        /**
         * Runs on the UI thread after the command is ready. It starts StoryCreateActivity as a new
         * task that clears activities above it, then finishes this editor.
         */
        protected void finishCreation(Boolean result) {
            super.onPostExecute(result);

            Intent intent = new Intent(SlideMakerActivity.this, StoryCreateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows the loading dialog, runs loadImages off the UI thread, then binds the flipper to
     * MediaUtils.imageList and resets timing to 2 seconds per slide.
     */
    class LoadImagesTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog(3) builds the "Loading Data" spinner, and removeDialog(3) in
            // onImagesLoaded takes it down again.
            showDialog(3);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadImagesInBackground((Void[]) objects);
        }

        protected Boolean loadImagesInBackground(Void... params) {
            loadImages();
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            onImagesLoaded((Boolean) o);
        }

        protected void onImagesLoaded(Boolean result) {
            super.onPostExecute(result);
            removeDialog(3);
            Log.d("ImageCount", "" + MediaUtils.imageList.size());
            slideAdapter = new ImageSlideAdapter(getApplicationContext(), MediaUtils.imageList, imageLoader);

            imageFlipper.setAdapter(slideAdapter);
            slideNumberText.setText("Slide " + (imageFlipper.getDisplayedChild() + 1));
            // The default timing is 2 seconds per slide, so 6 images give a 12 s movie. This
            // matches the initial "2 Sec." label and the 2000 ms flip interval set in initViews.
            movieLength = MediaUtils.imageList.size() * 2;
            slideDuration = 2;
            movieLengthText.setText("Movie Length : " + movieLength + " Sec.");
        }
    }

    /**
     * Builds the frame list once in the background, then attaches a new thumbnail adapter to
     * frameRecycler on the UI thread.
     */
    class LoadFramesTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadFramesInBackground((Void[]) objects);
        }

        protected Boolean loadFramesInBackground(Void... params) {
            // The null check keeps the asset list from being filled twice when the frame panel is
            // opened again.
            if (frameList == null) {
                frameList = new ArrayList<>();
                loadFrameAssets();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            onFramesLoaded((Boolean) o);
        }

        protected void onFramesLoaded(Boolean result) {
            super.onPostExecute(result);
            frameAdapter = new ThumbnailAdapter(imageLoader, getApplicationContext(), frameList);
            frameRecycler.setAdapter(frameAdapter);
        }
    }

    /**
     * Loads the full track list once, when the music dialog is built, and attaches the resulting
     * adapter to musicRecycler.
     */
    class LoadMusicTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadMusicInBackground((Void[]) objects);
        }

        protected Boolean loadMusicInBackground(Void... params) {
            // An empty filter makes the name pattern "%", so every .mp3 track is listed.
            // searchActive is still false here, so loadMusic creates the adapter that
            // onMusicLoaded attaches.
            loadMusic("");
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            onMusicLoaded((Boolean) o);
        }

        protected void onMusicLoaded(Boolean result) {
            super.onPostExecute(result);
            musicRecycler.setAdapter(musicAdapter);
        }
    }
}
