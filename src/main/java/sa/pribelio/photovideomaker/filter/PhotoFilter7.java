package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Green tint
public class PhotoFilter7 extends GPUImageColorMatrixFilter {
    /**
     * Green tint. Red and blue are scaled by 0.85, while green also takes 0.1 from each of them, a
     * row sum of 1.3.
     */
    public PhotoFilter7(Context context) {
        super(1.0f, new float[]{
                0.85f, 0.0f, 0.0f, 0.0f,
                0.1f, 1.1f, 0.1f, 0.0f,
                0.0f, 0.0f, 0.85f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
