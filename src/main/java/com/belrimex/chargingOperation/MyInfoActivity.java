/*
 * Shows the logged-in user's stored profile and lets the user change the contact phone and the
 * avatar. initView fills every field from LocalData's user info. Tapping the avatar row asks for
 * permissions and then opens a single-photo picker with a camera option; the result is compressed
 * into the file field and shown as a preview. Save first requires a non-empty phone, then either
 * uploads the compressed file and chains into save() with the returned image id, or calls save()
 * directly with the current headImg. A successful save writes the updated user info as JSON into
 * preferences and closes the screen.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.ImageInfo;
import com.belrimex.bean.UserInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.RoundImageView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;

//我的信息
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ties the picker result in onActivityResult to the launch from onClick.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    private ImageView iv_idcard_zm, iv_idcard_fm, iv_electrician_certificate;
    private EditText et_contactphone_myinfo;
    private TextView tv_phone_myinfo, tv_idcard_myinfo, tv_name_myinfo, tv_worknumber_myinfo,
            tv_area_myinfo, tv_level_myinfo, tv_unitname_myinfo;
    /**
     * Compressed avatar picked on this screen; while non-null, Save must upload it before calling
     * save().
     */
    private File file;
    /**
     * Image id sent as headImg: it starts empty, initView replaces it with the stored id, and a
     * successful upload replaces it with the new id.
     */
    private String headImg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myinfo);
        initView();
        setListener();
    }

    private LinearLayout ll_tx_myinfo;
    private RoundImageView riv_tx_myinfo;

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.myinfo));
        setRight(getResources().getString(R.string.Save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed contact phone is checked; a blank or spaces-only value blocks
                // saving.
                if (et_contactphone_myinfo.getText().toString().trim().length() == 0) {
                    CustomToast.show(getResources().getString(R.string.inputcontactphone));
                } else {
                    // The upload must come first because its callback sets headImg and only then
                    // calls save().
                    if (file != null)
                        uploadFile(file);
                    else save();
                }
            }
        });
        ll_tx_myinfo = (LinearLayout) findViewById(R.id.ll_tx_myinfo);
        riv_tx_myinfo = (RoundImageView) findViewById(R.id.riv_tx_myinfo);
        iv_idcard_zm = (ImageView) findViewById(R.id.iv_idcard_zm);
        iv_idcard_fm = (ImageView) findViewById(R.id.iv_idcard_fm);
        iv_electrician_certificate = (ImageView) findViewById(R.id.iv_electrician_certificate);

        tv_phone_myinfo = (TextView) findViewById(R.id.tv_phone_myinfo);
        tv_idcard_myinfo = (TextView) findViewById(R.id.tv_idcard_myinfo);
        tv_name_myinfo = (TextView) findViewById(R.id.tv_name_myinfo);
        tv_unitname_myinfo = (TextView) findViewById(R.id.tv_unitname_myinfo);
        tv_worknumber_myinfo = (TextView) findViewById(R.id.tv_worknumber_myinfo);
        tv_area_myinfo = (TextView) findViewById(R.id.tv_area_myinfo);
        tv_level_myinfo = (TextView) findViewById(R.id.tv_level_myinfo);
        et_contactphone_myinfo = (EditText) findViewById(R.id.et_contactphone_myinfo);
        // Each image is shown only when its stored value is non-null and non-empty; the head image
        // also seeds headImg, so saving without a new photo keeps the current avatar.
        if (LocalData.getInstance().getUserInfo().getHeadImg() != null && !LocalData.getInstance().getUserInfo().getHeadImg().equals("")) {
            headImg = LocalData.getInstance().getUserInfo().getHeadImg();
            getImageLoader().displayImage(ApiConfig.getpicUrl(headImg), riv_tx_myinfo, getImageLoaderHeadOptions());
        }
        if (LocalData.getInstance().getUserInfo().getIdCardImgA() != null && !LocalData.getInstance().getUserInfo().getIdCardImgA().equals(""))
            getImageLoader().displayImage(ApiConfig.getpicUrl(LocalData.getInstance().getUserInfo().getIdCardImgA()), iv_idcard_zm, getImageLoaderOptions());
        if (LocalData.getInstance().getUserInfo().getIdCardImgB() != null && !LocalData.getInstance().getUserInfo().getIdCardImgB().equals(""))
            getImageLoader().displayImage(ApiConfig.getpicUrl(LocalData.getInstance().getUserInfo().getIdCardImgB()), iv_idcard_fm, getImageLoaderOptions());
        if (LocalData.getInstance().getUserInfo().getElectrImg() != null && !LocalData.getInstance().getUserInfo().getElectrImg().equals(""))
            getImageLoader().displayImage(ApiConfig.getpicUrl(LocalData.getInstance().getUserInfo().getElectrImg()), iv_electrician_certificate, getImageLoaderOptions());

        // These views only display stored values; the contact phone is the one editable field.
        tv_phone_myinfo.setText(LocalData.getInstance().getUserInfo().getPhone());
        tv_idcard_myinfo.setText(LocalData.getInstance().getUserInfo().getIdCardNo());
        tv_name_myinfo.setText(LocalData.getInstance().getUserInfo().getRealName());
        tv_unitname_myinfo.setText(LocalData.getInstance().getUserInfo().getWorkCompanyName());
        tv_worknumber_myinfo.setText(LocalData.getInstance().getUserInfo().getAccount());
        tv_area_myinfo.setText(LocalData.getInstance().getUserInfo().getManagerArea());
        tv_level_myinfo.setText(LocalData.getInstance().getUserInfo().getWorkLevel());
        et_contactphone_myinfo.setText(LocalData.getInstance().getUserInfo().getTel());

    }

    private void setListener() {
        ll_tx_myinfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tx_myinfo:
                // The picker opens only from the granted-permission callback.
                requestReadCameraPermissions(new CheckPermListener() {
                    @Override
                    public void superREADPermission() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(MyInfoActivity.this);
                        // Single selection with the camera option, so the returned list holds the
                        // one path that loadimagePaths reads.
                        intent.setSelectModel(SelectModel.SINGLE);
                        intent.setShowCarema(true);
                        startActivityForResult(intent, REQUEST_CAMERA_CODE);
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview bitmap decoded in comImg; the isRecycled check avoids recycling it
        // twice.
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Cancelled results are ignored, so the file and preview stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    // The picker returns the chosen paths under the "select_result" key.
                    ArrayList<String> paths = data
                            .getStringArrayListExtra("select_result");
                    loadimagePaths(paths);
                    break;
            }
        }
    }

    private Bitmap photoBitmap;

    private void loadimagePaths(ArrayList<String> paths) {
        // Only the first path is used, which matches the single-select picker.
        comImg(paths.get(0));
    }

    private void comImg(String path) {
        try {
            // A null result from compressImg clears file, so Save then skips the upload; if
            // compressImg throws, file keeps its earlier value.
            file = FileUtils.compressImg(new File(path));
            if (file != null) {
                // The preview is decoded from the compressed file, so it shows the image that will
                // be uploaded.
                photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                riv_tx_myinfo.setImageBitmap(photoBitmap);
            } else {
                CustomToast.show("图片不存在，请选择其他图片！");
            }
        } catch (Exception e) {
            CustomToast.show("图片不存在，请选择其他图片！");
            e.printStackTrace();
        }
    }

    //头像上传
    private void uploadFile(File file) {
        getlDialog().show();
        // Passing the File as a parameter makes OkGo send it as an upload part; no token is added
        // to this request.
        PostRequest request = OkGo.post(ApiConfig.getApiPostUrl(ApiConfig.Upload));
        request.params("file", file);
        request.execute(new JsonCallback<DataResult<ImageInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    if (response.body().getData() != null) {
                        // The returned id becomes headImg before save() runs; a 200 response with
                        // no data dismisses the dialog and saves nothing.
                        headImg = response.body().getData().getId();
                        save();
                    }
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                // A failed upload stops the chain: nothing is saved and file is kept, so pressing
                // Save again retries the upload.
                CustomToast.show(getString(R.string.upload_fail));
            }
        });
    }

    //保存接口
    public void save() {
        getlDialog().show();
        PostRequest request = OkGo.post(ApiConfig.getApiPostUrl(ApiConfig.save));
        request.params("token", LocalData.getInstance().getUserInfo().getToken());
        request.params("headImg", headImg);
        request.params("tel", et_contactphone_myinfo.getText().toString().trim());
        request.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    // Updates the cached UserInfo object in place and then writes it as JSON under
                    // "LoginInfo" in the AccountManager preferences, so the stored login record
                    // carries the new phone and avatar.
                    UserInfo data = LocalData.getInstance().getUserInfo();
                    data.setTel(et_contactphone_myinfo.getText().toString().trim());
                    data.setHeadImg(headImg);
                    PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", new Gson().toJson(data));
                    CustomToast.show(getResources().getString(R.string.succeed));
                    // The screen closes only on success; errors and failures keep the user here to
                    // retry.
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
