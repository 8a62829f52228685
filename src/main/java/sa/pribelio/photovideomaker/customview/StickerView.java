/*
 * Places its bitmap with a single Matrix that holds only translations. placeBitmap centres the
 * bitmap once the view has a size, and each drag adds an offset. mappedBounds maps the bitmap's
 * rectangle through that matrix and is used for both drawing and hit testing, so the border, the
 * delete circle and the touch areas always line up. A bitmap must be set before the view is laid
 * out or drawn, and a listener before the first touch, because both are used without a check.
 */
package sa.pribelio.photovideomaker.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap that can be dragged inside its parent. In edit mode it shows a border and a delete
 * handle at its top-left corner. The view fills its parent, so touches outside the bitmap are
 * not consumed and reach the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onMoveToTop(StickerView stickerView);
    }

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    /**
     * Once set, this stops onSizeChanged from centring the bitmap again after the user has moved
     * it.
     */
    private boolean placed = false;
    private boolean inEdit = false;
    private boolean dragging = false;
    private float lastX;
    private float lastY;
    private float handleRadius;
    private OperationListener operationListener;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 20 dp to pixels. At density 3 the handle radius is 60 px.
        this.handleRadius = 20 * density;
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStrokeWidth(2 * density);
        this.handlePaint.setStyle(Paint.Style.FILL);
        this.handlePaint.setColor(Color.RED);
        this.crossPaint.setStyle(Paint.Style.STROKE);
        this.crossPaint.setColor(Color.WHITE);
        this.crossPaint.setStrokeWidth(3 * density);
        this.crossPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed lets a new bitmap be centred. If the view has no size yet, onSizeChanged
        // does the centring later.
        this.placed = false;
        if (getWidth() > 0 && getHeight() > 0) {
            placeBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    /**
     * Centers the bitmap in a view of the given size, once.
     */
    private void placeBitmap(int width, int height) {
        this.matrix.reset();
        // Example: a 1080 by 1080 view and a 400 by 300 bitmap give a translation of (340, 390).
        this.matrix.postTranslate((width - this.bitmap.getWidth()) / 2.0F, (height - this.bitmap.getHeight()) / 2.0F);
        this.placed = true;
    }

    private RectF mappedBounds() {
        RectF bounds = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.matrix.mapRect(bounds);
        return bounds;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!this.placed) {
            placeBitmap(w, h);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
        if (this.inEdit) {
            RectF bounds = mappedBounds();
            canvas.drawRect(bounds, this.borderPaint);
            // The handle is centred on the bitmap's top-left corner, so most of the circle lies
            // outside the bitmap.
            canvas.drawCircle(bounds.left, bounds.top, this.handleRadius, this.handlePaint);
            // white X inside the delete handle
            float arm = this.handleRadius * 0.45F;
            // At a 60 px radius each arm reaches 27 px from the centre, keeping the X inside the
            // circle.
            canvas.drawLine(bounds.left - arm, bounds.top - arm, bounds.left + arm, bounds.top + arm, this.crossPaint);
            canvas.drawLine(bounds.left - arm, bounds.top + arm, bounds.left + arm, bounds.top - arm, this.crossPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF bounds = mappedBounds();
                float dx = x - bounds.left;
                float dy = y - bounds.top;
                // The handle is tested before the bounds because most of it lies outside the
                // bitmap. Squared distances avoid a square root: at radius 60, a touch 30 px right
                // of and 40 px below the corner gives 2500 ≤ 3600, which counts as a hit.
                if (this.inEdit && dx * dx + dy * dy <= this.handleRadius * this.handleRadius) {
                    this.operationListener.onDelete();
                    return true;
                }
                if (!bounds.contains(x, y)) {
                    // not on this sticker: let the touch reach the views below
                    return false;
                }
                // The listener is asked to raise this sticker on every touch that lands on it.
                // onEdit is called only when the sticker is not already in edit mode.
                this.operationListener.onMoveToTop(this);
                if (!this.inEdit) {
                    this.operationListener.onEdit(this);
                }
                this.dragging = true;
                this.lastX = x;
                this.lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    // The offset is measured from the previous event, so the moves add up in the
                    // matrix. Example: moving from (100, 100) to (110, 95) shifts the bitmap by
                    // (10, -5).
                    this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                    this.lastX = x;
                    this.lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel also ends the drag, so a later gesture does not keep moving the sticker.
            case MotionEvent.ACTION_CANCEL:
                this.dragging = false;
                return true;
        }
        // Any other action, such as an extra pointer, is consumed without effect.
        return true;
    }
}
