package sa.pribelio.photovideomaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import sa.pribelio.photovideomaker.common.MediaUtils;

/**
 * Shows a waiting screen while the ffmpeg command in MediaUtils.ffmpegCommand runs, then deletes the
 * temp folder, registers the output file and opens VideoPreviewActivity. Back is blocked the whole
 * time.
 */
public class StoryCreateActivity extends AppCompatActivity {
    /**
     * Logging constants.
     */
    private final static String logTag = StoryCreateActivity.class.getSimpleName();

    /**
     * ffmpeg instance.
     */
    FFmpeg ffmpeg;
    AVLoadingIndicatorView loadingIndicator, loadingIndicatorSecondary;
    Handler handler = new Handler();
    /**
     * Final step, posted 2000 ms after cleanup. It clears the shared image and video lists so the
     * next story starts empty. MediaUtils.videoPath is passed as the "videopath" extra.
     * "fromactivity" = "Slide" is what makes VideoPreviewActivity show the rating dialog.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (MediaUtils.imageList.size() > 0) {
                MediaUtils.imageList.clear();
            }

            if (MediaUtils.pickedImages.size() > 0) {
                MediaUtils.pickedImages.clear();
            }
            // Drops any pending posts of this runnable so the preview is opened only once.
            handler.removeCallbacks(finishRunnable);
            Intent video = new Intent(StoryCreateActivity.this, VideoPreviewActivity.class);
            video.putExtra("videopath", MediaUtils.videoPath);
            video.putExtra("fromactivity", "Slide");
            // CLEAR_TOP together with finish() keeps this screen off the back stack, so Back from
            // the preview never returns to a finished job.
            video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(video);
            finish();
        }
    };

    /**
     * Hands the ffmpeg command to ffmpeg in the background, then starts the cleanup.
     */
    class FfmpegTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return runFfmpegCommands(params);
        }

        /**
         * Starts the cleanup task.
         *
         * @param result The result of the operations performed.
         */
        protected void onFfmpegFinished(Boolean result) {
            super.onPostExecute(result);
            // Cleanup is started from onPostExecute, only after doInBackground has returned.
            new CleanupTask().execute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onFfmpegFinished(result);
        }

        /**
         * Logs the ffmpeg arguments and runs them, or shows a toast when there are none.
         *
         * @param params Unused.
         */
        protected Boolean runFfmpegCommands(Void... params) {
            // Precondition: MediaUtils.ffmpegCommand is non-null. CleanupTask sets it to null, so it
            // must be filled again before another run.
            for (int i = 0; i < MediaUtils.ffmpegCommand.length; i++) {
                Log.d("command : ", "[" + i + "] " + MediaUtils.ffmpegCommand[i]);
            }
            // An empty argument array is never passed to ffmpeg; the user gets a toast instead.
            // Either way the method returns true, so cleanup always follows.
            if (MediaUtils.ffmpegCommand.length != 0) {
                runFfmpegCommand(MediaUtils.ffmpegCommand);
            } else {
                // Toasts have to be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StoryCreateActivity.this, "Not run emty command", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return true;
        }
    }

    class CleanupTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return cleanTempFiles(params);
        }

        protected void onCleanupFinished(Boolean result) {
            super.onPostExecute(result);
            // The arguments are cleared only after the temp folder has been deleted.
            if (MediaUtils.ffmpegCommand != null) {
                MediaUtils.ffmpegCommand = null;
            }
            MediaUtils.addToMediaStore(StoryCreateActivity.this, new File(MediaUtils.videoPath), "video/*");
            handler.postDelayed(finishRunnable, 2000);
        }

        protected Boolean cleanTempFiles(Void... cmds) {
            // Temporary files live in "tempM" under MediaUtils.outputFolder, and the whole folder is
            // removed.
            String root = MediaUtils.outputFolder + "/tempM";
            StoryCreateActivity.this.deleteRecursively(new File(root));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCleanupFinished(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Keeps screen turned ON while activity stays open.
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_story_create);
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi1);
        loadingIndicatorSecondary = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // When isNetworkAvailable returns true, the ad view and the secondary indicator are
        // shown. Otherwise only the primary indicator is shown.
        if (MediaUtils.isNetworkAvailable(StoryCreateActivity.this)) {
            adView.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicatorSecondary.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicatorSecondary.setVisibility(View.GONE);
        }
        /**
         * Gets the ffmpeg instance.
         */
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        // The binary load is requested before the task starts. If the device is unsupported, the
        // dialog's OK closes this activity.
        loadFfmpeg();
        /**
         * Executes the FfmpegTask in a separate AsyncTask thread.
         */
        new FfmpegTask().execute();
    }

    /**
     * Runs the given ffmpeg command, logging its progress.
     *
     * @param cmd The ffmpeg command to execute.
     */
    private void runFfmpegCommand(final String[] cmd) {
        // FFmpegCommandAlreadyRunningException is swallowed, so a command issued while another is
        // running is dropped without notice.
        try {
            ffmpeg.execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d(StoryCreateActivity.logTag, "Started command : ffmpeg " + cmd.toString());
                }

                @Override
                public void onSuccess(String s) {
                    Log.d(StoryCreateActivity.logTag, "SUCCESS with output : " + s);
                }

                @Override
                public void onProgress(String s) {
                    Log.d(StoryCreateActivity.logTag, "Started command : ffmpeg " + s);
                }

                @Override
                public void onFailure(String s) {
                    Log.d(StoryCreateActivity.logTag, "FAILED with output : " + s);
                }

                @Override
                public void onFinish() {
                    Log.d(StoryCreateActivity.logTag, "Finished command : ffmpeg " + cmd.toString());
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Do Nothing
        }
    }

    /***
     * Loads ffmpeg binary, and checks for ffmpeg compatibility.
     */
    private void loadFfmpeg() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    StoryCreateActivity.this.showUnsupportedDialog();
                }

            });
        } catch (FFmpegNotSupportedException e) {
            StoryCreateActivity.this.showUnsupportedDialog();
        }
    }

    /**
     * Displays an alert dialog to the user if ffmpeg is not supported by the device.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(StoryCreateActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Device not supported")
                .setMessage("ffmpeg not supported on your device")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoryCreateActivity.this.finish();
                    }

                }).create()
                .show();
    }

    /**
     * Deletes a directory recursively.
     *
     * @param fileOrDirectory The directory to delete.
     */
    void deleteRecursively(File fileOrDirectory) {
        // Children are deleted first because File.delete() fails on a non-empty directory.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
        MediaUtils.removeFromMediaStore(this, fileOrDirectory, "image/*");
        fileOrDirectory.delete();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only shows this toast and never leaves while the job is
        // running.
        Toast.makeText(getApplicationContext(), "Wait untill your video will be complete", Toast.LENGTH_SHORT).show();
    }
}
