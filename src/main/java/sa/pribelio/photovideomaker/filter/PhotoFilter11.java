/*
 * Lime tint. Row sums of 1.0, 1.25 and 0.6 strengthen green and cut blue, while the alpha row is
 * unchanged.
 */
package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Lime tint
public class PhotoFilter11 extends GPUImageColorMatrixFilter {
    public PhotoFilter11(Context context) {
        super(1.0f, new float[]{
                0.9f, 0.1f, 0.0f, 0.0f,
                0.1f, 1.15f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.6f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
