package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// High saturation (1.6x)
public class PhotoFilter8 extends GPUImageColorMatrixFilter {
    /**
     * Saturation matrix. Each row sums to 1.0, so greys are unchanged while the other colours move
     * away from grey.
     */
    public PhotoFilter8(Context context) {
        super(1.0f, new float[]{
                1.4722f, -0.429f, -0.0432f, 0.0f,
                -0.1278f, 1.171f, -0.0432f, 0.0f,
                -0.1278f, -0.429f, 1.5568f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
