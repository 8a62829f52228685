/*
 * Previews the video whose path arrives in the "videopath" extra, with a seek bar, elapsed and
 * total time, and back, delete, share and play controls, plus a banner and an interstitial ad.
 * onCreate may show the RateThisApp dialog, then calls initViews to bind the views. initViews must
 * run before setupVideoPlayer, which uses those views. While the video plays, progressUpdater is
 * posted every 100 ms on progressHandler to move the seek bar and update the elapsed text, and
 * each pause path removes it. Leaving goes through onBackPressed, which finishes the activity and
 * starts HomeScreen. onDestroy then shows the interstitial if one is loaded.
 */
package sa.pribelio.photovideomaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.io.File;

import sa.pribelio.photovideomaker.common.MediaUtils;

public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView durationText, elapsedText;
    Handler progressHandler = new Handler();
    Handler handler = new Handler();
    private AdView adView;
    /**
     * Holds the "fromactivity" extra, and the value "Slide" makes onCreate show the rate dialog.
     */
    String sourceActivity;
    /**
     * Path of the video being previewed.
     */
    String videoPath;
    RelativeLayout playContainer, videoLayout;
    com.rey.material.widget.Button backButton, deleteButton, shareButton, playButton;
    /**
     * Reposts itself every 100 ms, so it keeps running until progressHandler.removeCallbacks
     * removes it.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int millis = videoView.getCurrentPosition();
            seekBar.setProgress(millis);
            elapsedText.setText(formatTime(millis, true));
            progressHandler.postDelayed(progressUpdater, 100);
        }
    };
    private VideoView videoView;
    SeekBar seekBar;
    AdRequest adRequest;
    private InterstitialAd interstitialAd;
    Dialog deleteDialog;
    Runnable interstitialRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(interstitialRunnable);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    };

    /**
     * Formats milliseconds as h:mm:ss. padHours pads hours below 10 with a leading zero. Example:
     * 65000 ms gives hrs 0, min 1, sec 5, which is "00:01:05" with padHours and "0:01:05" without.
     */
    public static String formatTime(int millis, boolean padHours) {
        int hrs = millis / (1000 * 60 * 60);
        // min counts all minutes, not just those past the hour, and % 60 below trims it. For
        // 3725000 ms: hrs 1, min 62, sec (3725000 - 3720000) / 1000 = 5 and leftOverMin 2, which
        // gives "01:02:05".
        int min = millis / (1000 * 60);
        int sec = (millis - min * (60 * 1000)) / 1000;
        String leadingZeros = "";
        // Only the hours use padHours, and only below 10. Minutes and seconds are always padded to
        // two digits.
        if (padHours && hrs < 10) {
            leadingZeros += "0";
        }
        String time = leadingZeros + hrs + ":";

        leadingZeros = "";
        if (min % 60 < 10) {
            leadingZeros += "0";
        }
        int leftOverMin = min % 60;
        time += leadingZeros + leftOverMin + ":";

        leadingZeros = "";
        if (sec < 10) {
            leadingZeros += "0";
        }
        time += leadingZeros + sec;
        return time;
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which leaves the screen through
     * onBackPressed.
     */
    private void showErrorDialog(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void setupVideoPlayer() {
        // deleteVideo and shareVideo also use this path, so it must be set before either of them
        // runs.
        videoPath = getIntent().getStringExtra("videopath");
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration in milliseconds becomes both the seek bar's max and the total time
                // text. Seek bar progress is therefore in the same milliseconds that
                // getCurrentPosition returns.
                int millis = mp.getDuration();
                durationText.setText(formatTime(millis, true));
                // The preview starts at 100 ms rather than 0, and the completion listener returns
                // to the same point.
                videoView.seekTo(100);
                seekBar.setMax(millis);
                seekBar.setProgress(100);
                Log.d("TimeDu", "" + mp.getDuration());
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer vmp) {
                // On completion the updater stops, and the position and progress go back to 100
                // ms. The elapsed text then reads "00:00:00", since 100 ms rounds down to 0
                // seconds, and the play button reappears.
                progressHandler.removeCallbacks(progressUpdater);
                videoView.pause();
                seekBar.setProgress(100);
                videoView.seekTo(100);
                elapsedText.setText(formatTime(seekBar.getProgress(), true));
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void togglePlayback() {
        // Keeps the play button shown while paused and hidden while playing. The updater is posted
        // only when playback starts and removed on pause.
        if (videoView.isPlaying()) {
            videoView.pause();
            progressHandler.removeCallbacks(progressUpdater);
            playButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            playButton.setVisibility(View.GONE);
            progressHandler.postDelayed(progressUpdater, 100);
        }
    }

    private void showDeleteDialog() {
        // Activity.showDialog(1) calls onCreateDialog(1) the first time and reuses that dialog on
        // later calls until removeDialog(1) is called.
        showDialog(1);
    }

    private void deleteVideo() {
        File toDelete = new File(videoPath);
        // A failed delete shows an error dialog, but execution continues. The media store entry is
        // still removed, and onBackPressed still finishes the activity.
        if (!toDelete.delete()) {
            showErrorDialog("Error in deleting file");
        }
        MediaUtils.removeFromMediaStore(getApplicationContext(), toDelete, "video/*");
        onBackPressed();
    }

    /**
     * Handles clicks on the back, delete, share and play controls.
     *
     * @param v The view being clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The back button nulls videoView only when it was playing, so onPause and
            // onBackPressed must check it for null.
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                videoView = null;
                progressHandler.removeCallbacks(progressUpdater);
            }
            onBackPressed();
        } else if (v == deleteButton) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                progressHandler.removeCallbacks(progressUpdater);
            }
            showDeleteDialog();
        } else if (v == shareButton) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                progressHandler.removeCallbacks(progressUpdater);
            }
            shareVideo();
        } else if (v == playContainer) {
            togglePlayback();
        }
    }

    /**
     * Callback when the activity is first created.
     *
     * @param savedInstanceState The bundle containing any previously saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        sourceActivity = getIntent().getStringExtra("fromactivity");
        Log.d("fromactivity", "" + sourceActivity);
        // The null check on sourceActivity protects the equals call on the same extra.
        if ( sourceActivity != null &&  getIntent().getStringExtra("fromactivity").equals("Slide")) {
            // 3 and 5 become installDays and launchTimes. setConfig and setListener change
            // RateThisApp's static state, so these settings also apply to every later dialog.
            RateThisApp.RateConfig config = new RateThisApp.RateConfig(3, 5);
            RateThisApp.setConfig(config);
            RateThisApp.setListener(new RateThisApp.RateListener() {
                @Override
                public void onYesClicked() {
                    RateThisApp.optOut(VideoPreviewActivity.this);
                }

                @Override
                public void onNoClicked() {

                }

                @Override
                public void onCancelClicked() {

                }
            });
            // The dialog uses this activity as its context and is shown over the preview.
            RateThisApp.showRateDialog(this);
        }
        initViews();
        setupVideoPlayer();
    }

    void initViews() {

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        // Both dimensions are set to the screen width, which makes the video area a square as wide
        // as the screen.
        params.height = MediaUtils.getScreenWidth();
        params.width = MediaUtils.getScreenWidth();
        videoLayout.setLayoutParams(params);

        backButton = (Button) findViewById(R.id.btnBack);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        shareButton = (Button) findViewById(R.id.btnShare);
        playButton = (Button) findViewById(R.id.btnPlay);
        playContainer = (RelativeLayout) findViewById(R.id.btnPlayContent);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playContainer.setOnClickListener(this);

        videoView = (VideoView) findViewById(R.id.videoview);

        adView = (AdView) findViewById(R.id.ad_view);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        elapsedText = (TextView) findViewById(R.id.tvLeftSeek);
        durationText = (TextView) findViewById(R.id.tvRightSeek);

        interstitialAd = new InterstitialAd(this);
        String adUnit = getResources().getString(R.string.iid);
        interstitialAd.setAdUnitId(adUnit);

        // The banner uses this request. Interstitial loads build their own request without the
        // test device.
        adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        // Reloading after each close keeps an interstitial ready for the next showInterstitialAd
        // call.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
        adView.loadAd(adRequest);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 is built. Any other id returns whatever deleteDialog already holds, which is
        // null before the first delete.
        switch (id) {
            case 1:
                deleteDialog = new Dialog(this);
                deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                deleteDialog.setContentView(R.layout.aalertdialog);
                // Because the dialog is cancelable, back or an outside touch hides it without
                // deleting. Close instead calls removeDialog(1), so the next delete builds a new
                // dialog.
                deleteDialog.setCancelable(true);
                TextView buttonYes = (TextView) deleteDialog.findViewById(R.id.btnOk);
                TextView buttonClose = (TextView) deleteDialog.findViewById(R.id.btnCancle);
                buttonYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // deleteVideo ends in onBackPressed, which finishes this activity while
                        // the dialog is still open.
                        deleteVideo();
                    }
                });
                buttonClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeDialog(1);

                    }
                });
                break;
        }
        return deleteDialog;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Runs while the activity is being destroyed. If no ad is loaded yet, this only starts a
        // load.
        showInterstitialAd();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Playback stops whenever the activity leaves the foreground, for example when the share
        // chooser or an interstitial covers it.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progressUpdater's setProgress calls arrive with fromUser false, so only user drags seek
        // the video, not the 100 ms ticks.
        if (fromUser) {
            videoView.seekTo(progress);
            elapsedText.setText(formatTime(progress, true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void shareVideo() {
        try {
            // The authority must match a FileProvider declared for this package. The read grant
            // lets the receiving app open the file through the content URI. Any exception, such as
            // a path outside the provider's configured paths, is caught, and then no chooser
            // appears.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoPath));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share File"));
        } catch (Exception ex) {
        }
    }

    public void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {

            loadInterstitialAd();
        }
    }

    protected void loadInterstitialAd() {
        // A load is requested only when the ad is neither loading nor loaded, so the calls from
        // initViews, onAdClosed and showInterstitialAd do not start duplicate loads.
        if (!interstitialAd.isLoading()) {

            if (!interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key, the back button, a completed delete and the error dialog's OK all end
        // here. The activity finishes and HomeScreen is started as the next screen.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            progressHandler.removeCallbacks(progressUpdater);
        }
        VideoPreviewActivity.this.finish();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
    }
}
