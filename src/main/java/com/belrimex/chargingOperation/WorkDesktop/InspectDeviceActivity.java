/*
 * Lists the devices and parts of one work order in an expandable list and marks which are
 * inspected. onCreate reads the work order id and isInspect flag from the intent, registers a
 * broadcast receiver, binds views, then fetches. A search tap or the broadcast clears the list and
 * adapter and fetches again with the search box text. Each fetch rebuilds the adapter, with
 * inspected marks set wholesale or taken from the shared work data in BaseConstants.
 */
package com.belrimex.chargingOperation.WorkDesktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrimex.adapter.MyExpandableAdapter;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.InspectDeviceInfo;
import com.belrimex.bean.SaveWorkDataInfo;
import com.belrimex.chargingOperation.CaptureActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class InspectDeviceActivity extends BaseActivity {

    private ExpandableListView elv_device;
    private MyExpandableAdapter adapter;
    private EditText et_search_device;
    private TextView tv_search_device;
    /**
     * Sent as workOrderId and compared with each work data entry's work order id. getData
     * overwrites it with the intent extra, so it is null when that extra is absent.
     */
    private String id = "";
    /**
     * A value of 1 marks every device and part as inspected. Any other value, including the
     * default 0, takes the marks from the work data.
     */
    private int isInspect;
    /**
     * Holds the last non-empty server list. It is cleared before each reload and replaced, not
     * merged, when new data arrives.
     */
    private ArrayList<InspectDeviceInfo> inspectDevicelist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspectdevicelist);

        // getData runs first so id is set before the request. initView runs before
        // getInspectDeviceList because the request reads the search box, which is null until it is
        // looked up.
        getData();
        setBoardCast();
        initView();
        getInspectDeviceList();
    }

    /**
     * Clearing the list and detaching the adapter empties the screen while the new request runs.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (inspectDevicelist != null) {
              inspectDevicelist.clear();
          }
          adapter = null;
          elv_device.setAdapter(adapter);
          getInspectDeviceList();
        }
    };

    /**
     * The receiver stays registered for the activity's lifetime, and onDestroy unregisters this
     * same instance.
     */
    private void setBoardCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrimex.chargingOperation.InspectInfo");
        registerReceiver(mListenerID, intentFilter);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mListenerID);
    }

    private void getData() {
        id = getIntent().getStringExtra("id");
        isInspect = getIntent().getIntExtra("isInspect",0);
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.Inspection_equipment));
        // Request code 10 must match the check in onActivityResult.
        setRight("扫码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(InspectDeviceActivity.this,CaptureActivity.class);
              intent.putExtra("type","InspectDevice");
              startActivityForResult(intent,10);
            }
        });
        et_search_device = (EditText)findViewById(R.id.et_search_device);
        tv_search_device = (TextView)findViewById(R.id.tv_search_device);
        elv_device = (ExpandableListView)findViewById(R.id.elv_device);
        elv_device.setGroupIndicator(null);
        // A search tap starts a fresh server fetch filtered by the box text; it does not filter
        // the loaded list locally.
        tv_search_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inspectDevicelist != null) {
                    inspectDevicelist.clear();
                }
                adapter = null;
                elv_device.setAdapter(adapter);
                getInspectDeviceList();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is used only when both codes are 10. The scanned code fills the search box, but
        // the list reloads only on the next search tap.
        if(requestCode == 10 && resultCode == 10){
            String result = data.getStringExtra("code");
            et_search_device.setText(result);

        }

    }

    private void getInspectDeviceList() {
        // The loading dialog is dismissed in both onSuccess and onError.
        getlDialog().show();
         // Posts the token, the trimmed search text as sourceCode and the work order id. Page 1
         // with limit 10000 asks for the whole list in one page.
         OkGo.<DataResult<ArrayList<InspectDeviceInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getInspectDeviceList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("sourceCode",et_search_device.getText().toString().trim())
                .params("workOrderId",id)
                .params("page", "1")
                .params("limit", "10000")
                .execute(new JsonCallback<DataResult<ArrayList<InspectDeviceInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<InspectDeviceInfo>>> response) {
                        getlDialog().dismiss();
                        // A null response is reported as no network. Otherwise errorCode 200 is
                        // success, and any other code shows the server's message.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                        } else {
                            if (response.body().getErrorCode() == 200) {
                              // Null or empty data skips building an adapter, so after a reload
                              // the list stays as empty as the caller left it.
                              if(response.body().getData() != null && response.body().getData().size() > 0){
                                  inspectDevicelist = response.body().getData();
                                  if(isInspect == 1){
                                      for(int i = 0 ; i < inspectDevicelist.size() ; i++){
                                          inspectDevicelist.get(i).setInspect(true);
                                          for(int j = 0 ; j < inspectDevicelist.get(i).getParts().size() ; j++){
                                              inspectDevicelist.get(i).getParts().get(j).setInspect(true);
                                          }
                                      }
                                  }else {
                                      // Otherwise a device or part is marked when a work data
                                      // entry has this screen's work order id and a qcDeviceId
                                      // equal to its id. For example, with id W1 and entries {W1,
                                      // D2} and {W9, D1}, D2 is marked but D1 is not.
                                      if(BaseConstants.getWorkDataList() != null){
                                          for(int m = 0 ; m < inspectDevicelist.size() ; m++){
                                              for(int i = 0 ; i < BaseConstants.getWorkDataList().size() ; i++){
                                                  if(id.equals(BaseConstants.getWorkDataList().get(i).getWorkOrderId())){
                                                      if(inspectDevicelist.get(m).getId().equals(BaseConstants.getWorkDataList().get(i).getQcDeviceId())){
                                                          inspectDevicelist.get(m).setInspect(true);
                                                          break;
                                                      }
                                                  }
                                              }
                                              // Parts are matched on their own, so a part can be
                                              // marked while its device is not, and the reverse.
                                              for(int j = 0 ; j< inspectDevicelist.get(m).getParts().size() ; j++){
                                                  for(int i = 0 ; i < BaseConstants.getWorkDataList().size() ; i++){
                                                      if(id.equals(BaseConstants.getWorkDataList().get(i).getWorkOrderId())){
                                                          if(inspectDevicelist.get(m).getParts().get(j).getId().equals(BaseConstants.getWorkDataList().get(i).getQcDeviceId())){
                                                              inspectDevicelist.get(m).getParts().get(j).setInspect(true);
                                                              break;
                                                          }
                                                      }
                                                  }
                                              }
                                          }
                                      }

                                  }
                                  adapter = new MyExpandableAdapter(InspectDeviceActivity.this,inspectDevicelist,id,isInspect);
                                  elv_device.setAdapter(adapter);
                              }

                            } else {
                                CustomToast.show(response.body().getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<InspectDeviceInfo>>> response) {
                        // This keeps the loading dialog from staying up after a failed request.
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }
}
