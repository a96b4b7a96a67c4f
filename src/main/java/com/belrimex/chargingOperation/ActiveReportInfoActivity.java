/*
 * An Android screen that collects and submits a fault report. The report has a symptom title, a
 * description, a fault object picked from a wheel, a site returned by SelectSiteActivity, a yes/no
 * "handled" choice and up to nine photos. onCreate binds the views and listeners, then fetches the
 * device-type list, which fills two index-aligned lists so that a wheel position maps to a type
 * id. Picked photos are compressed on a background task into urlList and shown through PicAdapter.
 * On submit, report() validates the form and then uploads the photos one by one: each successful
 * upload starts the next and stores the returned id in imgs. After the last upload, the ids are
 * packed as JSON, and sendReport posts everything and closes the screen on success.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.adapter.PicAdapter;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.DeviceTypeInfo;
import com.belrimex.bean.FileJsonInfo;
import com.belrimex.bean.ImageInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.view.NoScrollGridView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
* <pre>
* Describe 主动上报信息
* </pre>
*/

public class ActiveReportInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This request code starts the photo picker and is matched again in onActivityResult. The site
     * picker uses the literal 100 instead.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    private EditText et_presentation; //故障现象
    private EditText et_record; //描述
    private NoScrollGridView gv_addpic_reportinfo;
    private TextView tv_faultobject; //故障对象
    private TextView tv_selectSite; //选择站点
    private Button btn_submit_reportinfo;
    private Button btn_test_reportinfo;
    private RadioGroup tab_rg_report;
    private PicAdapter adapter;
    /**
     * Holds the paths of the compressed photo files, which are what gets uploaded. loadimagePaths
     * replaces this list with a new one, so only the newest selection is kept.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    /**
     * Stays null until the first photo selection returns. It is then set to the uncompressed paths
     * the picker returned.
     */
    private ArrayList<String> imagePaths = null;

    /**
     * Kept index-aligned with seletelist. Position i of the wheel shows seletelist[i] and maps to
     * the id in deviceTypeInfolist[i].
     */
    private ArrayList<DeviceTypeInfo> deviceTypeInfolist = new ArrayList<>();
    /**
     * Only ever appended to, in getDeviceTypeList, which runs once from onCreate. A second fetch
     * would add the names twice and break the alignment with deviceTypeInfolist.
     */
    private ArrayList<String> seletelist = new ArrayList<>();
    private InputMethodManager inputMethodManager;
    /**
     * Sent as "1" or "0". It stays "0" until the radio group reports a change.
     */
    private String isDeal = "0"; //是否处理
    /**
     * Holds the last fault-object name picked. It is passed back to the wheel as the current
     * selection.
     */
    private String mode= "";
    private String deviceType = ""; //  故障对象ID
    private String stationId = ""; //站点ID
    /**
     * Stays an empty string when no photos are uploaded. Otherwise uploadFile sets it to the JSON
     * array of photo ids just before it calls sendReport.
     */
    private String json = "";
    /**
     * Holds the server ids of the uploaded photos, in upload order. report() clears it before each
     * upload chain so that a retry does not send duplicate ids.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_reportinfo);
        // initView has to run before setListener, because setListener attaches handlers to the
        // view fields that initView assigns. In the other order those fields would still be null.
        initView();
        setListener();
        getDeviceTypeList();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.active_reportinfo));
        et_presentation = (EditText) findViewById(R.id.et_presentation);
        et_record = (EditText) findViewById(R.id.et_record);
        gv_addpic_reportinfo = (NoScrollGridView) findViewById(R.id.gv_addpic_reportinfo);
        tv_faultobject = (TextView) findViewById(R.id.tv_faultobject);
        tv_selectSite = (TextView) findViewById(R.id.tv_selectSite);
        tab_rg_report = (RadioGroup) findViewById(R.id.tab_rg_report);
        btn_submit_reportinfo = (Button) findViewById(R.id.btn_submit_reportinfo);
        btn_test_reportinfo = (Button) findViewById(R.id.btn_test_reportinfo);
        // The first adapter gets an empty urlList and a null imagePaths, so the grid starts with
        // only the add cell.
        adapter = new PicAdapter(ActiveReportInfoActivity.this, urlList, imagePaths);
        gv_addpic_reportinfo.setAdapter(adapter);
        gv_addpic_reportinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps on existing photo cells, whose positions are below the list size, fall
                // through and do nothing.
                if (position == adapter.geturlLists().size()) { // 点击的是末尾的“增加”按钮时选择照片


                    // The picker opens only inside the permission callback, so it never starts
                    // before read/camera permission is granted.
                    requestReadCameraPermissions(new CheckPermListener() {

                        @Override
                        public void superREADPermission() {

                            PhotoPickerIntent intent = new PhotoPickerIntent(
                                    ActiveReportInfoActivity.this);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true); // 显示拍照
                            intent.setMaxTotal(9); // 最多选择照片数量
                            intent.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址，
                            startActivityForResult(intent, REQUEST_CAMERA_CODE);
                        }
                    });

                }

            }
        });

        tab_rg_report.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a checked button whose exact text is "是" gives "1". Any other label, such
                // as "否", gives "0".
                RadioButton rb = (RadioButton) findViewById(tab_rg_report.getCheckedRadioButtonId());
                if (rb.getText().toString().equals("是")) {
                    isDeal = "1";
                }else{
                    isDeal = "0";
                }

            }
        });
    }
    private void setListener() {
        tv_faultobject.setOnClickListener(this);
        tv_selectSite.setOnClickListener(this);
        btn_submit_reportinfo.setOnClickListener(this);
        btn_test_reportinfo.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is -1, so a site result that comes back with result code 100 skips this branch
        // and reaches the else-if. A cancelled picker of either kind changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                ArrayList<String> list = data
                        .getStringArrayListExtra("select_result");
                // The returned list is the full selection, not an addition, so it replaces all
                // earlier photos.
                loadimagePaths(list);
            }
        }else if(requestCode==100&&resultCode ==100){
            tv_selectSite.setText(data.getStringExtra("name")); // 用来显示站点名字
            stationId = data.getStringExtra("id"); // 用来保存站点的ID
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_faultobject: //故障对象
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Before the type list has loaded, or if it came back empty, tapping only hides
                // the keyboard and no wheel opens.
                if (seletelist.size()>0){
                    FaultObject();
                }
                break;
            case R.id.tv_selectSite: //选择站点
                // onActivityResult reads the site name and id only when both the request code and
                // the result code are 100.
                startActivityForResult(new Intent(this, SelectSiteActivity.class), 100);
                break;
            case R.id.btn_submit_reportinfo: // 主动上报
                report();
                break;
        }
    }
    private void loadimagePaths(ArrayList<String> list) {
        // New list objects are created here. The grid keeps the old adapter until comImg's
        // onPostExecute builds a new one over the new urlList.
        imagePaths = new ArrayList<String>();
        urlList = new ArrayList<String>();
        imagePaths.addAll(list);
        comImg(list);
    }


    /**
     * Shows a progress dialog, then compresses each path on a background thread and appends the
     * new file path to urlList. A file that throws IOException or compresses to null is skipped.
     * For example, 3 picked paths with 1 failure give 2 entries in urlList but 3 in imagePaths.
     * Back on the main thread, the dialog is dismissed and the grid gets a fresh adapter.
     */
    public void comImg(final ArrayList<String> paths) {
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
                super.onPreExecute();
                getlDialog().setMessage(
                        getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        File compressImg = FileUtils.compressImg(new File(paths.get(i)));
                        if (compressImg != null) {
                            urlList.add(compressImg.getAbsolutePath());
                        }
                    } catch (IOException e) {
                    }
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                getlDialog().dismiss();

                // A new adapter is needed because urlList now refers to a different list object
                // than the one the old adapter was given.
                adapter = new PicAdapter(
                        ActiveReportInfoActivity.this, urlList,
                        imagePaths);
                gv_addpic_reportinfo.setAdapter(adapter);

            }

        }.execute();
    }

    private void FaultObject() {
        BaseConstants.alertBottomWheelOption(ActiveReportInfoActivity.this, seletelist, mode, new BaseConstants.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                mode = seletelist.get(postion);
                tv_faultobject.setText(mode);
                // The wheel position indexes deviceTypeInfolist directly, which relies on it being
                // aligned with seletelist.
                deviceType = deviceTypeInfolist.get(postion).getId();
            }
        });
    }

    private void report() {
        // The checks run in order, and the first empty field shows its message and stops the
        // submit. Because of trim, text made only of whitespace counts as empty.
        if (et_presentation.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.inputPresentation));
            return;
        }else if (et_record.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.inputRecord));
            return;
        }else if (tv_faultobject.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.selectFaultobject));
            return;
        }else if (tv_selectSite.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.selectsite));
            return;
        }

        // With photos present, sendReport is not called here; uploadFile calls it after the last
        // upload succeeds.
        if (adapter.geturlLists().size() > 0) { // 照片
            // 每次提交都从第一张照片重新上传
            startPos_PicList = 0;
            imgs.clear();
            uploadFile(new File(adapter.geturlLists().get(0)));
        } else {
            sendReport();
        }

    }
    private void getDeviceTypeList() {
        getlDialog().show();
        // The request carries no parameters. On success, the names are appended to seletelist in
        // the same order as the data.
        OkGo.<DataResult<ArrayList<DeviceTypeInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getDeviceTypeList))
                .execute(new JsonCallback<DataResult<ArrayList<DeviceTypeInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<DeviceTypeInfo>>> response) {
                        getlDialog().dismiss();
                        // A null response counts as no network and leaves both lists empty, so the
                        // fault-object wheel never opens.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) { //请求成功
                            if (response.body().getData()!=null){
                                if (response.body().getData().size()>0){
                                    deviceTypeInfolist = response.body().getData();
                                    for (int i =0; i< deviceTypeInfolist.size(); i++){
                                        seletelist.add(deviceTypeInfolist.get(i).getName());
                                    }
                                }
                            }
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }
                    @Override
                    public void onError(Response<DataResult<ArrayList<DeviceTypeInfo>>> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }
    /**
     * The index of the photo being uploaded. It starts at 0 and advances by one after each
     * successful upload.
     */
    int startPos_PicList = 0;
    private void uploadFile(File file) {
        getlDialog().show();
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
                        if (response.body().getErrorCode() == 200) { //上传成功
                            if (response.body().getData() != null) {
                                // An id is recorded only when the data is non-null. If the data is
                                // null, the chain stops here without a message and no report is
                                // sent.
                                imgs.add(response.body().getData().getId());

                                // Trace with 3 photos: uploads run for indexes 0, 1 and 2. After
                                // the third success the index is 3, which is not below 3, so the
                                // JSON is built instead of another upload.
                                startPos_PicList +=  1;
                                if (startPos_PicList < adapter.geturlLists().size()) {
                                    uploadFile(new File(adapter.geturlLists().get(startPos_PicList)));
                                } else {
                                    // Each id is wrapped with type "1", and Gson turns the list
                                    // into a JSON array with one object per uploaded photo.
                                    ArrayList<FileJsonInfo> fileJsonInfolist = new ArrayList<>();
                                    for (int i = 0; i < imgs.size(); i++) {
                                        FileJsonInfo fileJsonInfo = new FileJsonInfo(); // 将保存好的图片id封装到JSON格式中
                                        fileJsonInfo.setType("1");
                                        fileJsonInfo.setFile(imgs.get(i));
                                        fileJsonInfolist.add(fileJsonInfo);
                                    }
                                    json = new Gson().toJson(fileJsonInfolist);
                                    sendReport();
                                }
                            }
                        } else {
                            // An upload error stops the chain and no report is sent. Tapping
                            // submit again restarts at the first photo with imgs cleared.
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
     * Posts the user's token from LocalData together with the form values. The title and
     * description are read and trimmed at send time, so edits made during the uploads are
     * included. On success it shows a message and finish() closes the screen. On failure the form
     * stays filled in so the user can retry.
     */
    public void sendReport() {
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.sendReport))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("qcDeviceType", deviceType)
                .params("title", et_presentation.getText().toString().trim()) // 主动上报标题
                .params("discription", et_record.getText().toString().trim()) //描述
                .params("stationId", stationId) // 站点Id
                .params("isDeal", isDeal) // 是否处理过
                .params("json", json)
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) { //上报成功
                            CustomToast.show(getResources().getString(R.string.send_success));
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
