/*
 * Purple tint. Rows sum to 1.3, 0.8 and 1.3, so whites lose green and channels pushed above 1
 * clip.
 */
package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Purple tint
public class PhotoFilter10 extends GPUImageColorMatrixFilter {
    public PhotoFilter10(Context context) {
        super(1.0f, new float[]{
                1.1f, 0.0f, 0.2f, 0.0f,
                0.0f, 0.8f, 0.0f, 0.0f,
                0.2f, 0.0f, 1.1f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
