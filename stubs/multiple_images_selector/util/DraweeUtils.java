// Stand-in for the multiple_images_selector library's DraweeUtils: loads an image Uri into
// a Fresco SimpleDraweeView.
package multiple_images_selector.util;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public final class DraweeUtils {

    private DraweeUtils() {
    }

    public static void loadImage(Uri uri, SimpleDraweeView view) {
        view.setImageURI(uri);
    }
}
