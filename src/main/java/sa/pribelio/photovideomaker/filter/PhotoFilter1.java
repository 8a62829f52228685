/*
 * Applies a sepia colour matrix at intensity 1.0. Each row gives one output channel, so mid-grey
 * 0.5 becomes about 0.68, 0.60 and 0.47.
 */
package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Sepia
public class PhotoFilter1 extends GPUImageColorMatrixFilter {
    public PhotoFilter1(Context context) {
        super(1.0f, new float[]{
                0.393f, 0.769f, 0.189f, 0.0f,
                0.349f, 0.686f, 0.168f, 0.0f,
                0.272f, 0.534f, 0.131f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
