package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Warm: more red, less blue
public class PhotoFilter3 extends GPUImageColorMatrixFilter {
    /**
     * Warm colour matrix. Each channel is scaled on its own, so white becomes 1.2 (clipped to 1),
     * 1.05 (clipped) and 0.8.
     */
    public PhotoFilter3(Context context) {
        super(1.0f, new float[]{
                1.2f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.05f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.8f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
