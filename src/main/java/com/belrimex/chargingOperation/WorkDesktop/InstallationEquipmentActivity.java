/*
 * Loads a work order's installation report by the id in the launching intent, fills in the work
 * time, record, remark and photo grid, and lets the user change them and post them back. The
 * grid's adapter is rebuilt whenever its lists change: server picture URLs come first, then paths
 * of local pictures that were picked and compressed in the background. Submit, uploadFile and
 * WorkOrderSubmit form one chain that shares sendImg, uploadurlList and startPos_PicList. Submit
 * collects ids of stored pictures and queues local files, uploadFile sends the queued files one at
 * a time, and the last success calls WorkOrderSubmit.
 */
package com.belrimex.chargingOperation.WorkDesktop;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.adapter.UpdatepicAdapter;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.ImageInfo;
import com.belrimex.bean.WorkOrderDetailInfo;
import com.belrimex.chargingOperation.CaptureActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.SelectChargeOrderActivity;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.view.CustomDatePicker;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 安装调试
 */
public class InstallationEquipmentActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_worktime,tv_selectrecord_repair;
    private EditText et_workrecord,et_installation_remark;
    private NoScrollGridView gv_addpic_ineq;
    private Button btn_submit_ineq;
    private CustomDatePicker customDatePicker;
    private UpdatepicAdapter adapter;
    private PopupWindow popupWindo;
    /**
     * Request code for the photo picker, matched again in onActivityResult.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    /**
     * Every entry the grid shows, in order: server picture URLs followed by paths of compressed
     * local pictures.
     */
    private ArrayList<String> urlList=new ArrayList<>();
    /**
     * Raw paths last returned by the picker; null until the first pick, and handed back to the
     * picker as its current selection.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Server picture URLs only, taken from report files of type "1"; used by the picker limit and
     * kept at the head of urlList.
     */
    private ArrayList<String> picList = new ArrayList<>();
    /**
     * Comma-joined picture ids sent as workPicsPre; emptied at the start of each Submit and filled
     * by Submit and uploadFile.
     */
    private String sendImg="";
    /**
     * Work order id from the intent extra "id", sent with both the detail request and the submit
     * request.
     */
    private String id="";
    /**
     * Comma-joined charge order ids, filled from the loaded report or from the selection screen,
     * and passed back to that screen when it is opened.
     */
    private String chargeOrderIds="";
    /**
     * Local picture paths that still have to be uploaded during the current submit.
     */
    private ArrayList<String> uploadurlList=new ArrayList<>();
    /**
     * Index in uploadurlList of the upload now in flight.
     */
    int startPos_PicList=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_equipment);
        id=getIntent().getStringExtra("id");
        initView();
        setListener();
        initDatePicker();
        getWorkOrderDetail();
    }


    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.Work_desktop));
        setRight(getResources().getString(R.string.chargingtest), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        tv_worktime=findViewById(R.id.tv_worktime);
        tv_selectrecord_repair=findViewById(R.id.tv_selectrecord_repair);
        et_workrecord=findViewById(R.id.et_workrecord);
        et_installation_remark=findViewById(R.id.et_installation_remark);
        gv_addpic_ineq=findViewById(R.id.gv_addpic_ineq);
        btn_submit_ineq=findViewById(R.id.btn_submit_ineq);
        // The first adapter is built from empty lists with a limit of 9; setData and comImg
        // replace it when pictures arrive.
        adapter = new UpdatepicAdapter(this, urlList,picList,imagePaths,9);
        gv_addpic_ineq.setAdapter(adapter);

        gv_addpic_ineq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {

                // The cell one past the last picture is the add button, so only a tap at that
                // position opens the picker; taps on pictures do nothing here.
                if (posi == adapter.geturlLists().size()) {
                    // The picker starts only from the callback that runs once read and camera
                    // permission is granted.
                    requestReadCameraPermissions(new BaseActivity.CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            PhotoPickerIntent intent = new PhotoPickerIntent(InstallationEquipmentActivity.this);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true); // 是否显示拍照
                            // Same limit of 9 as the adapter, less the server pictures the grid
                            // keeps, so it never holds more than it was built for.
                            intent.setMaxTotal(9 - adapter.getpicLists().size()); // 最多选择照片数量
                            // The previous selection is passed in so the picker shows it as
                            // checked; its result then replaces the old selection as a whole in
                            // loadimagePaths.
                            intent.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址，
                            startActivityForResult(intent, REQUEST_CAMERA_CODE);
                        }
                    });
                }
            }
        });

    }

    /**
     * Builds the time picker with a range from January 1st fifty years before the current year to
     * January 1st fifty years after it.
     */
    private void initDatePicker() {
        //获取当前系统时间并格式化
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String now = df.format(new Date());

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        String beginTime = (year - 50) + "-01-01 00:00";
        String endTime = (year + 50) + "-01-01 00:00";

        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {

                String[] time_array = time.split(" ");
                String time_year = time_array[0];
                // The picker returns "yyyy-MM-dd HH:mm", so ":00" is appended to give a full
                // seconds field, e.g. "… 09:30" becomes "… 09:30:00".
                tv_worktime.setText(time+":00");
            }
        }, beginTime, endTime);
        // 显示时和分
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true);
    }

    private void setListener() {
        tv_worktime.setOnClickListener(this);
        tv_selectrecord_repair.setOnClickListener(this);
        btn_submit_ineq.setOnClickListener(this);
    }

    /**
     * Full-screen popup with two buttons that both open CaptureActivity, one with type
     * "appointment" and one with type "immediately".
     */
    private void showPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pw_charging, null);
        Button btn_reservation_charging = view.findViewById(R.id.btn_reservation_charging);
        Button btn_scan_charging = view.findViewById(R.id.btn_scan_charging);
        btn_reservation_charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
                Intent intent = new Intent(InstallationEquipmentActivity.this,CaptureActivity.class);
                intent.putExtra("type","appointment");
                startActivity(intent);
            }
        });
        btn_scan_charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
                Intent intent = new Intent(InstallationEquipmentActivity.this,CaptureActivity.class);
                intent.putExtra("type","immediately");
                startActivity(intent);
            }
        });
        // 点击弹窗任意位置关闭
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the popup's background dismisses it and clears the reference;
                // returning false leaves the event unconsumed.
                if (popupWindo!=null&&popupWindo.isShowing()){
                    popupWindo.dismiss();
                    popupWindo=null;
                }
                return false;
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        // Sized to the whole display; the background drawable and outside-touchable flag let
        // touches outside the content close it.
        popupWindo = new PopupWindow(view, display.getWidth(), display.getHeight(), true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager;
        switch (v.getId()){
            // Hides the keyboard first so it does not cover the time picker, which opens at the
            // current minute.
            case R.id.tv_worktime:
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                customDatePicker.show(now);
                break;
            case R.id.tv_selectrecord_repair:
                Intent intent =new Intent(InstallationEquipmentActivity.this, SelectChargeOrderActivity.class);
                intent.putExtra("chargeOrderIds",chargeOrderIds);
                // Request code 100 is matched in onActivityResult together with result code 200.
                startActivityForResult(intent,100);
                break;
            case R.id.btn_submit_ineq:
                // Submit runs only when noDoubleClick returns true, which keeps a rapid second tap
                // from starting a second upload chain.
                if (!noDoubleClick()){
                    return;
                }
                Submit();
                break;
        }
    }

    /**
     * Checks the time, the record and the remark in that order, and the first empty one shows its
     * toast and stops. It then splits the grid entries into stored pictures and local files. For
     * example, two server URLs ending in "=7" and "=9" plus one local path give sendImg "7,9" and
     * one queued upload.
     */
    private void Submit() {
        if (tv_worktime.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.input_worktime));
            return;
        }
        if (et_workrecord.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.input_workrecord));
            return;
        }
        if (et_installation_remark.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.input_installation_remark));
            return;
        }
        // Only sets the message here; uploadFile or WorkOrderSubmit shows the dialog.
        getlDialog().setMessage(getResources().getString(R.string.loading));
        sendImg="";
        uploadurlList.clear();
        for (int i=0;i<adapter.geturlLists().size();i++){
            if (adapter.geturlLists().get(i).substring(0,4).equals("http")){
                String temp=adapter.geturlLists().get(i);
                // The id is the text after the first '=' in the stored URL.
                String pic=temp.substring(temp.indexOf("=")+1,temp.length());
                if (sendImg.trim().equals("")){
                    sendImg=pic;
                }else{
                    sendImg=sendImg+","+pic;
                }
            }else{
                uploadurlList.add(adapter.geturlLists().get(i));
            }
        }
        // Uploads start at index 0 and continue from uploadFile's callback; with nothing to
        // upload, the report is posted straight away.
        if (uploadurlList.size()>0){
            startPos_PicList=0;
            File file=new File(uploadurlList.get(0));
            uploadFile(file);
        }else{
            WorkOrderSubmit();
        }
    }

    /**
     * 选择照片及充电订单返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker reports success with RESULT_OK, but the charge order screen answers with the
        // custom code 200. That is not RESULT_OK, so it is handled in the else branch.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                ArrayList<String> lists = data.getStringArrayListExtra("select_result");
                loadimagePaths(lists);
            }
        }else if (requestCode == 100&&resultCode == 200){
            chargeOrderIds=data.getStringExtra("chargeOrderIds");
        }
    }

    /**
     * Rebuilds urlList from scratch with the server pictures first. Local pictures added earlier
     * are dropped, and the new picker selection, which already includes them, is added again.
     * picList keeps the adapter's current server list.
     */
    private void loadimagePaths(ArrayList<String> lists) {
        imagePaths = new ArrayList<>();
        urlList =new ArrayList<>();
        picList = adapter.getpicLists();
        for (int i=0;i<adapter.getpicLists().size();i++){
            urlList.add(adapter.getpicLists().get(i));
        }
        imagePaths.addAll(lists);
        comImg(lists);
    }
    /**
     * Compresses each chosen picture on a background thread and appends the result to urlList. A
     * picture whose compression throws IOException or returns null is left out, so urlList can
     * hold fewer local entries than imagePaths. The grid adapter is rebuilt in onPostExecute
     * because views may only be touched on the main thread.
     */
    public void comImg(final ArrayList<String> lists) {
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                super.onPreExecute();
                getlDialog().setMessage(getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            };
            @Override
            protected Void doInBackground(Void... params) {
                // 压缩选中的图片
                for (int i = 0;i<lists.size(); i++) {
                    try {
                        File fileN = new File(lists.get(i));
                        File file=FileUtils.compressImg(fileN);
                        if (file!=null) urlList.add(file.getAbsolutePath());
                    } catch (IOException e) {
                    }
                }
                return null;
            };

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                getlDialog().dismiss();
                adapter = new UpdatepicAdapter(InstallationEquipmentActivity.this,urlList,picList,imagePaths,9);
                gv_addpic_ineq.setAdapter(adapter);

            };
        }.execute();
    }

    /**
     * Runs only when the order already has a report. For example, charge orders a, b and c give
     * chargeOrderIds "a,b,c". Files of type "1" are turned into full URLs with ApiConfig.getpicUrl
     * and added to both picList and urlList. Submit later tells them from local pictures by their
     * leading "http".
     */
    private void setData(WorkOrderDetailInfo data) {
        if (data.getReportView()!=null){
            et_workrecord.setText(data.getReportView().getWorkRemark());
            et_installation_remark.setText(data.getReportView().getWorkResultRemark());
            tv_worktime.setText(data.getReportView().getWorkStartTime());
            chargeOrderIds="";
            if (data.getReportView().getChargeOrders().size()>0){
                for (int i=0;i<data.getReportView().getChargeOrders().size();i++){
                    if (i==0){
                        chargeOrderIds=data.getReportView().getChargeOrders().get(i).getId();
                    }else{
                        chargeOrderIds=chargeOrderIds+","+data.getReportView().getChargeOrders().get(i).getId();
                    }

                }
            }
            picList = new ArrayList<>();
            if (data.getReportView().getFiles()!=null&&data.getReportView().getFiles().size()>0){
                for (int i=0;i<data.getReportView().getFiles().size();i++){
                    if (data.getReportView().getFiles().get(i).getType().equals("1")){
                        picList.add(ApiConfig.getpicUrl(data.getReportView().getFiles().get(i).getFile()));
                        urlList.add(ApiConfig.getpicUrl(data.getReportView().getFiles().get(i).getFile()));
                    }
                }
            }
            adapter = new UpdatepicAdapter(this,urlList,picList,imagePaths,9);
            gv_addpic_ineq.setAdapter(adapter);
        }
    }

    /**
     * Posts the token and work order id. A null response shows the no-network toast. Error code
     * 200 with data fills the form, 102 sends the user to login, and any other code shows the
     * server's message.
     */
    private void getWorkOrderDetail() {
        getlDialog().show();
        OkGo.<DataResult<WorkOrderDetailInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderDetail))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId",id)
                .execute(new JsonCallback<DataResult<WorkOrderDetailInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        if (response==null){
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode()==200){
                            if (response.body().getData()!=null){
                                WorkOrderDetailInfo data = response.body().getData();
                                setData(data);
                            }
                        }else if(response.body().getErrorCode()==102){
                            toLogin();
                        }else{
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }
                    @Override
                    public void onError(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

    /**
     * Each success appends the returned id to sendImg and advances startPos_PicList. The next file
     * is uploaded from inside the callback, so uploads run one after another in list order. For
     * example, with three queued files, the third success raises the index to 3, which equals the
     * size, so WorkOrderSubmit is called. A non-200 answer or an error ends the chain without
     * submitting, and a new Submit starts again from index 0 with sendImg emptied.
     */
    private void uploadFile(File file) {
        getlDialog().show();
        OkGo.<DataResult<ImageInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.Upload))
                .params("file", file)
                .execute(new JsonCallback<DataResult<ImageInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ImageInfo>> response) {
                        getlDialog().dismiss();
                        if (response==null){
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode()==200){
                            if (response.body().getData()!=null){
                                if (sendImg.equals("")){
                                    sendImg=response.body().getData().getId();
                                }else{
                                    sendImg=sendImg+","+response.body().getData().getId();
                                }
                                startPos_PicList=startPos_PicList+1;
                                if (startPos_PicList<uploadurlList.size()){
                                    File file=new File(uploadurlList.get(startPos_PicList));
                                    uploadFile(file);
                                }else{
                                    WorkOrderSubmit();
                                }
                            }
                        }else{
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }
                    @Override
                    public void onError(Response<DataResult<ImageInfo>> response) {
                        getlDialog().dismiss();
                        CustomToast.show(getString(R.string.upload_fail));
                    }
                });
    }

    /**
     * Posts the report with sendImg, which holds the stored ids first and then the uploaded ids in
     * upload order. On code 200 it broadcasts the work order list action and closes the screen;
     * any other code shows the server's message.
     */
    public void WorkOrderSubmit(){
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.WorkOrderSubmit))
                .params("token",LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId",id)
                .params("workPicsPre",sendImg)
                .params("chargeOrderIds",chargeOrderIds)
                .params("workStartTime",tv_worktime.getText().toString().trim())
                .params("workRemark",et_workrecord.getText().toString().trim())
                .params("workResultRemark",et_installation_remark.getText().toString().trim())
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response==null){
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode()==200){
                            CustomToast.show(getResources().getString(R.string.submit_success));
                            Intent intent = new Intent("com.belrimex.chargingOperation.workorderlist");
                            sendBroadcast(intent);
                            finish();
                        }else{
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

}
