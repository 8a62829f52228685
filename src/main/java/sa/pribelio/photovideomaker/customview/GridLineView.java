/*
 * Draws a guide of two vertical and two horizontal lines at one and two thirds of the view's width
 * and height, only while showGrid is on. setShowGrid redraws at once.
 */
package sa.pribelio.photovideomaker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds guide shown over the photo while it is being moved.
 */
public class GridLineView extends View {
    private boolean showGrid = false;
    private Paint linePaint = new Paint();

    public GridLineView(Context context) {
        super(context);
        init();
    }

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Alpha 180 out of 255 gives semi-transparent white, so the photo stays visible under the
        // lines.
        this.linePaint.setColor(Color.argb(180, 255, 255, 255));
        this.linePaint.setStrokeWidth(2);
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.showGrid) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        // For a 900 by 600 view, i = 1 and 2 place lines at x = 300 and 600 and at y = 200 and
        // 400.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, this.linePaint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, this.linePaint);
        }
    }
}
