// Stand-in for rtugeek's ColorSeekBar: a plain horizontal colour bar; touching it picks the
// colour under the finger (interpolated between the given colours).
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int ALPHA = 255;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private int position;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // The attributes are only handed to View, so the library's own XML settings for the bar,
        // such as its colour seeds, have no effect here.
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(dp(2));
        thumbPaint.setColor(Color.DKGRAY);
    }

    /**
     * Reads the bar colours from an {@code <array>} resource of colour values.
     */
    public void setColors(int arrayResId) {
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        int[] read = new int[array.length()];
        for (int i = 0; i < read.length; i++) {
            read[i] = array.getColor(i, 0);
        }
        array.recycle();
        colors = read;
        barPaint.setShader(null);
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dp(200) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(dp(24) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.length == 0) {
            return;
        }
        float left = barLeft();
        float right = barRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = dp(3);
        if (colors.length == 1) {
            barPaint.setColor(colors[0]);
        } else if (barPaint.getShader() == null) {
            barPaint.setShader(new LinearGradient(left, 0, right, 0, colors, null,
                    Shader.TileMode.CLAMP));
        }
        canvas.drawRect(left, centerY - half, right, centerY + half, barPaint);
        float thumbX = left + (right - left) * position / 100f;
        canvas.drawCircle(thumbX, centerY, half * 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float left = barLeft();
            float width = Math.max(1f, barRight() - left);
            float fraction = Math.max(0f, Math.min(1f, (event.getX() - left) / width));
            position = Math.round(fraction * 100);
            invalidate();
            if (listener != null && colors.length > 0) {
                // The alpha position is always 255 because this stub has no alpha bar, unlike the
                // library, where that value follows the alpha bar when it is shown.
                listener.onColorChangeListener(position, ALPHA, colorAt(fraction));
            }
        }
        return true;
    }

    /**
     * The colour at a point of the bar (0..1), linearly interpolated between neighbouring colours.
     */
    private int colorAt(float fraction) {
        if (colors.length == 1) {
            return colors[0];
        }
        float scaled = fraction * (colors.length - 1);
        int index = Math.min((int) scaled, colors.length - 2);
        float t = scaled - index;
        int from = colors[index];
        int to = colors[index + 1];
        return Color.argb(
                mix(Color.alpha(from), Color.alpha(to), t),
                mix(Color.red(from), Color.red(to), t),
                mix(Color.green(from), Color.green(to), t),
                mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    private float barLeft() {
        return getPaddingLeft();
    }

    private float barRight() {
        return getWidth() - getPaddingRight();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
