/*
 * Strong colour matrix. Row sums of 1.314, 1.134 and 1.451 brighten every channel, and the
 * negative terms subtract the other channels to raise saturation.
 */
package sa.pribelio.photovideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Polaroid-like: punchy colours
public class PhotoFilter13 extends GPUImageColorMatrixFilter {
    public PhotoFilter13(Context context) {
        super(1.0f, new float[]{
                1.438f, -0.062f, -0.062f, 0.0f,
                -0.122f, 1.378f, -0.122f, 0.0f,
                -0.016f, -0.016f, 1.483f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }
}
