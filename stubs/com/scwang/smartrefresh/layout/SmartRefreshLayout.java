// Stand-in for SmartRefreshLayout 1.x: a layout around one list that calls onRefresh when pulled
// down with the list at its top, and onLoadMore when pulled up with the list at its end. The
// header and footer come from the static default creators when those are set.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private RefreshHeader header;
    private RefreshFooter footer;
    private int[] primaryColors;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private final int touchSlop;
    private float downY;
    private float offset;
    // 1 pulling down (refresh), -1 pulling up (load more), 0 none
    private int dragMode;
    // 1 refreshing, -1 loading more, 0 idle
    private int busyMode;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes go only to ViewGroup here; the library also reads its own attributes,
        // such as primary colours and enable flags.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = headerCreator != null ? headerCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        footer = footerCreator != null ? footerCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(header.getView());
        addView(footer.getView());
        applyColors();
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        primaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            primaryColors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        applyColors();
        return this;
    }

    private void applyColors() {
        if (primaryColors == null) {
            return;
        }
        if (header != null) {
            header.setPrimaryColors(primaryColors);
        }
        if (footer != null) {
            footer.setPrimaryColors(primaryColors);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (busyMode > 0) {
            reset();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (busyMode < 0) {
            reset();
        }
        return this;
    }

    private boolean isEdge(View child) {
        return child == header.getView() || child == footer.getView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isEdge(child) && child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
        }
        int width = resolveSize(maxWidth, widthMeasureSpec);
        int height = resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isEdge(child)) {
                child.measure(exactWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else if (child.getVisibility() != GONE) {
                // The content fills the layout, as in a frame.
                child.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header.getView()) {
                child.layout(0, -child.getMeasuredHeight(), width, 0);
            } else if (child == footer.getView()) {
                child.layout(0, height, width, height + child.getMeasuredHeight());
            } else if (child.getVisibility() != GONE) {
                child.layout(0, 0, width, height);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busyMode != 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                break;
        }
        return dragMode != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busyMode != 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    startDragIfPulled(ev.getY());
                }
                drag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
                drag(ev.getY());
                if (dragMode != 0) {
                    release();
                }
                dragMode = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != 0) {
                    reset();
                }
                dragMode = 0;
                return true;
        }
        return true;
    }

    /** Starts a drag once the finger passed the touch slop toward an edge the content is at. */
    private void startDragIfPulled(float y) {
        float dy = y - downY;
        if (dy > touchSlop && refreshListener != null && !canScroll(this, -1)) {
            dragMode = 1;
            downY += touchSlop;
        } else if (dy < -touchSlop && loadMoreListener != null && !canScroll(this, 1)) {
            dragMode = -1;
            downY -= touchSlop;
        }
    }

    private void drag(float y) {
        if (dragMode == 0) {
            return;
        }
        RefreshInternal edge = dragMode > 0 ? header : footer;
        int size = edge.getView().getMeasuredHeight();
        // Half the finger distance, up to three times the header or footer.
        float distance = Math.min(Math.max((y - downY) * dragMode / 2, 0), size * 3);
        moveTo(distance * dragMode);
        edge.onStateChanged(size > 0 && distance >= size ? RefreshInternal.STATE_RELEASE_READY : RefreshInternal.STATE_PULLING);
    }

    private void release() {
        RefreshInternal edge = dragMode > 0 ? header : footer;
        int size = edge.getView().getMeasuredHeight();
        if (size <= 0 || Math.abs(offset) < size) {
            reset();
            return;
        }
        busyMode = dragMode;
        moveTo(size * busyMode);
        edge.onStateChanged(RefreshInternal.STATE_BUSY);
        if (busyMode > 0) {
            refreshListener.onRefresh(this);
        } else {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void reset() {
        busyMode = 0;
        moveTo(0);
        header.onStateChanged(RefreshInternal.STATE_NONE);
        footer.onStateChanged(RefreshInternal.STATE_NONE);
    }

    /**
     * Jumps at once; the library animates the header or footer into and out of place.
     */
    private void moveTo(float y) {
        offset = y;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }

    /** Whether the view or a shown view inside it can still scroll that way (-1 up, 1 down); a list answers for its rows. */
    private boolean canScroll(View view, int direction) {
        if (view != this && view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && !(view == this && isEdge(child)) && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
