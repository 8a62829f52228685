// Stand-in for GPUImage's GPUImageFilter: instead of a GL shader it renders in software with
// android.graphics. The base filter leaves the image unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /**
     * Returns a filtered ARGB_8888 copy of the source. The base filter is the identity.
     */
    Bitmap render(Bitmap source) {
        return draw(source, null);
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size with the given paint.
     */
    static Bitmap draw(Bitmap source, Paint paint) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }
}
