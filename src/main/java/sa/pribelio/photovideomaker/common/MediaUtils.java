package sa.pribelio.photovideomaker.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.model.NamedCount;
import sa.pribelio.photovideomaker.model.StringPair;

/**
 * State shared between the screens, plus small screen, network, ad and media store helpers.
 */
public class MediaUtils {
    /**
     * Output folder, set by HomeScreen. Slides are written to its "tempM" subfolder.
     */
    public static String outputFolder;
    /**
     * Path of the output .mp4, set from the name typed in SlideMakerActivity.
     */
    public static String videoPath;
    /**
     * Picks in order, as StringPair(image id, file path). Null until SelectImageScreen makes it.
     */
    public static ArrayList<StringPair> pickedImages;
    /**
     * Selection count per picked image. Null until SelectImageScreen makes it.
     */
    public static ArrayList<NamedCount> selectedList;
    /**
     * Slides loaded from the tempM bucket, as StringPair(image id, file path).
     */
    public static ArrayList<StringPair> imageList = new ArrayList<>();
    /**
     * ffmpeg arguments built by SlideMakerActivity and run by StoryCreateActivity.
     */
    public static String[] ffmpegCommand;
    /**
     * Index of the slide being edited.
     */
    public static int currentSlide;

    static InterstitialAd interstitialAd;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Creates the shared interstitial for the "iid" unit and starts loading it.
     */
    public static void initAds(Context context, Resources resources) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(resources.getString(R.string.iid));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial only if it has finished loading.
     */
    public static void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The images table for an "image..." mime, otherwise the videos table.
     */
    static Uri table(String mime) {
        return mime.startsWith("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Inserts a row for the file into the images table when mime starts with "image", otherwise
     * into the videos table, and returns the new row's Uri.
     */
    public static Uri addToMediaStore(Context context, File file, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return context.getContentResolver().insert(table(mime), values);
    }

    /**
     * Deletes the file's row, matched by path, from the table chosen by mime as in addToMediaStore.
     */
    public static void removeFromMediaStore(Context context, File file, String mime) {
        context.getContentResolver().delete(table(mime), MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }
}
