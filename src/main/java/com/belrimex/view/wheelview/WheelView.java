/*
 * Keeps a single pixel offset as the wheel's whole position, so item i sits in the middle when
 * offset equals i × itemHeight. Drags move the offset directly and flings run a Scroller. When a
 * touch ends with no fling, or when a fling finishes in computeScroll, snap() animates the offset
 * to the nearest whole row. The current item is always derived from the offset rather than stored.
 * The row height comes from the text size, and measuring and drawing use both values to lay out
 * five rows around a centre band marked by two lines.
 */
package com.belrimex.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.belrimex.chargingOperation.R;
import com.belrimex.util.ScreenUtils;

/**
 * Vertical wheel showing five items; drag or fling it and it snaps to the nearest item, which is
 * the current one.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 200;

    private WheelAdapter<?> adapter;
    /**
     * The row height in pixels, always at least 1 once setTextSize has run, since the offset is
     * divided by it.
     */
    private int itemHeight;
    /** Scroll distance in pixels; item i is in the middle at i * itemHeight. */
    private int offset;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(getResources().getColor(R.color.line));
        linePaint.setStrokeWidth(ScreenUtils.dp2px(context, 1));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a fling or snap in progress as soon as a finger lands, so the drag starts
                // from where the wheel is shown.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises the offset and
                // brings later items to the middle. The result is clamped to 0..maxOffset().
                offset = clamp(offset + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated to match the offset's direction. The fling is limited to
                // the first and last item's offsets.
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, 0, maxOffset());
                postInvalidateOnAnimation();
                return true;
            }
        });
        // Sets the initial row height. It runs before any adapter is set, when getCurrentItem
        // returns 0 without dividing by the still-zero itemHeight.
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // A new adapter always starts at its first item, with any animation cancelled.
        scroller.forceFinished(true);
        offset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * The wheel never wraps round; its one caller turns cycling off.
     */
    public void setCyclic(boolean cyclic) {
    }

    /**
     * Text size in sp; the row height follows it.
     */
    public void setTextSize(float size) {
        // Reads the current index under the old row height, then moves the offset to that index
        // under the new one, so resizing keeps the same item selected.
        int current = getCurrentItem();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        // The row height is 2.5 times the text size. For example, 16 sp at a density of 2 gives 32
        // px text and 80 px rows.
        itemHeight = Math.max(1, (int) (textPaint.getTextSize() * 2.5f));
        offset = current * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        int count = getItemsCount();
        // The index is clamped into range. For example, with 4 items and 80 px rows, index 9 gives
        // an offset of 3 × 80 = 240, and index −2 gives 0.
        offset = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index)) * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        // An empty wheel reports 0, which also avoids dividing by itemHeight before it is set.
        if (count == 0) {
            return 0;
        }
        return Math.max(0, Math.min(count - 1, nearestIndex()));
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int maxOffset() {
        return Math.max(0, getItemsCount() - 1) * itemHeight;
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(maxOffset(), value));
    }

    /** Index of the row nearest the middle. */
    private int nearestIndex() {
        // Rounds to the nearest row. With 80 px rows, an offset of 130 gives (130 + 40) / 80 = 2
        // and an offset of 110 gives 1.
        return (offset + itemHeight / 2) / itemHeight;
    }

    /** Moves smoothly to the nearest item. */
    private void snap() {
        // The target is clamped so a snap never goes past the first or last item.
        int target = clamp(nearestIndex() * itemHeight);
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, SNAP_DURATION);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animation frame moves the offset to the scroller's value, clamped in range.
            offset = clamp(scroller.getCurrY());
            if (scroller.isFinished()) {
                // When a fling ends between rows, a snap animation starts right away; on a snap's
                // own end the target equals the offset, so nothing more is started.
                snap();
            }
            // Keeps computeScroll being called on each frame until the scroller stops reporting
            // progress.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel takes no gestures and leaves touches to the default handling.
        if (getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a parent such as a ScrollView from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // This check must come after the detector has seen the UP, since that is where a fling
        // starts. If a fling is running, computeScroll snaps when it ends instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snap();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            width = Math.max(width, (int) textPaint.measureText(String.valueOf(adapter.getItem(i))));
        }
        // One extra row height is added to the widest item's width, giving horizontal room around
        // the text.
        width += getPaddingLeft() + getPaddingRight() + itemHeight;
        // Five rows tall, so the middle row is the third and two rows show on each side.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        // Splits the offset into a whole row and a remainder. For example, an offset of 130 with
        // 80 px rows gives base 1 and frac 50, so row 1 is drawn 50 px above the centre.
        int base = offset / itemHeight;
        int frac = offset - base * itemHeight;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so the text's visual middle lands on the row's centre line.
        float textOffset = -(fm.ascent + fm.descent) / 2f;
        // Draws three rows on each side of base instead of two, so partly visible rows at the top
        // and bottom edges are filled while the wheel moves.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = base + i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - frac;
            float distance = Math.abs(y - centerY);
            if (distance < itemHeight / 2f) {
                textPaint.setColor(getResources().getColor(R.color.black1));
            } else {
                // Fade the rows away from the middle
                int alpha = (int) Math.max(60, 255 * (1 - distance / (centerY + itemHeight)));
                textPaint.setColor((alpha << 24) | (getResources().getColor(R.color.black2) & 0xFFFFFF));
            }
            canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, y + textOffset, textPaint);
        }
    }
}
