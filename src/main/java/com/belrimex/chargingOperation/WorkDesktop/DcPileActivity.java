/*
 * Shows the DC pile information screen. onCreate inflates the layout, then initView sets the back
 * action, a title from a string resource and the submit button field. setListener, which must come
 * after, sends that button's clicks to this activity's onClick.
 */
package com.belrimex.chargingOperation.WorkDesktop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrimex.base.BaseActivity;
import com.belrimex.chargingOperation.R;

public class DcPileActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_submit_dcpile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcpile);
        initView();
        setListener();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.dcpileinfo));

        btn_submit_dcpile = (Button)findViewById(R.id.btn_submit_dcpile);

    }

    private void setListener() {
        btn_submit_dcpile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v ) {
        switch (v.getId()){

        }
    }
}
