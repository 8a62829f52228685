/*
 * Keeps finger strokes as PathShape entries, each a Path with the Paint it was drawn with, and
 * redraws the whole list plus any stroke in progress on every invalidate. A stroke is built in
 * currentPath from ACTION_DOWN to ACTION_UP. Colour and width are read by createPaint at
 * ACTION_DOWN, so changing them affects only strokes started afterwards. getPathArr returns the
 * live list, while setPathArr stores a copy of the list it is given.
 */
package sa.pribelio.photovideomaker.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.model.PathShape;

/**
 * Finger drawing layer. All strokes are rendered into an offscreen bitmap, so the eraser (color 0)
 * only clears earlier strokes and never the views below this one.
 */
public class DrawView extends View {
    private int viewState;
    private int paintColor = 0xFFFF0000;
    private int colorStroke = 10;
    private int eraserStroke = 30;
    private ArrayList<PathShape> pathArr = new ArrayList<PathShape>();
    private Path currentPath;
    private Paint currentPaint;
    private float lastX;
    private float lastY;
    private Bitmap layerBitmap;
    private Canvas layerCanvas;

    /**
     * The layer bitmap is sized once here from the given width and height, and nothing resizes it
     * later, so any part of a stroke beyond that area is cut off.
     */
    public DrawView(Context context, int state, int width, int height) {
        super(context);
        this.viewState = state;
        this.layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.layerCanvas = new Canvas(this.layerBitmap);
    }

    /**
     * 0 lets touches pass through, 1 draws.
     */
    public void setViewState(int state) {
        this.viewState = state;
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    /**
     * Sets the width of the current mode: the eraser when the color is 0, else the brush.
     */
    public void setStroke(int width) {
        // The mode is taken from the current colour, so setPaintColor must come first: after
        // setPaintColor(0), setStroke(40) changes only the eraser width.
        if (this.paintColor == 0) {
            this.eraserStroke = width;
        } else {
            this.colorStroke = width;
        }
    }

    public int getColorStroke() {
        return this.colorStroke;
    }

    public int getEraserStroke() {
        return this.eraserStroke;
    }

    public ArrayList<PathShape> getPathArr() {
        return this.pathArr;
    }

    public void setPathArr(ArrayList<PathShape> paths) {
        // The list is copied, but the PathShape objects in it are shared with the caller's list.
        this.pathArr = new ArrayList<PathShape>(paths);
        invalidate();
    }

    public void clearPaths() {
        this.pathArr.clear();
        invalidate();
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(this.paintColor);
        if (this.paintColor == 0) {
            paint.setStrokeWidth(this.eraserStroke);
            // CLEAR turns the layer's pixels along the stroke transparent, which is how colour 0
            // works as an eraser.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(this.colorStroke);
        }
        return paint;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer is wiped before every redraw. Without this, strokes removed by clearPaths or
        // setPathArr would stay in the bitmap.
        this.layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        for (PathShape shape : this.pathArr) {
            this.layerCanvas.drawPath(shape.path, shape.paint);
        }
        // The stroke in progress is drawn last, so it appears above all finished strokes.
        if (this.currentPath != null) {
            this.layerCanvas.drawPath(this.currentPath, this.currentPaint);
        }
        canvas.drawBitmap(this.layerBitmap, 0, 0, null);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (this.viewState == 0) {
            // Returning false on ACTION_DOWN means this view gets no more events from that
            // gesture, so the touch goes to the views below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.currentPaint = createPaint();
                this.currentPath = new Path();
                this.currentPath.moveTo(x, y);
                this.lastX = x;
                this.lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooth the stroke by curving through the midpoints of successive samples.
                this.currentPath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2, (y + this.lastY) / 2);
                this.lastX = x;
                this.lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Finishes the curve from the last midpoint to the point where the finger lifted.
                // Without it, the final half-segment of the stroke would be missing.
                this.currentPath.lineTo(x, y);
                // The paint is copied so the stored stroke keeps its own colour, width and mode.
                this.pathArr.add(new PathShape(this.currentPath, new Paint(this.currentPaint)));
                this.currentPath = null;
                break;
        }
        invalidate();
        return true;
    }
}
