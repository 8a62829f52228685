// Stand-in for flask's ColorPickerView: a simple swatch picker (the initial colour plus
// `density` evenly spaced full-saturation hues) instead of the original colour wheel.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /** FLOWER lays the swatches out in a grid, CIRCLE in a single row. */
    public enum WHEEL_TYPE {
        /**
         * In the library these two values choose how the colour wheel is drawn; they do not choose
         * a grid or a single row of swatches.
         */
        FLOWER, CIRCLE
    }

    private final Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private int initialColor = Color.WHITE;
    private int[] swatches;
    private int selectedIndex;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.DKGRAY);
        buildSwatches();
    }

    public void setInitialColor(int color) {
        initialColor = color;
        buildSwatches();
    }

    public void setDensity(int density) {
        this.density = Math.max(1, density);
        buildSwatches();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        requestLayout();
        invalidate();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        return swatches[selectedIndex];
    }

    /** The initial colour first, then the hues; the initial colour starts selected. */
    private void buildSwatches() {
        swatches = new int[density + 1];
        swatches[0] = initialColor;
        for (int i = 0; i < density; i++) {
            swatches[i + 1] = Color.HSVToColor(new float[] {360f * i / density, 1f, 1f});
        }
        selectedIndex = 0;
        requestLayout();
        invalidate();
    }

    private int columns() {
        if (wheelType == WHEEL_TYPE.CIRCLE) {
            return swatches.length;
        }
        return (int) Math.ceil(Math.sqrt(swatches.length));
    }

    private int rows() {
        int columns = columns();
        return (swatches.length + columns - 1) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.round(240 * getResources().getDisplayMetrics().density),
                widthMeasureSpec);
        int cell = (width - getPaddingLeft() - getPaddingRight()) / columns();
        int height = resolveSize(cell * rows() + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float cellSize() {
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) columns();
        float height = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) rows();
        return Math.min(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        int columns = columns();
        float radius = cell * 0.4f;
        for (int i = 0; i < swatches.length; i++) {
            float cx = getPaddingLeft() + (i % columns + 0.5f) * cell;
            float cy = getPaddingTop() + (i / columns + 0.5f) * cell;
            swatchPaint.setColor(swatches[i]);
            canvas.drawCircle(cx, cy, radius, swatchPaint);
            if (i == selectedIndex) {
                canvas.drawCircle(cx, cy, radius, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        float cell = cellSize();
        if (cell <= 0) {
            return true;
        }
        int column = (int) Math.floor((event.getX() - getPaddingLeft()) / cell);
        int row = (int) Math.floor((event.getY() - getPaddingTop()) / cell);
        int columns = columns();
        int index = row * columns + column;
        if (column < 0 || column >= columns || row < 0 || index >= swatches.length) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN || index != selectedIndex) {
            selectedIndex = index;
            invalidate();
            for (OnColorSelectedListener listener : listeners) {
                listener.onColorSelected(swatches[index]);
            }
        }
        return true;
    }
}
