/*
 * Connects a RadioGroup to a set of tab fragments in one container. The constructor shows the
 * start tab and only then listens to the group. Each check maps the checked button's id back to
 * its child index; when that index differs from currentTab, the old fragment is paused, the new
 * one is resumed if it is already running, and showTab is called. currentTab is the shared state
 * and only showTab updates it. The list must hold one fragment for each child button, in child
 * order.
 */
package com.belrimex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches tab fragments when a button of the RadioGroup is checked. The i-th child of the group
 * selects fragments[i]. A fragment is added the first time its tab is shown and then shown or
 * hidden; the tab being left gets onPause and the tab being shown again gets onResume.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private final List<Fragment> fragments;
    private final RadioGroup rgs;
    private final FragmentActivity fragmentActivity;
    private final int fragmentContentId;
    private int currentTab;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
                              RadioGroup rgs, int startIndex) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        // Runs before any check, so the start fragment is added and currentTab holds startIndex.
        // For example, startIndex 0 adds fragments[0] and sets currentTab to 0.
        showTab(startIndex);
        // Checked before the listener is set, so the start tab is not switched twice.
        ((RadioButton) rgs.getChildAt(startIndex)).setChecked(true);
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Child order, not view id, picks the fragment: a checked id equal to the third child's id
        // selects fragments.get(2).
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() != checkedId) {
                continue;
            }
            // Checking the tab that is already shown does nothing.
            if (i != currentTab) {
                Fragment fragment = fragments.get(i);
                Fragment current = fragments.get(currentTab);
                if (current.isResumed()) {
                    current.onPause();
                }
                // A fragment added for the first time is resumed by the FragmentManager itself.
                if (fragment.isResumed()) {
                    fragment.onResume();
                }
                showTab(i);
            }
            break;
        }
    }

    /**
     * Shows the fragment at idx (adding it the first time) and hides the others. Committed at
     * once, so isAdded() is current for the next call.
     */
    public void showTab(int idx) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == idx) {
                if (!fragment.isAdded()) {
                    ft.add(fragmentContentId, fragment);
                }
                ft.show(fragment);
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        ft.commitNow();
        // Set after the commit, so currentTab always names the fragment that is visible.
        currentTab = idx;
    }

    /**
     * MainActivity passes null only, so no extra callback is made.
     */
    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
    }

    /**
     * Extra callback after a tab switch, with the index of the checked button; never called.
     */
    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
