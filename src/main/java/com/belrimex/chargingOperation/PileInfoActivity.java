/*
 * Shows one charging device, looked up by the code passed in the launching Intent under "code".
 * onCreate reads the code, binds the views and calls getDeviceInfo, which posts the code along
 * with the login token. A 200 reply stores the device and calls setData, a 102 reply calls
 * toLogin, and any other code shows the server's message. setData fills in the number and
 * description, and when the comma-separated image field is not empty it builds an image grid whose
 * taps open ImagePageActivity at the tapped picture.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.DeviceInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PileInfoActivity extends BaseActivity {
    /**
     * Set only by a successful reply, just before setData reads it.
     */
    private DeviceInfo mDeviceInfo;
    private TextView tv_number_pile,tv_describe_pile;
    private NoScrollGridView gv_pic_pile;//图片列表
    /**
     * Full image URLs handed to the viewer, kept in the same order as the grid cells so a tapped
     * position maps to the same picture.
     */
    private ArrayList<String>picurlList=new ArrayList<>();
    private String code="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pileinfo);
        // getStringExtra returns null when the extra is absent, and that value is then posted as
        // sourceCode.
        code=getIntent().getStringExtra("code");
        initView();
        getDeviceInfo();
    }
    private void initView(){
        setBack();
        setTitle("设备信息");
        tv_number_pile=(TextView) findViewById(R.id.tv_number_pile);
        tv_describe_pile=(TextView) findViewById(R.id.tv_describe_pile);
        gv_pic_pile=(NoScrollGridView) findViewById(R.id.gv_pic_pile);
    }
    private void setData(){
        tv_number_pile.setText(mDeviceInfo.getSourceCode());
        tv_describe_pile.setText(mDeviceInfo.getDescription());
        // An empty field means no images. Otherwise, for example, "a.jpg,b.jpg" splits into two
        // grid cells and two viewer URLs.
        if(!mDeviceInfo.getDescriptionImgs().equals("")) {
            List<String> picList = Arrays.asList(mDeviceInfo.getDescriptionImgs().split(","));
            for (int i = 0; i < picList.size(); i++) {
                picurlList.add(ApiConfig.getpicUrl(picList.get(i)));
            }
            // The grid holds the raw names and converts each one with getpicUrl when it is drawn;
            // the viewer gets the list that was converted above.
            CommonAdapter picAdapter = new CommonAdapter<String>(this, picList, R.layout.item_pic1) {
                @Override
                public void convert(ViewHolder holder, String item) {
                    ImageView iv_pic = (ImageView) holder.getView(R.id.item_iv_pic1);
                    getImageLoader().displayImage(ApiConfig.getpicUrl(item), iv_pic, getImageLoaderOptions());
                }
            };
            gv_pic_pile.setAdapter(picAdapter);
            gv_pic_pile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes both the grid and picurlList, since both keep the order
                    // from the split.
                    Intent intent = new Intent();
                    intent.setClass(PileInfoActivity.this, ImagePageActivity.class);
                    intent.putExtra("picurlList", picurlList);
                    intent.putExtra("selectPos", position);
                    startActivity(intent);
                }
            });
           }
    }
    private void getDeviceInfo() {
        getlDialog().show();
        OkGo.<DataResult<DeviceInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getDeviceInfo)).params("token", LocalData.getInstance().getUserInfo().getToken()).params("sourceCode",code).execute(new JsonCallback<DataResult<DeviceInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<DeviceInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    // A 200 reply with null data leaves the views unfilled.
                    if (response.body().getData() != null) {
                       mDeviceInfo=response.body().getData();
                        setData();
                    }
                } else if (response.body().getErrorCode() == 102) {
                    toLogin();
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<DeviceInfo>> response) {
                getlDialog().dismiss();
                // Only the dialog is dismissed here; the screen keeps its empty fields.
                showError();
            }
        });
    }
}
