// Host part, not app code: Android's media scanner. Robolectric's MediaScannerConnection.scanFile
// only records the paths; this shadow (named in robolectric.properties) puts each existing file
// into the media store, drops the rows of a missing one, and calls the listener with the Uri.
package sa.pribelio.photovideomaker.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver resolver = context.getContentResolver();
        for (String path : paths) {
            String name = path.toLowerCase();
            Uri table = name.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : name.endsWith(".mp3") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            resolver.delete(table, "_data=?", new String[]{path});
            Uri uri = null;
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                values.put("date_added", System.currentTimeMillis() / 1000);
                uri = resolver.insert(table, values);
            }
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
