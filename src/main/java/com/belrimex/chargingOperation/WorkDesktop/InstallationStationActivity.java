/*
 * Collects and submits the installation report for one work order. On start it loads the order's
 * details from the server and fills the form and two photo grids: work photos and environment
 * photos. Photos picked in a grid are compressed on a background thread and shown in a rebuilt
 * adapter. Submit checks the required fields, then uploads the local images one at a time, work
 * photos before environment photos. It collects the returned ids into comma-separated strings and
 * posts the whole form. The chain runs through network callbacks in the order Submit → uploadFile
 * → uploadEnvironmentFile → WorkOrderSubmit, sharing the queue, index and id-string fields.
 */
package com.belrimex.chargingOperation.WorkDesktop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.belrimex.chargingOperation.R;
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
 * Acts as its own click listener for the work-time field and the submit button, both wired in
 * setListener.
 */
public class InstallationStationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * WorkOrderSubmit sends the trimmed text of each of these fields as a form parameter; Submit
     * refuses to continue while et_workrecord_instation or et_installation_remark is blank.
     */
    private EditText et_record_instation,et_longitude_instation,et_latitude_instation,
            et_charge_standard,et_installation_remark,et_opentime_standard,
                    et_workrecord_instation;
    /**
     * Holds the work start time, either from the server in setData or from the picker with ":00"
     * appended. It must not be blank when submitting.
     */
    private TextView tv_worktime_instation;
    private Button btn_submit_instation;
    /**
     * Both adapters are replaced with new instances whenever their lists are rebuilt, and Submit
     * reads geturlLists from whichever instance is current, so each field must always point at the
     * adapter attached to its grid.
     */
    private UpdatepicAdapter adapter,environmentAdapter;
    private NoScrollGridView gv_addpic_instation,gv_addpic_environment;
    /**
     * The two request codes tell onActivityResult which grid a picker result belongs to.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_ENVIRONMENT_CAMERA_CODE = 111;
    /**
     * Entries shown in the work grid: server URLs for images already stored and absolute paths of
     * compressed local files. Submit tells them apart by the "http" prefix.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Stays null until the first pick. It then holds the picker's latest selection, which is
     * handed back to the picker as the preselected paths.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Server image URLs from setData. The picker cap is 9 minus this size, so the server images
     * always keep their slots.
     */
    private ArrayList<String> picList = new ArrayList<>();

    /**
     * Environment-grid counterparts of urlList, imagePaths and picList, used the same way.
     */
    private ArrayList<String> environmentUrlList = new ArrayList<>();
    private ArrayList<String> environmentImagePaths = null;
    private ArrayList<String> environmentPicList = new ArrayList<>();

    /**
     * Fetched again on every click and used only to hide the soft keyboard.
     */
    private InputMethodManager inputMethodManager;
    /**
     * The work order id from the intent extra "id", sent as workOrderId by both the detail request
     * and the final submit.
     */
    private String id="";
    /**
     * customDatePicker is built in initDatePicker and opened by a click on the work-time field.
     */
    private CustomDatePicker customDatePicker,customDatePicker1;

    /**
     * Comma-separated server ids of the work photos. Submit resets it, then fills it with ids cut
     * from existing URLs and with ids returned by uploads. For example, URL "…?id=12" gives "12",
     * and a later upload returning 15 makes it "12,15".
     */
    private String workPicsPre="";
    /**
     * Same id string for the environment photos, sent as envPics.
     */
    private String envPics="";

    /**
     * Local paths still to upload, filled by Submit and walked in order by uploadFile and
     * uploadEnvironmentFile.
     */
    private ArrayList<String> uploadurlList = new ArrayList();
    private ArrayList<String> environmentUploadurlList = new ArrayList();

    /**
     * Index of the file currently uploading in uploadurlList and environmentUploadurlList.
     */
    int startPos_PicList = 0;
    int startPos_EnvironmentPicList = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_station);
        id = getIntent().getStringExtra("id");
        initView();
        setListener();
        initDatePicker();
        // The detail request comes last because its callback writes into the views and grids that
        // initView created, and it reads the id set just above.
        getWorkOrderDetail();
    }

    /**
     * Finds the views, attaches both grids to adapters built over the initial lists (imagePaths
     * still null), and wires each grid's add-cell click to the photo picker.
     */
    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.Work_desktop));
        et_record_instation = (EditText) findViewById(R.id.et_record_instation);
        et_workrecord_instation = (EditText) findViewById(R.id.et_workrecord_instation);
        et_longitude_instation = (EditText) findViewById(R.id.et_longitude_instation);
        et_latitude_instation = (EditText) findViewById(R.id.et_latitude_instation);
        et_charge_standard = (EditText) findViewById(R.id.et_charge_standard);
        et_installation_remark = (EditText) findViewById(R.id.et_installation_remark);
        tv_worktime_instation = (TextView) findViewById(R.id.tv_worktime_instation);
        et_opentime_standard = (EditText) findViewById(R.id.et_opentime_standard);
        gv_addpic_instation = (NoScrollGridView) findViewById(R.id.gv_addpic_instation);
        gv_addpic_environment = (NoScrollGridView) findViewById(R.id.gv_addpic_environment);
        btn_submit_instation = (Button) findViewById(R.id.btn_submit_instation);
        adapter = new UpdatepicAdapter(this, urlList, picList, imagePaths, 9);
        gv_addpic_instation.setAdapter(adapter);
        //设置附加的点击事件
        gv_addpic_instation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position equal to the current entry count starts the picker, which is
                // the slot after the last image. With 4 entries, positions 0–3 do nothing here and
                // position 4 opens the picker.
                if (position == adapter.geturlLists().size()) {
                    // The picker is started only from the base class's permission callback, so
                    // nothing opens unless that callback fires.
                    requestReadCameraPermissions(new BaseActivity.CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            PhotoPickerIntent intentPhoto = new PhotoPickerIntent(InstallationStationActivity.this);
                            intentPhoto.setSelectModel(SelectModel.MULTI);
                            intentPhoto.setShowCarema(true); // 是否显示拍照
                            // Example: with 3 server images already in picList, the picker allows
                            // up to 6 selections.
                            intentPhoto.setMaxTotal(9 - adapter.getpicLists().size()); // 最多选择照片数量
                            intentPhoto.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址， 用于回显选中状态
                            startActivityForResult(intentPhoto, REQUEST_CAMERA_CODE);
                        }
                    });
                }
            }
        });

        environmentAdapter = new UpdatepicAdapter(this, environmentUrlList, environmentPicList, environmentImagePaths, 9);
        gv_addpic_environment.setAdapter(environmentAdapter);
        //设置附加的点击事件
        gv_addpic_environment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same add-cell rule for the environment grid, whose results come back under
                // REQUEST_ENVIRONMENT_CAMERA_CODE.
                if (position == environmentAdapter.geturlLists().size()) {
                    requestReadCameraPermissions(new BaseActivity.CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            PhotoPickerIntent intentPhoto = new PhotoPickerIntent(InstallationStationActivity.this);
                            intentPhoto.setSelectModel(SelectModel.MULTI);
                            intentPhoto.setShowCarema(true); // 是否显示拍照
                            intentPhoto.setMaxTotal(9 - environmentAdapter.getpicLists().size()); // 最多选择照片数量
                            intentPhoto.setSelectedPaths(environmentAdapter.getimagePaths()); // 已选中的照片地址， 用于回显选中状态
                            startActivityForResult(intentPhoto, REQUEST_ENVIRONMENT_CAMERA_CODE);
                        }
                    });
                }
            }
        });
    }
    /**
     * Builds the picker over a range from January 1 fifty years before the current year to January
     * 1 fifty years after it. The bounds use the same yyyy-MM-dd HH:mm pattern the picker is later
     * opened with.
     */
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String now = sdf.format(new Date()); // 当前日期

        Calendar c = Calendar.getInstance();
        int thisYear = c.get(Calendar.YEAR); // 年
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                String s = time.split(" ")[0];
                // The picker returns minutes only, so ":00" is appended to store the time as
                // HH:mm:ss. For example, "14:30" becomes "14:30:00".
                tv_worktime_instation.setText(time+":00");
            }
        }, (thisYear-50) + "-01-01 00:00", (thisYear+50) + "-01-01 00:00"
        ); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行

        customDatePicker.showSpecificTime(true);


        customDatePicker.setIsLoop(true); // 允许循环滚动
    }
    private void setListener() {
        tv_worktime_instation.setOnClickListener(this);
        btn_submit_instation.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns no OK result, so the grids are left as they were. The
        // selected paths arrive in the "select_result" string-list extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                ArrayList<String> list = data.getStringArrayListExtra("select_result"); //选中的图片存储卡的路径
                loadimagePaths(list);
            } else if(requestCode == REQUEST_ENVIRONMENT_CAMERA_CODE){
                ArrayList<String> list = data.getStringArrayListExtra("select_result"); //选中的图片存储卡的路径
                loadEnvironmentImagePaths(list);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the switch decides what the click does.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String now = sdf.format(new Date());
        switch (v.getId()) {
            case R.id.btn_submit_instation:
                // Submit runs only when the base class's noDoubleClick check passes, so one tap
                // starts at most one upload chain.
                if (noDoubleClick()) {
                    Submit();
                }
                break;
            case R.id.tv_worktime_instation:
                // Opens the picker at the current time in the same pattern as its range bounds.
                customDatePicker.show(now);
                break;
        }
    }

    /**
     * Checks work time, work record and installation remark in that order, and the first blank one
     * shows its message and stops. It then sorts the grid entries into ids and upload queues and
     * starts the chain.
     */
    private void Submit() {
        if (tv_worktime_instation.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.input_worktime));
            return;
        }
        if (et_workrecord_instation.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.input_workrecord));
            return;
        }
        if (et_installation_remark.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.input_installation_remark));
            return;
        }

        // Only the message is set here; uploadFile, uploadEnvironmentFile or WorkOrderSubmit shows
        // the dialog.
        getlDialog().setMessage(getResources().getString(R.string.loading));
        // Everything is cleared first so that pressing submit again after a failed upload neither
        // repeats ids nor queues the same files twice.
        workPicsPre = "";
        envPics="";
        uploadurlList.clear();
        environmentUploadurlList.clear();
        // 已上传的图片取地址中的id，本地图片待上传
        for (int i = 0; i < adapter.geturlLists().size(); i++) {
            // An entry starting with "http" is already on the server, so its id is the text after
            // the first "=". Any other entry is a local file path queued for upload.
            if (adapter.geturlLists().get(i).substring(0,4).equals("http")) {
                String s = adapter.geturlLists().get(i);
                String a = s.substring(s.indexOf("=") + 1, s.length());
                if (workPicsPre.trim().equals("")) {
                    workPicsPre = a;
                } else {
                    workPicsPre += "," + a;
                }
            }else{
                uploadurlList.add(adapter.geturlLists().get(i));
            }
        }
        for (int i = 0; i < environmentAdapter.geturlLists().size(); i++) {
            if (environmentAdapter.geturlLists().get(i).substring(0,4).equals("http")) {
                String s = environmentAdapter.geturlLists().get(i);
                String a = s.substring(s.indexOf("=") + 1, s.length());
                if (envPics.trim().equals("")) {
                    envPics = a;
                } else {
                    envPics += "," + a;
                }
            }else{
                environmentUploadurlList.add(environmentAdapter.geturlLists().get(i));
            }
        }
        // Starts with the first work photo if any are queued. Otherwise it starts with the first
        // environment photo, and with nothing to upload it submits the form directly.
        if(uploadurlList.size()>0) {
            startPos_PicList = 0;
            uploadFile(new File(uploadurlList.get(0)));
        }else if(environmentUploadurlList.size()>0) {
            startPos_EnvironmentPicList = 0;
            uploadEnvironmentFile(new File(environmentUploadurlList.get(0)));
        }else {
            WorkOrderSubmit();
        }
    }
    /**
     * Rebuilds urlList from the server images only and then adds the new compressed picks. Earlier
     * local picks are dropped, since the picker was given them as preselected and returns the full
     * selection.
     */
    private void loadimagePaths(ArrayList<String> imgFile) {
        imagePaths = new ArrayList<>();
        urlList = new ArrayList<>();
        picList = adapter.getpicLists();
        for (int i = 0; i < adapter.getpicLists().size(); i++) {
            urlList.add(adapter.getpicLists().get(i));
        }
        imagePaths.addAll(imgFile);
        // urlList is filled only when compression finishes, and the grid is rebuilt afterwards in
        // onPostExecute.
        comImg(imgFile);
    }

    /**
     * Compresses each selected file on a background thread and adds the resulting path to urlList.
     * A file that throws IOException or comes back null is skipped without notice, so the grid can
     * show fewer images than were picked.
     */
    public void comImg(ArrayList<String> resultList) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog stays up from here until onPostExecute, which runs on the UI
                // thread after all files are processed.
                getlDialog().setMessage(getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < resultList.size(); i++) {
                    try {
                        File fileNew = FileUtils.compressImg(new File(resultList.get(i)));
                        if (fileNew != null) {
                            urlList.add(fileNew.getAbsolutePath());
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


                // loadimagePaths replaced urlList and imagePaths with new lists, so a new adapter
                // is built over the current lists and attached to the grid.
                adapter = new UpdatepicAdapter(InstallationStationActivity.this, urlList, picList, imagePaths, 9);
                gv_addpic_instation.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Environment counterpart of loadimagePaths: it keeps the server images and replaces the
     * earlier local picks with the new selection.
     */
    private void loadEnvironmentImagePaths(ArrayList<String> imgFile) {
        environmentImagePaths = new ArrayList<>();
        environmentUrlList = new ArrayList<>();
        environmentPicList = environmentAdapter.getpicLists();
        for (int i = 0; i < environmentAdapter.getpicLists().size(); i++) {
            environmentUrlList.add(environmentAdapter.getpicLists().get(i));
        }
        environmentImagePaths.addAll(imgFile);
        comEnvironmentImg(imgFile);
    }

    /**
     * Environment counterpart of comImg. It adds compressed paths to environmentUrlList and skips
     * files that fail.
     */
    public void comEnvironmentImg(ArrayList<String> resultList) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getlDialog().setMessage(getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < resultList.size(); i++) {
                    try {
                        File fileNew = FileUtils.compressImg(new File(resultList.get(i)));
                        if (fileNew != null) {
                            environmentUrlList.add(fileNew.getAbsolutePath());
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


                // Rebuilt for the same reason as the work-grid adapter, because environmentUrlList
                // and environmentImagePaths are now new lists.
                environmentAdapter = new UpdatepicAdapter(InstallationStationActivity.this, environmentUrlList, environmentPicList, environmentImagePaths, 9);
                gv_addpic_environment.setAdapter(environmentAdapter);
            }
        }.execute();
    }

    /**
     * Longitude and latitude always come from the station. The rest of the form and both grids are
     * filled only when the report view is present; otherwise the grids keep their original
     * adapters.
     */
    private void setData(WorkOrderDetailInfo data){
        et_longitude_instation.setText(data.getStation().getLng());
        et_latitude_instation.setText(data.getStation().getLat());
        if (data.getReportView() != null) {
            et_record_instation.setText(data.getReportView().getWorkBeforeRemark());
            et_workrecord_instation.setText(data.getReportView().getWorkRemark());
            et_charge_standard.setText(data.getReportView().getParkPriceInfo());
            et_installation_remark.setText(data.getReportView().getWorkResultRemark());
            tv_worktime_instation.setText(data.getReportView().getWorkStartTime());
            et_opentime_standard.setText(data.getReportView().getOpenTime());
            // The pic lists are replaced with new lists, while urlList and environmentUrlList are
            // appended to in place.
            picList = new ArrayList<>();
            environmentPicList = new ArrayList<>();
            if (data.getReportView().getFiles() != null && data.getReportView().getFiles().size() > 0) {
                for (int i = 0; i < data.getReportView().getFiles().size(); i++) {
                    // Files of type "1" go to the work grid and type "4" to the environment grid.
                    // Any other type is ignored.
                    if (data.getReportView().getFiles().get(i).getType().equals("1")) {
                        // The same URL goes into both lists. picList drives the picker cap, and
                        // urlList drives the display and Submit's "http" check.
                        picList.add(ApiConfig.getpicUrl(data.getReportView().getFiles().get(i).getFile()));
                        urlList.add(ApiConfig.getpicUrl(data.getReportView().getFiles().get(i).getFile()));
                    }else if (data.getReportView().getFiles().get(i).getType().equals("4")) {
                        environmentPicList.add(ApiConfig.getpicUrl(data.getReportView().getFiles().get(i).getFile()));
                        environmentUrlList.add(ApiConfig.getpicUrl(data.getReportView().getFiles().get(i).getFile()));
                    }
                }
            }

            adapter = new UpdatepicAdapter(InstallationStationActivity.this, urlList, picList, imagePaths, 9);
            gv_addpic_instation.setAdapter(adapter);

            environmentAdapter = new UpdatepicAdapter(InstallationStationActivity.this, environmentUrlList, environmentPicList, environmentImagePaths, 9);
            gv_addpic_environment.setAdapter(environmentAdapter);
        }
    }



    //获取具体
    private void getWorkOrderDetail() {
        getlDialog().show();
        // Posts the token and workOrderId. A 200 result with data goes to setData, 102 sends the
        // user to login, any other code shows the server's message, and a null response shows the
        // no-network message.
        OkGo.<DataResult<WorkOrderDetailInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderDetail))
                .params("token",LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId",id)
                .execute(new JsonCallback<DataResult<WorkOrderDetailInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        if(response==null){
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if(response.body().getErrorCode() == 200){
                            if (response.body().getData() != null) {
                                WorkOrderDetailInfo data = response.body().getData();
                                setData(data);
                            }
                        } else if(response.body().getErrorCode() == 102){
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
     * Uploads one file per request and continues from the success callback, so uploads run one
     * after another in queue order. A network error, a non-200 code, or a 200 without data ends
     * the chain with the dialog dismissed, and the ids collected so far stay until the next Submit
     * resets them.
     */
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
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                if (workPicsPre.equals("")) {
                                    workPicsPre = response.body().getData().getId();
                                }else{
                                    workPicsPre+= ","+response.body().getData().getId();
                                }
                                // Example: with 3 files queued, success at index 0 moves to index
                                // 1, which uploads next. After the third success the index reaches
                                // 3, and control passes to the environment queue, or to
                                // WorkOrderSubmit if that queue is empty.
                                startPos_PicList++;
                                if (startPos_PicList < uploadurlList.size()) {
                                    uploadFile(new File(uploadurlList.get(startPos_PicList)));
                                }else{
                                    if(environmentUploadurlList.size() > 0){
                                        startPos_EnvironmentPicList = 0;
                                        uploadEnvironmentFile(new File(environmentUploadurlList.get(0)));
                                    }else {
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
                        CustomToast.show(getString(R.string.upload_fail));
                    }
                });
    }

    /**
     * Same one-at-a-time upload as uploadFile over environmentUploadurlList. When the last file
     * succeeds it calls WorkOrderSubmit, so this is the last step before the form is posted.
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
                                if (envPics.equals("")) {
                                    envPics = response.body().getData().getId();
                                }else{
                                    envPics+= ","+response.body().getData().getId();
                                }
                                // Example: with 2 environment files queued, the second success
                                // brings the index to 2, which is not below the size, so the form
                                // is submitted.
                                startPos_EnvironmentPicList++;
                                if (startPos_EnvironmentPicList < environmentUploadurlList.size()) {
                                    uploadEnvironmentFile(new File(environmentUploadurlList.get(startPos_EnvironmentPicList)));
                                }else{
                                    WorkOrderSubmit();
                                }
                            }
                        } else {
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
     * Posts every form field plus the two id strings, which may be empty when a grid has no
     * images. On 200 it shows success, broadcasts, and closes the screen; any other code shows the
     * server's message and keeps the form open.
     */
    public void WorkOrderSubmit(){
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.WorkOrderSubmit))
                .params("token",LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId",id)
                .params("workBeforeRemark",et_record_instation.getText().toString().trim())
                .params("workPicsPre",workPicsPre)
                .params("envPics",envPics)
                .params("workStartTime",tv_worktime_instation.getText().toString().trim())
                .params("workRemark",et_workrecord_instation.getText().toString().trim())
                .params("lng",et_longitude_instation.getText().toString().trim())
                .params("lat",et_latitude_instation.getText().toString().trim())
                .params("parkPriceInfo",et_charge_standard.getText().toString().trim())
                .params("startServiceTime",et_opentime_standard.getText().toString().trim())
                .params("workResultRemark",et_installation_remark.getText().toString().trim())
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if(response==null){
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if(response.body().getErrorCode() == 200){
                            CustomToast.show(getResources().getString(R.string.submit_success));
                            // Broadcasts the "com.belrimex.chargingOperation.workorderlist" action
                            // so that any receiver registered for it learns the order was
                            // submitted, before this screen finishes.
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
