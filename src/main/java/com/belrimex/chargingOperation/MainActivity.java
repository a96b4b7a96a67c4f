/*
 * Hosts a three-tab screen in which a radio group of three buttons drives a FragmentTabAdapter
 * that swaps a home, a work order and a personal fragment into one container. The chosen tab is
 * kept in the shared static BaseConstants.index. The buttons write it on click, onResume reads it
 * to re-check the matching button, and the static changes() uses it to switch tabs from other
 * code. A launch with a "type" extra of "push" while a login is stored also opens NewsActivity on
 * top. Back presses exit the app only when two come within two seconds.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrimex.adapter.FragmentTabAdapter;
import com.belrimex.base.AppManager;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.fragment.HomeFragment;
import com.belrimex.fragment.MyFragment;
import com.belrimex.fragment.WorkOrderFragment;
import com.belrimex.util.CustomToast;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Static so changes() can reach it without an instance; it holds the adapter of the most
     * recently created activity and is set only once setView has run.
     */
    private static FragmentTabAdapter tabAdapter;
    private HomeFragment mTab1;
    private WorkOrderFragment mTab2;
    private MyFragment mTab3;
    /**
     * Public and static so changes() and other classes can check a tab; like tabAdapter they refer
     * to the views of the last created instance.
     */
    public static RadioButton tab_rb_1, tab_rb_2, tab_rb_3;
    private RadioGroup rg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setDarkMode(this);
        setView();
        //是否从推送进入
        if (getIntent().hasExtra("type")) {
            // Only a push launch with a stored login opens the news screen; any other launch just
            // shows the tabs.
            if (getIntent().getStringExtra("type").equals("push") && BaseConstants.getLoginInfo() != null) {
                Intent intent = new Intent();
                intent.setClass(this, NewsActivity.class);
                startActivity(intent);
            }
        }
    }

    private void setView() {
        tab_rb_1 = (RadioButton) findViewById(R.id.tab_rb_1);
        tab_rb_2 = (RadioButton) findViewById(R.id.tab_rb_2);
        tab_rb_3 = (RadioButton) findViewById(R.id.tab_rb_3);
        rg = (RadioGroup) this.findViewById(R.id.tab_rg_menu);

        mTab1 = new HomeFragment();
        // The work order tab takes its starting position from BaseConstants.workOrderIndex as it
        // stands when this activity is created.
        mTab2 = WorkOrderFragment.newInstance(BaseConstants.workOrderIndex);
        mTab3 = new MyFragment();

        fragments.add(mTab1);
        fragments.add(mTab2);
        fragments.add(mTab3);

        // The fragment order here must match the button order 0, 1, 2, because the same
        // BaseConstants.index both picks the adapter's first tab and the button checked in
        // onResume and changes().
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.realtabcontent, rg, BaseConstants.index);
        tabAdapter.setOnRgsExtraCheckedChangedListener(null);

        // These listeners only record the chosen position, which keeps the index read by onResume
        // and changes() in step with the user.
        tab_rb_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseConstants.index = 0;
            }
        });

        tab_rb_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseConstants.index = 1;
            }
        });

        tab_rb_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseConstants.index = 2;
            }
        });

        // Requests the permissions at startup; the granted callback is empty, so nothing else
        // waits on it.
        requestReadCameraPermissions(new CheckPermListener() {
            @Override
            public void superREADPermission() {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the button for the stored index, so a change made to BaseConstants.index while
        // another screen was in front shows on return; values outside 0–2 leave the selection as
        // it is.
        switch (BaseConstants.index) {
            case 0:
                tab_rb_1.setChecked(true);
                break;
            case 1:
                tab_rb_2.setChecked(true);
                break;
            case 2:
                tab_rb_3.setChecked(true);
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (mTab1 == null && fragment instanceof HomeFragment) {
            mTab1 = (HomeFragment) fragment;
        } else if (mTab2 == null && fragment instanceof WorkOrderFragment) {
            mTab2 = (WorkOrderFragment) fragment;
        }
        if (mTab3 == null && fragment instanceof MyFragment) {
            mTab3 = (MyFragment) fragment;
        }

    }

    /**
     * Other code sets BaseConstants.index first and then calls this; for example, index 2 checks
     * tab_rb_3 and calls showTab(2). Any value other than 0 or 1 checks the third button, while
     * the adapter still receives the raw index.
     */
    public static void changes() {
        (BaseConstants.index == 0 ? tab_rb_1 : BaseConstants.index == 1 ? tab_rb_2 : tab_rb_3).setChecked(true);
        tabAdapter.showTab(BaseConstants.index);
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long secondTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 is only
        // 1500 ms later, so the activity finishes and the app exits, while a press at 12500 would
        // show the hint again and reset the time.
        if ((System.currentTimeMillis() - secondTime) > 2000) {
            secondTime = System.currentTimeMillis();
            CustomToast.show(getString(R.string.Logout));
        } else {
            finish();
            AppManager.getAppManager().exitApp();
        }
        // Consumes every back press so the default back handling never runs.
        return true;
    }


}
