// Stand-in for the multiple_images_selector library's UriUtils: builds Fresco resource Uris.
package multiple_images_selector.util;

import android.net.Uri;

public final class UriUtils {

    private UriUtils() {
    }

    /** Returns a Fresco local resource Uri ("res:///" + id) for a drawable resource id. */
    public static Uri fromDrawable(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }
}
