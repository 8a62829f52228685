package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Rose tint
public class PhotoFilter6 extends GPUImageColorMatrixFilter {
    /**
     * Rose tint. Row sums of 1.3, 0.85 and 1.05 lift red, reduce green and add a little blue.
     */
    public PhotoFilter6(Context context) {
        super(1.0f, new float[]{
                1.0f, 0.2f, 0.1f, 0.0f,
                0.0f, 0.85f, 0.0f, 0.0f,
                0.1f, 0.0f, 0.95f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
