/*
 * Draws a read-only progress track: a grey rounded bar, a colored fill for the fraction between
 * min and max, and on the right the value followed by text. Values arrive through applyConfig from
 * SeekBarBuilder, which then requests a new layout and redraw. onDraw snaps progress to the step
 * size before computing the fill.
 */
package org.garrorio.app.view.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

/**
 * 只显示进度的进度条(不可拖动), 右侧留出 textWidth 显示 "当前/目标"
 */
public class SignSeekBar extends View {
    private float min;
    private float max = 100;
    private float progress;
    /**
     * 0 turns snapping off.
     */
    private int steps;
    private String text;
    private int color;
    /**
     * Pixels kept free at the right for the label; the track ends 8 dp before that space.
     */
    private int textWidth;

    private Paint paint;
    private RectF rect;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DisplayUtil.dpToPx(12));
        paint.setTextAlign(Paint.Align.RIGHT);
        rect = new RectF();
        color = DisplayUtil.getColorValue(R.color.red);
    }

    public SeekBarBuilder getConfigBuilder() {
        return new SeekBarBuilder(this);
    }

    /**
     * Takes over the builder's values; a color of 0 (not set) keeps the current one.
     */
    void applyConfig(SeekBarBuilder builder) {
        min = builder.min;
        max = builder.max;
        progress = builder.progress;
        steps = builder.steps;
        text = builder.text;
        if (builder.color != 0) {
            color = builder.color;
        }
        textWidth = builder.textWidth;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed height of 20 dp plus padding, limited by the parent's spec; the width follows
        // the parent.
        int height = DisplayUtil.dpToPx(20) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 进度按步长取整, 例: 目标500分500步时步长为1
        float value = progress;
        if (steps > 0 && max > min) {
            float step = (max - min) / steps;
            // With min 0, max 100 and 4 steps the step is 25, so progress 60 gives round(2.4) = 2
            // and a value of 50.
            value = min + Math.round((progress - min) / step) * step;
        }
        float fraction = max > min ? (value - min) / (max - min) : 0;
        // Clamping keeps progress outside the range between an empty and a full track.
        fraction = Math.max(0, Math.min(1, fraction));

        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float trackHeight = DisplayUtil.dpToPx(6);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight() - textWidth - DisplayUtil.dpToPx(8);
        float radius = trackHeight / 2;

        paint.setColor(DisplayUtil.getColorValue(R.color.background_line));
        rect.set(left, centerY - radius, right, centerY + radius);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(color);
        // Same height as the grey track, ending at the fraction of its length.
        rect.set(left, centerY - radius, left + (right - left) * fraction, centerY + radius);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(DisplayUtil.getColorValue(R.color.black));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The value is truncated to int. The text is right-aligned at the padding edge, and the
        // baseline is shifted by half of ascent plus descent to center it vertically on the track.
        canvas.drawText((int) value + (text == null ? "" : text), getWidth() - getPaddingRight(),
                centerY - (metrics.ascent + metrics.descent) / 2, paint);
    }
}
