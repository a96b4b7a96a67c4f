/*
 * Builds one tab view per ViewPager page inside a scrolling horizontal strip, optionally with
 * separators between tabs. Tab clicks move the pager, and the pager's callbacks move the
 * selection, so the pager is the only source of the current page. Selection tells the tab adapter
 * which tabs to style as selected or unselected, then smoothly scrolls the chosen tab to the
 * centre. The current position and drag offset are kept in protected fields so subclasses can draw
 * an indicator between tabs.
 */
package com.belrimex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal tab strip bound to a ViewPager. The adapter builds one view per page; a tap on a tab
 * shows its page and a page change selects its tab.
 */
public class ScrollingTabs extends HorizontalScrollView {

    public interface TabAdapter {
        View getView(int position);

        View getSeparator();

        void onTabSelected(int position, ViewGroup tabLayout);

        void onTabUnSelected(int position, ViewGroup tabLayout);
    }

    /**
     * The scroll view's only child. It holds tabs and separators in order and is protected so
     * subclasses can use its position when drawing.
     */
    protected final LinearLayout tabLayout;
    /**
     * Holds tab views only, never separators, so an index here equals the page position even when
     * separators sit between tabs in tabLayout.
     */
    private final List<View> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    private boolean equalWidth;
    /** Page shown and how far (0..1) the pager has moved towards the next one. */
    protected int selectedPosition;
    protected float pageOffset;

    public ScrollingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the strip grow wider than the screen and scroll. A
        // MATCH_PARENT height gives every tab the strip's full height.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * When true the tabs share the whole width equally.
     */
    public void setEqualWidth(boolean equalWidth) {
        this.equalWidth = equalWidth;
        // Filling the viewport stretches tabLayout to at least the visible width; that width is
        // what the weight-1 tabs then divide between them.
        setFillViewport(equalWidth);
        // Rebuilds the tabs because the layout params are chosen only when the tabs are built.
        initTabs();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Seeds the selection before any scroll callback has arrived.
        selectedPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the page on the left and positionOffset runs from 0
                // to 1 towards position + 1. Subclasses read these fields in their drawing.
                selectedPosition = position;
                pageOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Page changes are the single route to selecting a tab. selectTab also clears
                // pageOffset, so an indicator rests on the new tab.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        initTabs();
    }

    public void setTabAdapter(TabAdapter adapter) {
        tabAdapter = adapter;
        initTabs();
    }

    /**
     * Rebuilds every tab from scratch. Each setter calls this, so the setters may come in any
     * order, and nothing is built until the pager, its adapter and the tab adapter are all set.
     * The page count is read only here, so a change in the pager adapter's count needs one of the
     * setters to be called again.
     */
    private void initTabs() {
        tabLayout.removeAllViews();
        tabs.clear();
        if (viewPager == null || viewPager.getAdapter() == null || tabAdapter == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A separator goes only between two tabs, never before the first one, and a null
            // separator just means none is added.
            if (i > 0) {
                View separator = tabAdapter.getSeparator();
                if (separator != null) {
                    tabLayout.addView(separator);
                }
            }
            View tab = tabAdapter.getView(i);
            // With equal widths, each tab gets width 0 and weight 1, so three tabs in a 900 px
            // strip get 300 px each (less any separator widths). Otherwise each tab wraps its
            // content.
            LinearLayout.LayoutParams lp = equalWidth
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabLayout.addView(tab, lp);
            tabs.add(tab);
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only moves the pager. The pager's onPageSelected then calls
                    // selectTab, so tab state never runs ahead of the page shown.
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Applies the initial selected and unselected styling to the freshly built tabs.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        // The fields are updated even when nothing is bound yet, so a later draw uses the right
        // position.
        selectedPosition = position;
        pageOffset = 0;
        if (tabAdapter == null || viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Every page gets exactly one callback, so the adapter restyles all tabs each time. A
        // position outside 0..count-1 leaves every tab unselected.
        for (int i = 0; i < count; i++) {
            if (i == position) {
                tabAdapter.onTabSelected(i, tabLayout);
            } else {
                tabAdapter.onTabUnSelected(i, tabLayout);
            }
        }
        final View tab = getTabView(position);
        if (tab != null) {
            // Posted so the scroll runs after the pending layout, once the tab's left edge and
            // width are known.
            post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls so the tab is centred. For example, a tab at left 300 with width 100
                    // in a 400 px wide strip gives 300 − (400 − 100) / 2 = 150, which puts the tab
                    // at screen x 150..250.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    /**
     * The view of the tab at position, or null.
     */
    protected View getTabView(int position) {
        // Returns null for out-of-range positions, which covers no tabs built yet and the page
        // after the last one.
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }
}
