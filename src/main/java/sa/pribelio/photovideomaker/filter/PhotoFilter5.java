package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Vintage: faded brownish tones
public class PhotoFilter5 extends GPUImageColorMatrixFilter {
    /**
     * Vintage colour matrix. Row sums of 0.99, 0.70 and 0.66 keep red near its level while
     * darkening green and blue into brown.
     */
    public PhotoFilter5(Context context) {
        super(1.0f, new float[]{
                0.63f, 0.32f, 0.04f, 0.0f,
                0.03f, 0.64f, 0.03f, 0.0f,
                0.05f, 0.09f, 0.52f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
