/*
 * Collects and submits the inspection report for one work order, whose id comes in as the "id"
 * intent extra. On start it loads the order's detail from the server. That detail fills the text
 * fields and two photo grids, one for work photos and one for environment photos. Picked photos
 * are compressed on a background thread and then shown in their grid. Submit splits each grid into
 * pictures already on the server (kept by id) and local files, uploads the local files one at a
 * time (work photos first, then environment photos), builds the inspection JSON from saved device
 * data, and posts the report. The fields workPicsPre, envPics, the two upload queues and their
 * position counters carry state from one network callback to the next.
 */
package com.belrimex.chargingOperation.WorkDesktop;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.adapter.UpdatepicAdapter;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.ImageInfo;
import com.belrimex.bean.InspectJsonInfo;
import com.belrimex.bean.SaveWorkDataInfo;
import com.belrimex.bean.WorkOrderDetailInfo;
import com.belrimex.chargingOperation.R;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.CustomDatePicker;
import com.belrimex.view.NoScrollGridView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class InspectionInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_record_inspectioninfo,et_workrecord_inspectioninfo;
    private TextView tv_worktime_inspectioninfo;
    private LinearLayout ll_inspection_equipment;
    private NoScrollGridView gv_addpic_inspectioninfo,gv_addpic_environment;
    private InputMethodManager inputMethodManager;
    private Button btn_submit_instation;
    private CustomDatePicker customDatePicker;
    /**
     * Request codes that tell onActivityResult which grid a picker result belongs to.
     */
    private final static int REQUEST_CAMERA_CODE = 11;
    private final static int REQUEST_ENVIRONMENT_CAMERA_CODE = 111;
    private UpdatepicAdapter adapter;
    private UpdatepicAdapter environmentAdapter;
    /**
     * urlList holds every entry shown in the work-photo grid: server picture URLs first, then
     * compressed local paths; picList holds only the server URLs.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    /**
     * Raw paths from the last picker result; they are passed back to the picker so it can show
     * what was already selected.
     */
    private ArrayList<String> imagePaths = null;
    private ArrayList<String> picList = new ArrayList<String>();
    /**
     * Environment-photo counterparts of urlList, imagePaths and picList, kept separately so the
     * two grids never mix.
     */
    private ArrayList<String> environmentUrlList = new ArrayList<String>();
    private ArrayList<String> environmentImagePaths = null;
    private ArrayList<String> environmentPicList = new ArrayList<String>();
    private WorkOrderDetailInfo info;
    /**
     * Sent as workOrderId in every request, and used to pick this order's entries out of the saved
     * inspection data.
     */
    private String id = "";
    /**
     * Comma-joined server ids of work photos and of environment photos; Submit resets them and the
     * upload callbacks fill them in.
     */
    private String workPicsPre = "";
    private String envPics = "";
    /**
     * JSON array of inspection results for this order, built in WorkOrderSubmitTask just before
     * the report is posted.
     */
    private String inspectJson = "";
    /**
     * Local paths still waiting to upload, rebuilt on every Submit.
     */
    private ArrayList<String> uploadurlList = new ArrayList<>();
    private ArrayList<String> environmentUploadurlList = new ArrayList<>();
    /**
     * Index into uploadurlList of the file being uploaded; it is set to 0 before each chain
     * starts.
     */
    int startPos_PicList = 0;//当前上传图片的位置
    int startPos_EnvironmentPicList = 0;//当前上传图片的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspectioninfo);
        id = getIntent().getStringExtra("id");
        // Views and adapters must exist before getWorkOrderDetail runs, because its callback calls
        // setData, which writes to them.
        initView();
        setListener();
        initDatePicker();
        getWorkOrderDetail();
    }

    private void initView(){
        setBack();
        setTitle(getResources().getString(R.string.Work_desktop));
        et_record_inspectioninfo = (EditText) findViewById(R.id.et_record_inspectioninfo);
        et_workrecord_inspectioninfo = (EditText) findViewById(R.id.et_workrecord_inspectioninfo);
        tv_worktime_inspectioninfo = (TextView) findViewById(R.id.tv_worktime_inspectioninfo);
        ll_inspection_equipment = (LinearLayout) findViewById(R.id.ll_inspection_equipment);
        gv_addpic_inspectioninfo = (NoScrollGridView) findViewById(R.id.gv_addpic_inspectioninfo);
        gv_addpic_environment = (NoScrollGridView) findViewById(R.id.gv_addpic_environment);
        btn_submit_instation = (Button) findViewById(R.id.btn_submit_instation);

        // At this point the lists are empty and imagePaths is still null; 9 is the photo limit
        // given to the adapter.
        adapter = new UpdatepicAdapter(this, urlList, picList, imagePaths, 9);
        gv_addpic_inspectioninfo.setAdapter(adapter);
        gv_addpic_inspectioninfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  // Only a tap on the position just past the last listed image opens the picker;
                  // taps on existing images do nothing here.
                  if (position == adapter.geturlLists().size()) {
                    requestReadCameraPermissions(new CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            PhotoPickerIntent intent = new PhotoPickerIntent(InspectionInfoActivity.this);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true); // 是否显示拍照
                            // The quota subtracts the server pictures; for example, with 3 server
                            // pictures the picker allows 6 more.
                            intent.setMaxTotal(9 - adapter.getpicLists().size()); // 最多选择照片数量
                            intent.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址， 用于回显选中状态
                            startActivityForResult(intent, REQUEST_CAMERA_CODE);
                        }
                    });
                }
            }
        });

        // Same setup for the environment grid, using its own lists and its own request code, so
        // results land in the right grid.
        environmentAdapter = new UpdatepicAdapter(this, environmentUrlList, environmentPicList, environmentImagePaths, 9);
        gv_addpic_environment.setAdapter(environmentAdapter);
        gv_addpic_environment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == environmentAdapter.geturlLists().size()) {
                    requestReadCameraPermissions(new CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            PhotoPickerIntent intent = new PhotoPickerIntent(InspectionInfoActivity.this);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true); // 是否显示拍照
                            intent.setMaxTotal(9 - environmentAdapter.getpicLists().size()); // 最多选择照片数量
                            intent.setSelectedPaths(environmentAdapter.getimagePaths()); // 已选中的照片地址， 用于回显选中状态
                            startActivityForResult(intent, REQUEST_ENVIRONMENT_CAMERA_CODE);
                        }
                    });
                }
            }
        });
    }

    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String now = sdf.format(new Date());
        // The picker's range runs from January 1 fifty years before the current year to January 1
        // fifty years after it, in the "yyyy-MM-dd HH:mm" format.
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String  time) { // 回调接口，获得选中的时间
                String[] split = time.split(" ");
                // The picker returns minutes precision, so ":00" is appended for seconds; "08:30"
                // at the end becomes "08:30:00".
                tv_worktime_inspectioninfo.setText(time+":00");
            }
        }, year-50 + "-01-01 00:00", year + 50 + "-01-01 00:00"); // 日期格式：yyyy-MM-dd HH:mm
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    private void setListener() {
        tv_worktime_inspectioninfo.setOnClickListener(this);
        ll_inspection_equipment.setOnClickListener(this);
        btn_submit_instation.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored; the request code decides which grid gets the result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    // The photo picker returns the chosen file paths in the "select_result" extra.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    loadimagePaths(list);
                    break;
                case REQUEST_ENVIRONMENT_CAMERA_CODE:
                    ArrayList<String> environmentPaths = data.getStringArrayListExtra("select_result");
                    loadEnvironmentImagePaths(environmentPaths);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_worktime_inspectioninfo:
                // The keyboard is hidden first so it does not cover the date picker.
                inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String now = sdf.format(new Date());
                // The picker always opens at the current time, not at the value already shown in
                // the text view.
                customDatePicker.show(now);
                break;
            case R.id.ll_inspection_equipment://进入检验设备
                Intent intent =new Intent(this,InspectDeviceActivity.class);
                // isInspect is 1 only when a detail with a report view has loaded; before the
                // detail arrives it is 0.
                if(info != null && info.getReportView() != null)
                    intent.putExtra("isInspect",1);
                else
                    intent.putExtra("isInspect",0);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
            case R.id.btn_submit_instation://提交
                // Submit runs only when noDoubleClick() returns true.
                if (noDoubleClick())
                    Submit();
                break;
        }
    }

    private void Submit(){
        // Work time and work record are required; the before-work remark may be empty.
        if (tv_worktime_inspectioninfo.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.input_worktime));
            return;
        }
        if (et_workrecord_inspectioninfo.getText().toString().trim().length()==0){
            CustomToast.show(getResources().getString(R.string.input_workrecord));
            return;
        }
        // Only the message is set here; the dialog is shown by whichever upload or submit step
        // runs next.
        getlDialog().setMessage(getResources().getString(R.string.loading));

        // The id strings and queues are cleared so that a second Submit after a failed upload does
        // not carry ids or paths over from the first attempt.
        workPicsPre = "";
        envPics = "";
        uploadurlList.clear();
        environmentUploadurlList.clear();

        for (int k=0;k<adapter.geturlLists().size();k++){
            // Entries starting with "http" are already on the server. Their id is the text after
            // the first "=", so a URL ending in "view?f=42" adds "42".
            if (adapter.geturlLists().get(k).substring(0,4).equals("http")){
                String url = adapter.geturlLists().get(k);
                String result = url.substring(url.indexOf("=")+1, url.length());
                if (workPicsPre.trim().equals(""))
                    workPicsPre = result;
                else
                    workPicsPre +="," + result;
            }else {
                // Any other entry is a local compressed file that has to be uploaded.
                uploadurlList.add(adapter.geturlLists().get(k));
            }
        }
        for (int k=0;k<environmentAdapter.geturlLists().size();k++){
            if (environmentAdapter.geturlLists().get(k).substring(0,4).equals("http")){
                String url = environmentAdapter.geturlLists().get(k);
                String result = url.substring(url.indexOf("=")+1, url.length());
                if (envPics.trim().equals(""))
                envPics = result;
                else
                    envPics += ","+result;
            }else {
                environmentUploadurlList.add(environmentAdapter.geturlLists().get(k));
            }
        }
        // Only the first upload starts here. Each success callback starts the next one, so the
        // order is: all work photos, then all environment photos, then WorkOrderSubmit. With
        // nothing to upload, the report is sent at once.
        if (uploadurlList.size()>0){
            startPos_PicList = 0;
            uploadFile(new File(uploadurlList.get(0)));//执行上传图片方法
        }else if (environmentUploadurlList.size()>0){
            startPos_EnvironmentPicList = 0;
            uploadEnvironmentFile(new File(environmentUploadurlList.get(0)));
        }else{
            WorkOrderSubmit();
        }
    }

    /**
     * urlList is rebuilt as the server pictures followed by the new compressed picks. Local
     * pictures from an earlier pick are not carried over; the new picker result, which began from
     * the earlier selection, replaces them.
     */
    private void loadimagePaths(ArrayList<String> list) {
        imagePaths = new ArrayList<String>();
        urlList = new ArrayList<String>();
        // The server pictures are taken from the current adapter, so whatever it still holds is
        // kept.
        picList = adapter.getpicLists();
        for (int k = 0; k < adapter.getpicLists().size(); k++)
            urlList.add(adapter.getpicLists().get(k));
        // The uncompressed paths are kept so the picker can show this selection next time.
        imagePaths.addAll(list);
        comImg(list);
    }

    /**
     * Compresses each path on a background thread and appends the result to urlList, then builds a
     * fresh adapter on the main thread. The progress dialog stays up for the whole run.
     */
    public void comImg(final ArrayList<String> paths){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getlDialog().setMessage(getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            }
            @Override
            protected Void doInBackground(Void... params) {
                for (int i=0;i<paths.size();i++){
                    try {
                        File fileR = new File(paths.get(i));
                        File fileL = FileUtils.compressImg(fileR);
                        // A file that throws IOException or comes back null is skipped, so the
                        // grid can show fewer pictures than were picked.
                        if (fileL != null){
                            urlList.add(fileL.getAbsolutePath());
                        }
                     } catch (IOException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                getlDialog().dismiss();
                // A new adapter is set because urlList and picList now point to new list objects
                // that the old adapter does not hold.
                adapter = new UpdatepicAdapter(InspectionInfoActivity.this, urlList, picList, imagePaths, 9);
                gv_addpic_inspectioninfo.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Same rebuild as loadimagePaths, for the environment grid.
     */
    private void loadEnvironmentImagePaths(ArrayList<String> list) {
        environmentImagePaths = new ArrayList<String>();
        environmentUrlList = new ArrayList<String>();
        environmentPicList = environmentAdapter.getpicLists();
        for (int k = 0; k < environmentAdapter.getpicLists().size(); k++)
            environmentUrlList.add(environmentAdapter.getpicLists().get(k));
        environmentImagePaths.addAll(list);
        comEnvironmentImg(list);
    }

    /**
     * Mirror of comImg, filling environmentUrlList and replacing environmentAdapter when done.
     */
    public void comEnvironmentImg(final ArrayList<String> paths){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getlDialog().setMessage(getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            }
            @Override
            protected Void doInBackground(Void... params) {
                for (int i=0;i<paths.size();i++){
                    try {
                        File fileR = new File(paths.get(i));
                        File fileL = FileUtils.compressImg(fileR);
                        if (fileL != null){
                            environmentUrlList.add(fileL.getAbsolutePath());
                        }
                    } catch (IOException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                getlDialog().dismiss();
                environmentAdapter = new UpdatepicAdapter(InspectionInfoActivity.this, environmentUrlList, environmentPicList, environmentImagePaths, 9);
                gv_addpic_environment.setAdapter(environmentAdapter);
            }
        }.execute();
    }

    /**
     * Fills the screen from a saved report, and does nothing when the detail has no report view.
     * Files of type "1" become work photos and type "4" environment photos; other types are
     * ignored. Each file is turned into a full URL with ApiConfig.getpicUrl, so Submit later
     * treats it as already uploaded.
     */
    private void setData(WorkOrderDetailInfo info){
        if (info.getReportView() != null){
            et_record_inspectioninfo.setText(info.getReportView().getWorkBeforeRemark());
            et_workrecord_inspectioninfo.setText(info.getReportView().getWorkRemark());
            tv_worktime_inspectioninfo.setText(info.getReportView().getWorkStartTime());
            // The picture lists are replaced, but urlList and environmentUrlList are added to, so
            // they also keep whatever they held before.
            picList= new ArrayList<String>();
            environmentPicList= new ArrayList<String>();
            if (info.getReportView().getFiles() != null && info.getReportView().getFiles().size()>0){
                for (int i=0;i<info.getReportView().getFiles().size();i++){
                    if (info.getReportView().getFiles().get(i).getType().equals("1")){
                        picList.add(ApiConfig.getpicUrl(info.getReportView().getFiles().get(i).getFile()));
                        urlList.add(ApiConfig.getpicUrl(info.getReportView().getFiles().get(i).getFile()));
                    }else if (info.getReportView().getFiles().get(i).getType().equals("4")){
                        environmentPicList.add(ApiConfig.getpicUrl(info.getReportView().getFiles().get(i).getFile()));
                        environmentUrlList.add(ApiConfig.getpicUrl(info.getReportView().getFiles().get(i).getFile()));
                    }
                }
            }
            // The grids are rebuilt because the lists passed to the adapters have changed.
            adapter = new UpdatepicAdapter(this, urlList, picList, imagePaths, 9);
            gv_addpic_inspectioninfo.setAdapter(adapter);
            environmentAdapter = new UpdatepicAdapter(this, environmentUrlList, environmentPicList, environmentImagePaths, 9);
            gv_addpic_environment.setAdapter(environmentAdapter);
        }
    }

    /**
     * Posts the token and work order id. Error code 200 with data stores info and fills the
     * screen; 102 sends the user to login; any other code shows the server message; a transport
     * error calls showError.
     */
    private void getWorkOrderDetail() {
        getlDialog().show();
        OkGo.<DataResult<WorkOrderDetailInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderDetail))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", id)
                .execute(new JsonCallback<DataResult<WorkOrderDetailInfo>>() {

                    @Override
                    public void onSuccess(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        // A null response is reported as no network, and nothing else happens.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                info = response.body().getData();
                                setData(info);
                            }
                        } else if (response.body().getErrorCode() == 102){
                            toLogin();
                        }else {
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
     * 单个文件上传
     */
    private void uploadFile(File file) {
        // The dialog is shown for each file and dismissed in each callback, so it flickers between
        // files in the chain.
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
                        // A non-200 code or an error stops the chain with a message. The user has
                        // to tap Submit again, which rebuilds the queues and starts again from the
                        // first local file.
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                if (workPicsPre.equals("")){
                                    workPicsPre=response.body().getData().getId();
                                }else {
                                    workPicsPre += "," + response.body().getData().getId();
                                }
                                // For example, with 3 queued files, the counter goes 1, 2, 3; at 3
                                // it equals the queue size, so control moves on to the environment
                                // queue or to the submit.
                                startPos_PicList ++;
                                if (startPos_PicList<uploadurlList.size())
                                    uploadFile(new File(uploadurlList.get(startPos_PicList)));
                                else{
                                    // The environment chain starts only after every work photo has
                                    // uploaded, so workPicsPre is complete before envPics is
                                    // built.
                                    if (environmentUploadurlList.size()>0){
                                        startPos_EnvironmentPicList = 0;
                                        uploadEnvironmentFile(new File(environmentUploadurlList.get(0)));
                                    }else{
                                        WorkOrderSubmit();
                                    }
                                }
                            }
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ImageInfo>> response) {
                        getlDialog().dismiss();
                        CustomToast.show( getString(R.string.upload_fail));
                    }
                });
    }

    /**
     * Same chain as uploadFile, for environment photos, appending ids to envPics. This is the last
     * upload stage, so when it finishes it always leads to WorkOrderSubmit.
     */
    private void uploadEnvironmentFile(File file) {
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
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                if (envPics.equals("")){
                                    envPics=response.body().getData().getId();
                                }else {
                                    envPics += "," + response.body().getData().getId();
                                }
                                startPos_EnvironmentPicList ++;
                                if (startPos_EnvironmentPicList<environmentUploadurlList.size())
                                    uploadEnvironmentFile(new File(environmentUploadurlList.get(startPos_EnvironmentPicList)));
                                else
                                    WorkOrderSubmit();
                            }
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ImageInfo>> response) {
                           getlDialog().dismiss();
                        CustomToast.show( getString(R.string.upload_fail));
                    }
                });
    }

    public void WorkOrderSubmit(){
        // The dialog shown here is dismissed only in sendWorkOrderSubmit's callbacks.
        getlDialog().show();
        new WorkOrderSubmitTask().execute();
    }

    /**
     * Builds inspectJson off the main thread, then sends the report from onPostExecute on the main
     * thread, so the request always uses the freshly built JSON.
     */
    public class WorkOrderSubmitTask extends AsyncTask<String ,Void, String>{

        @Override
        protected void onPostExecute(String s) throws JsonParseException {
            sendWorkOrderSubmit();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<InspectJsonInfo> inspectJsonList = new ArrayList<>();
            // If no saved work data exists, inspectJson keeps its earlier value, which starts as
            // an empty string.
            if (BaseConstants.getWorkDataList() != null){
                for(int i=0;i<BaseConstants.getWorkDataList().size();i++) {
                    // Only saved entries whose work order id equals this order's id go into the
                    // report; each is copied field by field into the server's snake_case shape.
                    if (id.equals(BaseConstants.getWorkDataList().get(i).getWorkOrderId())){
                        InspectJsonInfo inspectJsonInfo = new InspectJsonInfo();
                        inspectJsonInfo.setDevice_id(BaseConstants.getWorkDataList().get(i).getQcDeviceId());
                        inspectJsonInfo.setO_inspect_select_id(BaseConstants.getWorkDataList().get(i).getInspectId());
                        inspectJsonInfo.setO_inspect_option_id(BaseConstants.getWorkDataList().get(i).getOinspectOptionId());
                        inspectJsonInfo.setReport_data(BaseConstants.getWorkDataList().get(i).getReportData());
                        inspectJsonInfo.setOld_data(BaseConstants.getWorkDataList().get(i).getOldData());
                        inspectJsonInfo.setRemark(BaseConstants.getWorkDataList().get(i).getRemark());
                        inspectJsonInfo.setPics(BaseConstants.getWorkDataList().get(i).getPics());
                        inspectJsonList.add(inspectJsonInfo);
                    }
                }
                // Serialised as a JSON array; when no entry matches, this gives "[]".
                inspectJson = new Gson().toJson(inspectJsonList);
            }
            return null;
        }
    }

    /**
     * Posts every report field, reading the text views at send time. On code 200 it drops this
     * order's saved entries, shows success, broadcasts, and closes the screen; on any other code
     * it shows the server message and the screen stays open.
     */
    public void sendWorkOrderSubmit() {
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.WorkOrderSubmit))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", id)
                .params("workBeforeRemark", et_record_inspectioninfo.getText().toString().trim())
                .params("workPicsPre", workPicsPre)
                .params("envPics", envPics)
                .params("workStartTime", tv_worktime_inspectioninfo.getText().toString().trim())
                .params("workRemark", et_workrecord_inspectioninfo.getText().toString().trim())
                .params("inspectJson", inspectJson)
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            // 保留其他工单的已存数据
                            ArrayList<SaveWorkDataInfo> workDataList = new ArrayList<>();
                            if (BaseConstants.getWorkDataList() != null){
                                ArrayList<SaveWorkDataInfo> savedList = BaseConstants.getWorkDataList();
                                for (int i=0;i<savedList.size();i++){
                                    if (!savedList.get(i).getWorkOrderId().equals(id)){
                                        workDataList.add(savedList.get(i));
                                    }
                                }
                            }
                            // The remaining entries are written back as JSON under the
                            // "InspectInfo" key; when nothing was saved, an empty array is
                            // written.
                            PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "InspectInfo", new Gson().toJson(workDataList));
                            CustomToast.show(getResources().getString(R.string.submit_success));
                            // Sends a broadcast with this action string so that any receiver
                            // registered for it can react to the submission; finish() then closes
                            // the screen.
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
