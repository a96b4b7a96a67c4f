/*
 * Collects a feedback title, a description and up to nine pictures, then posts them to the server.
 * Picked images come back through onActivityResult and are compressed on a background task into
 * urlList, and the grid adapter is then rebuilt around them. Submitting checks both text fields,
 * then uploads the compressed files one at a time; each successful upload appends its returned id
 * to sendImg and starts the next. After the last upload, or straight away when there are no
 * pictures, SendFeedback posts the text with the comma-joined ids. startPos_PicList and sendImg
 * are shared by this chain and are reset on every submit.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.adapter.PicAdapter;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.ImageInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 新增问题反馈Activity
 *
 */
public class AddFeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the picker's
     * result.
     */
    private static final int REQUEST_CAMERA_CODE = 11;

    private EditText et_title_feedback;
    private EditText et_content_feedback;
    private NoScrollGridView gv_addpic_feedback;
    private Button btn_feedback;
    private PicAdapter adapter;
    /**
     * Absolute paths of the compressed copies, which are the files that get uploaded; replaced by
     * a new list on every pick.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Original paths returned by the picker, handed back as the preselected paths so reopening the
     * picker shows the current selection.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Comma-joined ids from the upload responses, for example ids a then b give "a,b"; it stays
     * empty when no picture is uploaded.
     */
    private String sendImg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feedback);
        initView();
        setListener();
    }

    private void initView() {

        setBack();
        setTitle(getResources().getString(R.string.feedback));

        et_title_feedback = (EditText)findViewById(R.id.et_title_feedback);
        et_content_feedback = (EditText)findViewById(R.id.et_content_feedback);
        gv_addpic_feedback = (NoScrollGridView) findViewById(R.id.gv_addpic_feedback);
        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        adapter = new PicAdapter(AddFeedbackActivity.this, urlList,imagePaths);
        gv_addpic_feedback.setAdapter(adapter);
        gv_addpic_feedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position equal to the picture count, one past the last picture, opens
                // the picker.
                if (position == adapter.geturlLists().size()){
                    // The picker is started only from the permission callback.
                    requestReadCameraPermissions(new CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            PhotoPickerIntent intent = new PhotoPickerIntent(AddFeedbackActivity.this);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true);
                            // The limit of nine counts the preselected paths passed just below.
                            intent.setMaxTotal(9);
                            intent.setSelectedPaths(adapter.getimagePaths());
                            startActivityForResult(intent, REQUEST_CAMERA_CODE);
                        }
                    });
                }
            }
        });
    }

    private void setListener() {
        btn_feedback.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current pictures unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                loadimagePaths(list);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_feedback:
                // feedback runs only when noDoubleClick returns true.
                if (noDoubleClick()) {
                    feedback();
                }
                break;
            default:
                break;
        }
    }

    //添加反馈
    private void feedback() {
        if (et_title_feedback.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputtitle));
            et_title_feedback.requestFocus();
            return;
        }

        if(et_content_feedback.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputproblem));
            et_content_feedback.requestFocus();
            return;
        }

        // start a fresh upload round so a retry does not reuse earlier ids
        sendImg = "";
        // Index into the adapter's url list of the file currently being uploaded.
        startPos_PicList = 0;
        // Reads the adapter's list, which after comImg is the compressed urlList.
        if (adapter.geturlLists().size()>0){
            uploadFile(new File(adapter.geturlLists().get(0)));
        }else {
            SendFeedback();
        }
    }

    private void loadimagePaths(ArrayList<String> list) {
        // New lists make each pick replace the previous selection rather than add to it; the grid
        // keeps showing the old adapter until onPostExecute rebuilds it.
        imagePaths = new ArrayList<>();
        urlList = new ArrayList<>();
        imagePaths.addAll(list);
        comImg(list);
    }

    public void comImg(final ArrayList<String> list) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getlDialog().setMessage(getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // An image whose compression throws IOException or returns null is skipped, so
                // urlList can end up shorter than imagePaths.
                for (int i = 0; i < list.size(); i++) {
                    File target = null;
                    try {
                        target = FileUtils.compressImg(new File(list.get(i)));
                        if (target != null)
                            urlList.add(target.getAbsolutePath());
                    } catch (IOException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                getlDialog().dismiss();
                // The adapter is rebuilt on the UI thread, after doInBackground has finished
                // filling urlList.
                adapter = new PicAdapter(AddFeedbackActivity.this, urlList,imagePaths);
                gv_addpic_feedback.setAdapter(adapter);
            }
        }.execute();
    }

    private void uploadFile(final File file) {
        // The dialog is shown for each upload in the chain and dismissed in either callback.
        getlDialog().show();
        PostRequest<DataResult<ImageInfo>> post = OkGo
                .<DataResult<ImageInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.Upload))
                .params("file",file);
        post.execute(new JsonCallback<DataResult<ImageInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                if (response == null){
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                // An error code of 200 counts as success; any other code shows the server's
                // message and stops the chain, so the feedback is not sent.
                if (response.body().getErrorCode() == 200) {
                    // When the response carries no data, the chain ends here: no further upload
                    // starts and SendFeedback is not called.
                    if (response.body().getData() != null){
                        if (sendImg.equals("")){
                            sendImg = response.body().getData().getId();
                        }else {
                            sendImg = sendImg+","+response.body().getData().getId();
                        }

                        // With three pictures, the first success moves the index to 1 and uploads
                        // the second file; after the third success the index is 3, which is not
                        // below 3, so SendFeedback runs.
                        startPos_PicList++;
                        if (startPos_PicList < adapter.geturlLists().size()){
                            uploadFile(new File(adapter.geturlLists().get(startPos_PicList)));
                        }else {
                            SendFeedback();
                        }

                    }
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                // A failed upload ends the chain; the next submit resets sendImg and the index and
                // starts again from the first file.
                CustomToast.show(getString(R.string.upload_fail));
            }
        });
    }

    /**
     * Advanced only in uploadFile's success callback and reset to 0 in feedback.
     */
    int startPos_PicList = 0;

    /**
     * 发送意见和建议
     */
    public void SendFeedback() {
        getlDialog().show();
        // The token comes from the stored user info; sendImg is empty when no picture was
        // uploaded.
        PostRequest<DataResult> post = OkGo
                .<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.SendFeedback))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("sendTitle", et_title_feedback.getText().toString().trim())
                .params("sendContent", et_content_feedback.getText().toString().trim())
                .params("sendImg", sendImg);
        post.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if (response == null){
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    CustomToast.show(getResources().getString(R.string.send_success));
                    // The broadcast with this action is sent before finish, so any receiver
                    // registered for it hears about the new feedback.
                    Intent intent = new Intent("com.belrimex.chargingOperation.feedbacklist");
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
