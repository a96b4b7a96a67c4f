/*
 * Loads one work order's detail by the id passed in the intent and fills a repair report form with
 * it: work record, result remark, start time, linked work orders, charge records and photos. Then
 * it posts the report back to the server. getWorkOrderDetail fetches the detail, and setData
 * copies any existing report into the views and the photo grid. Photos picked in the picker come
 * back through onActivityResult and are compressed off the main thread, after which the grid
 * adapter is rebuilt. On submit, photos that already have an http address contribute their ids
 * straight to sendImg, and local files are uploaded one at a time, each upload callback starting
 * the next. Once every local file has uploaded, or when there are none, WorkOrderSubmit sends the
 * form, with otherWorkOrderIds and chargeOrderIds taken from setData or from the two selection
 * screens.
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
import com.belrimex.bean.ChargeOrderInfo;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.FileInfo;
import com.belrimex.bean.ImageInfo;
import com.belrimex.bean.WorkOrderDetailInfo;
import com.belrimex.chargingOperation.CaptureActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.SelectChargeOrderActivity;
import com.belrimex.chargingOperation.SelectOrderActivity;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.view.CustomDatePicker;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RepairActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_workrecord_repair, et_repair_remark;
    private TextView tv_worktime_repair, tv_selectorder_repair, tv_selectrecord_repair;
    private NoScrollGridView gv_addpic_repair;
    private Button btn_submit_repair;
    private UpdatepicAdapter adapter;
    private WorkOrderDetailInfo info;
    private static final int REQUEST_CAMERA_CODE = 11;
    /**
     * Paths shown in the photo grid: remote picture URLs from the loaded report, followed by
     * absolute paths of compressed local images; loadimagePaths replaces this list with a new
     * instance.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Stays null until the picker returns; after that it holds only the raw paths of the latest
     * picker selection, which are handed back to the picker as pre-selected.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Remote picture URLs from the existing report; they count against the 9-picture limit when
     * the picker opens.
     */
    private ArrayList<String> picList = new ArrayList<>();
    /**
     * sendImg collects the comma-separated image ids for the submit request; id is the work order
     * id from the intent and is sent as workOrderId in both requests.
     */
    private String sendImg = "", id = "", otherWorkOrderIds = "", chargeOrderIds = "";
    /**
     * Local file paths still to be uploaded, rebuilt on every Submit call.
     */
    private ArrayList<String> uploadurlList = new ArrayList<>();
    /**
     * Index into uploadurlList of the file currently being uploaded; it advances only after a
     * successful upload.
     */
    int startPos_PicList = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        id = getIntent().getStringExtra("id");
        initView();
        setListener();
        initDatePicker();
        // The views and the adapter must exist before this request runs, because its callback
        // calls setData, which writes into them and replaces the adapter.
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
        et_workrecord_repair = (EditText) findViewById(R.id.et_workrecord_repair);
        et_repair_remark = (EditText) findViewById(R.id.et_repair_remark);
        tv_worktime_repair = (TextView) findViewById(R.id.tv_worktime_repair);
        tv_selectorder_repair = (TextView) findViewById(R.id.tv_selectorder_repair);
        tv_selectrecord_repair = (TextView) findViewById(R.id.tv_selectrecord_repair);
        gv_addpic_repair = (NoScrollGridView) findViewById(R.id.gv_addpic_repair);
        btn_submit_repair = (Button) findViewById(R.id.btn_submit_repair);

        // The last argument caps the grid at 9 pictures; imagePaths is still null at this point.
        adapter = new UpdatepicAdapter(this, urlList, picList, imagePaths, 9);
        gv_addpic_repair.setAdapter(adapter);
        gv_addpic_repair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the grid cell just past the last listed photo opens the picker; taps on
                // existing photos do nothing here.
                if (position == adapter.geturlLists().size()) {
                    //动态询问读取、拍照、写入权限
                    requestReadCameraPermissions(new CheckPermListener() {
                        public void superREADPermission() {
                            PhotoPickerIntent intent = new PhotoPickerIntent(RepairActivity.this);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true);
                            // The picker may add only what the remote pictures leave free, e.g. 3
                            // remote pictures allow up to 6 picks. A new selection replaces
                            // earlier local picks rather than adding to them, since loadimagePaths
                            // rebuilds the list from picList.
                            intent.setMaxTotal(9 - adapter.getpicLists().size());
                            intent.setSelectedPaths(adapter.getimagePaths());
                            startActivityForResult(intent, REQUEST_CAMERA_CODE);
                        }
                    });
                }
            }
        });
    }

    private void setListener() {
        tv_worktime_repair.setOnClickListener(this);
        tv_selectorder_repair.setOnClickListener(this);
        tv_selectrecord_repair.setOnClickListener(this);
        btn_submit_repair.setOnClickListener(this);
    }

    private CustomDatePicker customDatePicker;

    private void initDatePicker() {
        //获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = sdf.format(new Date());

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The picker accepts times from 50 years before to 50 years after January 1 of the current
        // year.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                String[] str = time.split(" ");
                // Appends seconds, so the field ends up as yyyy-MM-dd HH:mm:ss, the text sent
                // later as workStartTime.
                tv_worktime_repair.setText(time + ":00");
            }
        }, (year - 50) + "-01-01 00:00", (year + 50) + "-01-01 00:00"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true);// 允许循环滚动
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is -1, so the selection screens' custom result codes 100 and 200 fall through
        // to the else branch. Both screens are started with request code 100 and are told apart
        // only by their result code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    // The picker returns its chosen paths under the "select_result" extra.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    loadimagePaths(list);
                    break;
            }
        } else if (requestCode == 100) {
            if (resultCode == 100) {
                otherWorkOrderIds = data.getStringExtra("otherWorkOrderIds");
            } else if (resultCode == 200) {
                chargeOrderIds = data.getStringExtra("chargeOrderIds");
            }
        }
    }

    private InputMethodManager inputMethodManager;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_repair:
                // The submission runs only when noDoubleClick() returns true, so repeated taps do
                // not start parallel uploads.
                if (noDoubleClick()) {
                    Submit();//提交
                }
                break;
            case R.id.tv_selectorder_repair:
                // 工单详情尚未加载成功时不跳转
                if (info == null) {
                    return;
                }
                Intent intent = new Intent(RepairActivity.this, SelectOrderActivity.class);
                // The current selection is passed along so the screen can start from it; its
                // result comes back through onActivityResult.
                intent.putExtra("workOrderId", info.getId());
                intent.putExtra("otherWorkOrderIds", otherWorkOrderIds);
                startActivityForResult(intent, 100);//选择工单
                break;
            case R.id.tv_selectrecord_repair:
                Intent chargeOrderIntent = new Intent(RepairActivity.this, SelectChargeOrderActivity.class);
                // Sends the current charge-record selection; the chosen ids come back with result
                // code 200.
                chargeOrderIntent.putExtra("chargeOrderIds", chargeOrderIds);
                startActivityForResult(chargeOrderIntent, 100);//选择充电记录
                break;
            case R.id.tv_worktime_repair:
                inputMethodManager = (InputMethodManager) getSystemService(RepairActivity.this.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard left open by the text fields before the time picker
                // opens.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String now = sdf.format(new Date());
                // The picker always opens at the current time, not at the time already in the
                // field.
                customDatePicker.show(now);//获取维修工作时间
                break;
        }
    }

    private void Submit() {
        // Fields are checked in order (time, work record, result remark), and only the first empty
        // one is reported.
        if (tv_worktime_repair.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.input_worktime));
            return;
        } else if (et_workrecord_repair.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.input_workrecord));
            return;
        } else if (et_repair_remark.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.input_repair_remark));
            return;
        }
        // This only sets the dialog text; uploadFile or WorkOrderSubmit shows the dialog.
        getlDialog().setMessage(getResources().getString(R.string.loading));
        // Resetting here keeps a retried submit from appending ids left over from an earlier,
        // failed attempt.
        sendImg = "";
        uploadurlList.clear();
        for (int i = 0; i < adapter.geturlLists().size(); i++) {
            // Entries starting with "http" came from the server and already have an id; every
            // other entry is a local file that must be uploaded first.
            if (adapter.geturlLists().get(i).substring(0, 4).equals("http")) {
                String url = adapter.geturlLists().get(i);
                // Keeps the text after the first "=", so a URL ending in "=77" gives id 77;
                // without an "=", indexOf returns -1 and the whole URL is kept.
                String subUrl = url.substring(url.indexOf("=") + 1, url.length());
                if (sendImg.trim().equals(""))
                    sendImg = subUrl;
                else
                    sendImg += "," + subUrl;
            } else
                uploadurlList.add(adapter.geturlLists().get(i));
        }
        //递归解决图片上传，全部成功回调后台接口
        if (uploadurlList.size() > 0) {
            // The uploads run in sequence: this starts index 0, and each success callback in
            // uploadFile starts the next file.
            startPos_PicList = 0;
            uploadFile(new File(uploadurlList.get(0)));
        } else {
            WorkOrderSubmit();
        }
    }

    //加载选择后的图片
    private void loadimagePaths(ArrayList<String> list) {
        imagePaths = new ArrayList<>();
        urlList = new ArrayList<>();
        // picList is taken from the current adapter so the remote pictures stay in front of the
        // newly picked ones.
        picList = adapter.getpicLists();
        for (int i = 0; i < adapter.getpicLists().size(); i++) {
            urlList.add(adapter.getpicLists().get(i));
        }
        imagePaths.addAll(list);
        // The compressed paths are appended to urlList asynchronously, after the remote pictures
        // copied above.
        comImg(list);
    }

    //压缩图片
    public void comImg(final ArrayList<String> paths) {
        // The dialog is shown before the work starts and dismissed in onPostExecute, which also
        // rebuilds the grid on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getlDialog().setMessage(getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // An image whose compression throws IOException or returns null is dropped
                        // without notice, so the grid can show fewer pictures than were picked.
                        File file = FileUtils.compressImg(new File(paths.get(i)));
                        if (file != null) {
                            urlList.add(file.getAbsolutePath());
                        }
                    } catch (IOException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                getlDialog().dismiss();
                // The adapter is recreated because urlList is now a different list instance from
                // the one the old adapter holds.
                adapter = new UpdatepicAdapter(RepairActivity.this, urlList, picList, imagePaths, 9);
                gv_addpic_repair.setAdapter(adapter);
            }
        }.execute();

    }

    private PopupWindow popupWindo;

    //弹出扫一扫和预约选择框
    private void showPopupWindow() {
        // A full-screen popup with two buttons, both opening CaptureActivity; they differ only in
        // the "type" extra, "appointment" or "immediately".
        View contentView = LayoutInflater.from(this).inflate(R.layout.pw_charging, null);
        Button btn_reservation_charging = (Button) contentView.findViewById(R.id.btn_reservation_charging);
        Button btn_scan_charging = (Button) contentView.findViewById(R.id.btn_scan_charging);
        btn_reservation_charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
                Intent intent = new Intent(RepairActivity.this, CaptureActivity.class);
                intent.putExtra("type", "appointment");
                startActivity(intent);
            }
        });
        btn_scan_charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
                Intent intent = new Intent(RepairActivity.this, CaptureActivity.class);
                intent.putExtra("type", "immediately");
                startActivity(intent);
            }
        });
        // Touching the popup's content dismisses it and clears the reference. Returning false lets
        // the touch keep propagating to the views.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindo != null && popupWindo.isShowing()) {
                    popupWindo.dismiss();
                    popupWindo = null;
                }
                return false;
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        // The popup is sized to the whole display and created focusable.
        popupWindo = new PopupWindow(contentView,
                display.getWidth(),
                display.getHeight(), true);

        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);

        // A ColorDrawable with no color set is transparent, so the popup takes no background of
        // its own.
        ColorDrawable dw = new ColorDrawable();
        popupWindo.setBackgroundDrawable(dw);

        fitPopupWindowOverStatusBar(popupWindo);

        popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    private void setData(WorkOrderDetailInfo info) {
        // When the order has no report yet, the form stays empty and only the default state
        // remains.
        if (info.getReportView() != null) {
            et_workrecord_repair.setText(info.getReportView().getWorkRemark());
            et_repair_remark.setText(info.getReportView().getWorkResultRemark());
            tv_worktime_repair.setText(info.getReportView().getWorkStartTime());
            otherWorkOrderIds=info.getReportView().getOtherWorkOrderIds();
            // The id string is reset before joining, so ids "a", "b", "c" give "a,b,c", and an
            // empty list leaves it "".
            chargeOrderIds="";
            if (info.getReportView().getChargeOrders().size() > 0) {
                for (int i = 0; i < info.getReportView().getChargeOrders().size(); i++) {
                    if (i == 0) {
                        chargeOrderIds = info.getReportView().getChargeOrders().get(i).getId();
                    } else {
                        chargeOrderIds = chargeOrderIds + "," + info.getReportView().getChargeOrders().get(i).getId();
                    }
                }
            }

            picList = new ArrayList<String>();
            if (info.getReportView().getFiles() != null && info.getReportView().getFiles().size() > 0) {
                for (int i = 0; i < info.getReportView().getFiles().size(); i++) {
                    // Only files of type "1" are treated as pictures. Each one is added to both
                    // picList and urlList, so it shows in the grid and counts against the
                    // 9-picture limit.
                    if (info.getReportView().getFiles().get(i).getType().equals("1")) {
                        picList.add(ApiConfig.getpicUrl(info.getReportView().getFiles().get(i).getFile()));
                        // urlList is appended to, not cleared, so any entries it already holds
                        // stay in front.
                        urlList.add(ApiConfig.getpicUrl(info.getReportView().getFiles().get(i).getFile()));
                    }

                }
            }

            // The adapter is replaced so the grid picks up the new picList instance.
            adapter = new UpdatepicAdapter(RepairActivity.this, urlList, picList, imagePaths, 9);
            gv_addpic_repair.setAdapter(adapter);//照片列表
        }
    }

    private void getWorkOrderDetail() {
        getlDialog().show();
        OkGo.<DataResult<WorkOrderDetailInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderDetail))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", id)
                .execute(new JsonCallback<DataResult<WorkOrderDetailInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        // A null response is reported as no network and leaves info null, so the
                        // work-order selection click stays disabled.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // Code 200 means success, and only then with non-null data is the form
                        // filled; 102 sends the user to login; any other code shows the server's
                        // message.
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                info = response.body().getData();
                                setData(info);
                            }
                        } else if (response.body().getErrorCode() == 102) {
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        // Request failures leave info null, so the form stays empty.
                        showError();
                    }
                });
    }

    //上传图片
    private void uploadFile(File file) {
        getlDialog().show();
        // Each call uploads a single file as the "file" parameter.
        OkGo.<DataResult<ImageInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.Upload))
                .params("file", file)
                .execute(new JsonCallback<DataResult<ImageInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ImageInfo>> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                // Uploaded ids follow the remote ids collected in Submit, keeping
                                // grid order. For example, two local files give two appended ids,
                                // after which startPos_PicList reaches 2 and the form is
                                // submitted.
                                if (sendImg.equals("")) {
                                    sendImg = response.body().getData().getId();
                                } else {
                                    sendImg = sendImg + "," + response.body().getData().getId();
                                }
                                startPos_PicList++;
                                // The recursion ends when the index reaches the list size; only
                                // then is the work order submitted.
                                if (startPos_PicList < uploadurlList.size()) {
                                    uploadFile(new File(uploadurlList.get(startPos_PicList)));
                                } else {
                                    WorkOrderSubmit();
                                }
                            }
                        } else {
                            // A server error stops the chain, and the work order is not submitted;
                            // the next Submit starts over from index 0 with sendImg reset.
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ImageInfo>> response) {
                        getlDialog().dismiss();
                        // A network failure likewise stops the chain without submitting.
                        CustomToast.show(getString(R.string.upload_fail));
                    }
                });
    }
//提交维修工单
    public void WorkOrderSubmit() {
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.WorkOrderSubmit))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", id)
                .params("otherWorkOrderIds", otherWorkOrderIds)
                .params("workPicsPre", sendImg)
                .params("chargeOrderIds", chargeOrderIds)
                .params("workRemark", et_workrecord_repair.getText().toString().trim())
                .params("workStartTime",tv_worktime_repair.getText().toString().trim())
                .params("workResultRemark",et_repair_remark.getText().toString().trim())
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            CustomToast.show(getResources().getString(R.string.submit_success));
                            // Broadcasts the work-order-list action before closing, so any
                            // receiver registered for it can react to the change.
                            Intent intent = new Intent("com.belrimex.chargingOperation.workorderlist");
                            sendBroadcast(intent);
                            finish();
                        } else {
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
