package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Channel swap: red from blue, green from red, blue from green
public class PhotoFilter14 extends GPUImageColorMatrixFilter {
    public PhotoFilter14(Context context) {
        super(1.0f, new float[]{
                0.0f, 0.0f, 1.0f, 0.0f,
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
