/*
 * Cyan tint. Row sums of 0.7, 1.15 and 1.15 darken red, and green and blue each take in part of
 * the other.
 */
package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Cyan tint
public class PhotoFilter12 extends GPUImageColorMatrixFilter {
    public PhotoFilter12(Context context) {
        super(1.0f, new float[]{
                0.7f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.15f, 0.0f,
                0.0f, 0.15f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
