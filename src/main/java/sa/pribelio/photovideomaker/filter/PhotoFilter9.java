package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Desaturated (0.4x)
public class PhotoFilter9 extends GPUImageColorMatrixFilter {
    /**
     * Desaturation matrix. Each row sums to 1.0, so greys are unchanged while the other colours
     * move toward grey.
     */
    public PhotoFilter9(Context context) {
        super(1.0f, new float[]{
                0.5278f, 0.429f, 0.0432f, 0.0f,
                0.1278f, 0.829f, 0.0432f, 0.0f,
                0.1278f, 0.429f, 0.4432f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
