/*
 * Shows a tabbed screen of work orders: a ViewPager with four WorkOrderListFragment pages, created
 * with arguments 1 to 4, under a TriangleScrollingTabs strip. The first tab shown comes from index
 * in the arguments. titles sets both the page count and each tab's label. The tab adapter colours
 * a tab orange and shows its v_tabs_xian view when selected, and undoes both when the tab is
 * unselected.
 */
package com.belrimex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.base.BaseFragment;
import com.belrimex.chargingOperation.R;
import com.belrimex.view.ScrollingTabs;
import com.belrimex.view.TriangleScrollingTabs;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderFragment extends BaseFragment {
    /**
     * Tab shown first; onCreate sets it from the arguments, otherwise it stays 0.
     */
    private int index = 0;
    private ViewPager mViewPager;
    private TriangleScrollingTabs mScrollingTabs;
    ScrollingTabs.TabAdapter tabAdapter;

    /**
     * The pager's count and the tab labels both come from these four titles, so adding a page
     * means adding both a title and a fragment.
     */
    private final String[] titles = { "待接收", "处理中", "待消单", "历史工单" };

    /**
     * initView rebuilds this list each time the view is created; the clear call keeps it from
     * growing past one entry per title.
     */
    private List<Fragment> fragment = new ArrayList<>();

    private static final String ARG_INDEX="index";

    public static WorkOrderFragment newInstance(int index){
        WorkOrderFragment fragment = new WorkOrderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX,index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null)
            index = getArguments().getInt(ARG_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_order, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){

        setTitle(view,getResources().getString(R.string.workorder));


        mViewPager = (ViewPager) view.findViewById(R.id.vp);
        mScrollingTabs = (TriangleScrollingTabs) view.findViewById(R.id.stv);


        fragment.clear();
        // Tab position p gets WorkOrderListFragment.newInstance(p + 1), so the first tab passes 1,
        // not 0.
        fragment.add(WorkOrderListFragment.newInstance(1));
        fragment.add(WorkOrderListFragment.newInstance(2));
        fragment.add(WorkOrderListFragment.newInstance(3));
        fragment.add(WorkOrderListFragment.newInstance(4));

        // Pages are added to this fragment's child manager, so they follow its view. getCount
        // follows titles, so the fragment list must hold one page per title.
        FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragment.get(position);
            }
        };

        mViewPager.setAdapter(mFragmentPagerAdapter);
        // A limit of 4 with four pages keeps every page alive off screen, so switching tabs does
        // not rebuild their views.
        mViewPager.setOffscreenPageLimit(4);
        // ViewPager clamps an out-of-range item, so an index of 7 would open the last tab.
        mViewPager.setCurrentItem(index);


        mScrollingTabs.setEqualWidth(true);
        mScrollingTabs.setViewPager(mViewPager);


        tabAdapter = new ScrollingTabs.TabAdapter() {
            @Override
            public View getView(int position) {
                View view = getLayoutInflater().inflate(R.layout.triangletab, null);
                TextView tabText = (TextView) view.findViewById(R.id.tv_tabs);

                // The guard leaves the label empty for any tab past the titles.
                if (position < titles.length)
                    tabText.setText(titles[position]);

                return view;
            }


            @Override
            public void onTabSelected(int position, ViewGroup root) {
                // Assumes tab views are root's children in tab order, so the child at position is
                // the tab at position.
                View view = root.getChildAt(position);
                TextView tabText = (TextView) view.findViewById(R.id.tv_tabs);
                tabText.setTextColor(getResources().getColor(R.color.orange));
                View xian = (View) view.findViewById(R.id.v_tabs_xian);
                xian.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnSelected(int position, ViewGroup root) {
                View view = root.getChildAt(position);
                TextView tabText = (TextView) view.findViewById(R.id.tv_tabs);
                tabText.setTextColor(getResources().getColor(R.color.black1));
                View xian = (View) view.findViewById(R.id.v_tabs_xian);
                xian.setVisibility(View.GONE);

            }

            @Override
            public View getSeparator() {
                return null;
            }
        };


        mScrollingTabs.setTabAdapter(tabAdapter);
    }

    @Override protected void load() {

    }
}
