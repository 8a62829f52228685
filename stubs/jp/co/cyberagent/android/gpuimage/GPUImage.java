// Stand-in for GPUImage's GPUImage: holds an image and a filter and renders the filtered
// bitmap in software (no GL surface).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private final Context context;
    private GPUImageFilter filter;
    private Bitmap image;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    /**
     * Returns a new bitmap with the current filter applied, or null if no image is set.
     */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            return null;
        }
        GPUImageFilter current = filter != null ? filter : new GPUImageFilter();
        return current.render(image);
    }
}
