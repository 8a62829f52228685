package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Cool: less red, more blue
public class PhotoFilter4 extends GPUImageColorMatrixFilter {
    /**
     * Cool colour matrix. Channels are scaled independently, so white gives red 0.8, green 1.05
     * and blue 1.2, both clipped to 1.
     */
    public PhotoFilter4(Context context) {
        super(1.0f, new float[]{
                0.8f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.05f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.2f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
