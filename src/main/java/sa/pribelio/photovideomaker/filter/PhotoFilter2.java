package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Greyscale
public class PhotoFilter2 extends GPUImageColorMatrixFilter {
    /**
     * Each output channel is the same weighted mix of red, green and blue. The weights sum to 1.0,
     * so white stays white.
     */
    public PhotoFilter2(Context context) {
        super(1.0f, new float[]{
                0.299f, 0.587f, 0.114f, 0.0f,
                0.299f, 0.587f, 0.114f, 0.0f,
                0.299f, 0.587f, 0.114f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
