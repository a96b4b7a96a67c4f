package com.belrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrimex.chargingOperation.R;
import com.belrimex.util.ScreenUtils;

/**
 * Arc gauge of the charging screen: a grey 270 degree arc, an orange arc for the current value
 * (0 to 100) and the value as a percentage in the middle.
 */
public class ColorArcProgressBar extends View {
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int MAX_VALUES = 100;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidth;
    private int currentValues;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = ScreenUtils.dp2px(context, 10);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setColor(getResources().getColor(R.color.line));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(getResources().getColor(R.color.orange));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.black1));
    }

    /**
     * Sets the value shown, clamped to 0..100.
     */
    public void setCurrentValues(int values) {
        currentValues = Math.max(0, Math.min(MAX_VALUES, values));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = ScreenUtils.dp2px(getContext(), 150);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(w, h) - strokeWidth;
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        arcRect.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, bgPaint);
        if (currentValues > 0) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * currentValues / MAX_VALUES, false, progressPaint);
        }
        textPaint.setTextSize(diameter / 4f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(currentValues + "%", cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
