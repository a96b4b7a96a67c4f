/*
 * Shows orders in two swipeable tabs, each an OrderListFragment created with a status code: 2 for
 * the first title and 3 for the second. The fragments are built once in initView and served by a
 * FragmentPagerAdapter whose page count comes from titles, so titles and fragments must keep the
 * same length and order. TriangleScrollingTabs is bound to the ViewPager and draws each tab
 * through a TabAdapter. That adapter inflates the tab view, fills in its title and recolours it
 * when it is selected or unselected.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.fragment.OrderListFragment;
import com.belrimex.view.ScrollingTabs;
import com.belrimex.view.TriangleScrollingTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderActivity extends BaseActivity {
    private final String[] titles ={"充电中","已完成"};
    private TriangleScrollingTabs mScrollingTabs;
    private ViewPager mViewPager;
    private List<Fragment> fragments=new ArrayList<>();
    ScrollingTabs.TabAdapter tabAdapter;
    /**
     * The page shown first; it is never changed from 0, so the screen always opens on the first
     * tab.
     */
    private int index=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
    }

    private void initView(){
        setBack();
        setTitle(getResources().getString(R.string.myorder));
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mScrollingTabs = (TriangleScrollingTabs) findViewById(R.id.stv);
        fragments.add(OrderListFragment.newInstance(2));//充电中
        fragments.add(OrderListFragment.newInstance(3));//已完成

        // getItem returns the prebuilt fragment instead of creating one. Because getCount uses
        // titles.length, a title added without a matching fragment makes getItem fail.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        // With two pages and a limit of 2, both fragments stay alive, so switching tabs does not
        // rebuild either list.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(index);
        mScrollingTabs.setEqualWidth(true);
        mScrollingTabs.setViewPager(mViewPager);
        tabAdapter = new ScrollingTabs.TabAdapter() {
            @Override
            public View getView(int position) {
                View view= getLayoutInflater().inflate(R.layout.triangletab, null);
                TextView tvTabs = (TextView) view.findViewById(R.id.tv_tabs);
                // The guard leaves a tab blank, rather than throwing, if its position has no
                // title.
                if(position < titles.length){
                    tvTabs.setText(titles[position]);
                }
                return view;
            }

            @Override
            public View getSeparator() {
                return null;
            }

            @Override
            public void onTabSelected(int position, ViewGroup tabLayout) {
                // Looks up the tab as the child at position, so the tab layout's children must be
                // the tab views in tab order.
                View view = tabLayout.getChildAt(position);
                TextView tvTabs = (TextView) view.findViewById(R.id.tv_tabs);
                tvTabs.setTextColor(getResources().getColor(R.color.orange));
                view.findViewById(R.id.v_tabs_xian).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnSelected(int position, ViewGroup tabLayout) {
                // Mirrors onTabSelected: it restores the black text and hides v_tabs_xian.
                View view = tabLayout.getChildAt(position);
                TextView tvTabs = (TextView) view.findViewById(R.id.tv_tabs);
                tvTabs.setTextColor(getResources().getColor(R.color.black1));
                view.findViewById(R.id.v_tabs_xian).setVisibility(View.GONE);
            }
        };
        mScrollingTabs.setTabAdapter(tabAdapter);
    }
}
