/*
 * Shows the equipment inspection info screen. onCreate inflates its layout, and initView sets the
 * back action, title and submit button field. setListener then attaches this activity as the
 * button's click listener.
 */
package com.belrimex.chargingOperation.WorkDesktop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrimex.base.BaseActivity;
import com.belrimex.chargingOperation.R;

public class EquipmentInspectioninfoActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_submit_equipment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_inspectioninfo);
        initView();
        // This order matters: setListener would hit a null button field if it ran before initView.
        setListener();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.Inspectioninfo));

        btn_submit_equipment = (Button)findViewById(R.id.btn_submit_equipment);

    }

    private void setListener() {
        btn_submit_equipment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v ) {
        switch (v.getId()){

        }
    }
}
