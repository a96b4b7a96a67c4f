/*
 * Adds an orange triangle, 10 dp wide and 5 dp high, pointing up from the bottom edge under the
 * selected tab. While the pager is dragged, the triangle slides between the current tab's centre
 * and the next tab's centre in proportion to the page offset.
 */
package com.belrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belrimex.chargingOperation.R;
import com.belrimex.util.ScreenUtils;

/**
 * ScrollingTabs with a small triangle under the selected tab, following the pager as it moves.
 */
public class TriangleScrollingTabs extends ScrollingTabs {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float triangleWidth;
    private final float triangleHeight;

    public TriangleScrollingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.orange));
        paint.setStyle(Paint.Style.FILL);
        triangleWidth = ScreenUtils.dp2px(context, 10);
        // The height is half the width, so the apex angle is a right angle.
        triangleHeight = triangleWidth / 2f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the triangle sits on top of the tab views.
        super.dispatchDraw(canvas);
        View tab = getTabView(selectedPosition);
        if (tab == null) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = getTabView(selectedPosition + 1);
        if (next != null && pageOffset > 0) {
            // Interpolates linearly between the two centres. For example, a current centre of 50,
            // a next centre of 160 and an offset of 0.5 give 50 + 110 × 0.5 = 105.
            center += (next.getLeft() + next.getWidth() / 2f - center) * pageOffset;
        }
        // Converts from tabLayout's coordinates to the strip's. The canvas here is in
        // scroll-content coordinates, so the triangle scrolls with the tabs.
        center += tabLayout.getLeft();
        float bottom = getHeight();
        path.reset();
        path.moveTo(center - triangleWidth / 2f, bottom);
        path.lineTo(center + triangleWidth / 2f, bottom);
        // The apex is triangleHeight above the bottom edge, so the triangle points up into the
        // tab.
        path.lineTo(center, bottom - triangleHeight);
        path.close();
        canvas.drawPath(path, paint);
    }
}
