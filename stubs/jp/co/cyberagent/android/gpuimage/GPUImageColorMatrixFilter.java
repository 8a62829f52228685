// Stand-in for GPUImage's GPUImageColorMatrixFilter: applies a 4x4 colour matrix in software
// through android.graphics.ColorMatrixColorFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private float intensity;
    private float[] colorMatrix;

    /**
     * @param intensity   how much of the matrix to apply: 0 is the identity, 1 the full matrix
     * @param colorMatrix 16 floats, row-major; row i gives output channel i (R, G, B, A) as a
     *                    weighted sum of the input R, G, B, A
     */
    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    @Override
    Bitmap render(Bitmap source) {
        if (colorMatrix == null) {
            return super.render(source);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(toColorMatrix()));
        return draw(source, paint);
    }

    /**
     * Blends the matrix with the identity by the intensity and widens it to Android's 4x5 form
     * (zero offsets).
     */
    private ColorMatrix toColorMatrix() {
        float[] m = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float identity = row == col ? 1f : 0f;
                m[row * 5 + col] = intensity * colorMatrix[row * 4 + col] + (1f - intensity) * identity;
            }
        }
        return new ColorMatrix(m);
    }
}
