/*
 * Shows the signed-in user's profile page: avatar, name, app version, cache size, a work-state
 * picker, links to other screens, cache clearing and logout. Each resume reloads the avatar and
 * name from LocalData, starts a repeating location client and fetches user info, whose work state
 * becomes the confirmed state. Picking a different state in the popup list asks for confirmation,
 * then posts it with the last known coordinates. Only a 200 reply updates the label and the
 * confirmed state. Logout and cache clearing share one confirm dialog, and the type field selects
 * which action runs.
 */
package com.belrimex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.AppUtils;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.BaseFragment;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.UserInfo;
import com.belrimex.chargingOperation.ChangePassWordActivity;
import com.belrimex.chargingOperation.FeedBackListActivity;
import com.belrimex.chargingOperation.LoginActivity;
import com.belrimex.chargingOperation.MyBalanceActivity;
import com.belrimex.chargingOperation.MyInfoActivity;
import com.belrimex.chargingOperation.OrderActivity;
import com.belrimex.chargingOperation.PostRecordActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.ReportListActivity;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.RoundImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * ll_work anchors the popup's position and width, and ll_switch is the tap target that opens
     * it.
     */
    private LinearLayout ll_work,ll_switch;
    private TextView tv_switch,tv_name,tv_cache_size,tv_version;
    private ImageView iv_switch;
    private RoundImageView riv_tx;
    /**
     * Holds the three picker labels in the order go-to-work, off-work, on-duty, filled in
     * initView. The positions it reports are what onItemClick maps to server codes.
     */
    private ArrayList<String> worklist=new ArrayList<>();
    private PopupWindow popwindow;
    private LinearLayout ll_zdsb;
    private LinearLayout ll_sgjl;
    private LinearLayout ll_lsbh;
    private LinearLayout ll_xgmm,ll_wdye,ll_yjfk,ll_qchc;
    /**
     * Holds the full URL of the avatar now shown, so setData reloads the image only when the
     * stored path yields a different URL.
     */
    private String headImg="";
    /**
     * Pending work-state code chosen in the popup ("1", "2" or "3"). It is sent by SetWorkState
     * and put back to confirmedWorkState when the user cancels.
     */
    private String workState="";
    /**
     * Last work-state code reported or accepted by the server. It starts empty, so before
     * getUserInfo answers, any choice differs from it and asks for confirmation.
     */
    private String confirmedWorkState="";
    /**
     * Coordinates and address from the latest successful location fix. They stay empty until a fix
     * succeeds and keep their values across pause and resume, because nothing clears them.
     */
    private String lng="";
    private String lat="";
    private String address="";
    private Button btn_loginout;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Receives each location result. Only a success code updates lng, lat and address. Codes 6 and
     * 12 show their own toasts, and any other failure shows the "still locating" toast.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                int code=amapLocation.getErrorCode();
                if(code==AMapLocation.LOCATION_SUCCESS) {
                    lng=amapLocation.getLongitude()+"";//获取经度
                    lat=amapLocation.getLatitude()+"";//获取纬度
                    address=amapLocation.getAddress(); //获取定位地址
                    System.out.println(lng+"  "+lat+"  "+address);
                }else if(code==6){
                    CustomToast.show("定位失败，请检查是否拒绝定位权限");
                }else if(code==12){
                    CustomToast.show("定位失败，请检查网络是否连接正常");
                }else{
                    CustomToast.show("正在定位中，请稍等...");
                }
                // Runs for every non-null result, successful ones included, and logs the error
                // code and info.
                Log.e("AmapErr","定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo());
            }
        }
    };
    /**
     * Position of the highlighted row in the popup list. The adapter compares it with each row
     * position to colour the row and show its tick.
     */
    private int index=0;
    /**
     * Either "loginout" or "clean", set in onClick just before customDialog opens, so the shared
     * confirm button knows which action to run.
     */
    private String type="";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views, shows the version name and wires the click listeners. It then builds
     * worklist and shows its first entry until getUserInfo sets the real state.
     */
    private void initView(View view) {
        ll_work=(LinearLayout)view.findViewById(R.id.ll_work);
        ll_switch=(LinearLayout)view.findViewById(R.id.ll_switch);
        tv_switch=(TextView)view.findViewById(R.id.tv_switch);
        iv_switch=(ImageView)view.findViewById(R.id.iv_switch);
        riv_tx=(RoundImageView)view.findViewById(R.id.riv_tx);
        tv_name=(TextView)view.findViewById(R.id.tv_name);
        ll_zdsb=(LinearLayout)view.findViewById(R.id.ll_zdsb);
        ll_sgjl=(LinearLayout)view.findViewById(R.id.ll_sgjl);
        ll_lsbh=(LinearLayout)view.findViewById(R.id.ll_lsbh);
        ll_xgmm=(LinearLayout)view.findViewById(R.id.ll_xgmm);
        ll_wdye=(LinearLayout)view.findViewById(R.id.ll_wdye);
        ll_yjfk=(LinearLayout)view.findViewById(R.id.ll_yjfk);
        ll_qchc=(LinearLayout)view.findViewById(R.id.ll_qchc);
        tv_cache_size=(TextView)view.findViewById(R.id.tv_cache_size);
        tv_version=(TextView)view.findViewById(R.id.tv_version);
        btn_loginout=(Button)view.findViewById(R.id.btn_loginout);
        tv_version.setText("V"+AppUtils.getAppVersionName());

        // The cache size is read only once read permission is granted. The callback turns the byte
        // count into a double for formatting, for example 2048 becomes 2048.0.
        requestReadPermissions(new CheckPermListener() {
            @Override
            public void superREADPermission() {
                long size = FileUtils.getFileSize(new File(BaseConstants.CACHE_SAVE_PATH));
                tv_cache_size.setText(FileUtils.getFormatSize(Double.parseDouble(size + "")));
            }
        });
        setListener();
        // Clearing first keeps the list at exactly three entries even if the view is created
        // again.
        worklist.clear();
        worklist.add(getResources().getString(R.string.gotowork));
        worklist.add(getResources().getString(R.string.gooffwork));
        worklist.add(getResources().getString(R.string.Beonduty));
        index=0;
        tv_switch.setText(worklist.get(index));
    }
    /**
     * Creates a fresh client on every call. onPause stops and destroys it, so onResume must call
     * this before the next onPause uses mLocationClient.
     */
    private void setLocation() {
        mLocationClient = new AMapLocationClient(getActivity());
//设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
//初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Repeating mode with a one-minute interval keeps lng and lat fresh while the page is
        // visible.
        mLocationOption.setOnceLocation(false);//是否只定位一次
        mLocationOption.setInterval(60*1000);//设置定位间隔。单位是毫秒。一分钟一次
        mLocationClient.setLocationOption(mLocationOption);

//启动定位
        mLocationClient.startLocation();
    }



    @Override
    protected void load() {

    }

    /**
     * The order is fixed: local profile data first, then location, then the server call that sets
     * the confirmed work state.
     */
    @Override
    public void onResume() {
        super.onResume();
        setData();
        setLocation();
        getUserInfo();
    }
    /**
     * Destroys the client built in setLocation, and the next onResume builds a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    /**
     * Reads the cached profile. An empty or null head image path leaves the current avatar in
     * place, while the name is always refreshed.
     */
    private void setData() {
        if(LocalData.getInstance().getUserInfo().getHeadImg()!=null&&!LocalData.getInstance().getUserInfo().getHeadImg().equals("")){
            if(!headImg.equals(ApiConfig.getpicUrl(LocalData.getInstance().getUserInfo().getHeadImg()))) {
                headImg = ApiConfig.getpicUrl(LocalData.getInstance().getUserInfo().getHeadImg());
                getImageLoader().displayImage(headImg, riv_tx, getImageLoaderHeadOptions());
            }
        }
        tv_name.setText(LocalData.getInstance().getUserInfo().getRealName());
    }

    private void setListener() {
        ll_switch.setOnClickListener(this);
        riv_tx.setOnClickListener(this);
        ll_zdsb.setOnClickListener(this);
        ll_lsbh.setOnClickListener(this);
        ll_xgmm.setOnClickListener(this);
        ll_sgjl.setOnClickListener(this);
        ll_wdye.setOnClickListener(this);
        ll_yjfk.setOnClickListener(this);
        ll_qchc.setOnClickListener(this);
        btn_loginout.setOnClickListener(this);
    }
    /**
     * The two dialog actions set type first. Every other row opens its screen directly.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_loginout:
                type="loginout";
                customDialog(getString(R.string.isLoginout));
                break;
            case R.id.ll_qchc:
                type="clean";
                customDialog(getString(R.string.isClean));
                break;
            case R.id.ll_lsbh:
                startActivity(new Intent(getActivity(),OrderActivity.class));
                break;
            case R.id.ll_sgjl:
                startActivity(new Intent(getActivity(), PostRecordActivity.class));
                break;
            case R.id.ll_wdye:
                startActivity(new Intent(getActivity(), MyBalanceActivity.class));
                break;
            // Before the popup opens, index is set to the row whose label matches the shown text,
            // so the current state is highlighted. If no label matches, index keeps its old value.
            case R.id.ll_switch:
                iv_switch.setBackgroundResource(R.mipmap.icon_up);
                for (int i=0;i<worklist.size();i++){
                    if(tv_switch.getText().toString().trim().equals(worklist.get(i))){
                        index=i;
                    }
                }
                showPopupWindow(worklist);
                break;
            case R.id.riv_tx:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            case R.id.ll_zdsb:
                startActivity(new Intent(getActivity(), ReportListActivity.class));
                break;
            case R.id.ll_yjfk:
                startActivity(new Intent(getActivity(), FeedBackListActivity.class));
                break;
            // The "type" extra tells ChangePassWordActivity which flow to run.
            case R.id.ll_xgmm:
                intent = new Intent(getActivity(), ChangePassWordActivity.class);
                intent.putExtra("type", "Changepassword");
                startActivity(intent);
                break;

        }
    }

    /**
     * Blocks the request until a location fix has filled lng and lat. Without them the user gets a
     * toast and the state stays unchanged.
     */
    private void gotoSetWorkState() {
        if(!lng.equals("")&&!lat.equals("")) {
            SetWorkState();
        }else{
            CustomToast.show("没有获取到您的当前位置，请打开定位重新获取");
        }
    }

    /**
     * Builds a fresh popup on each call, listing the given labels with the row at index
     * highlighted.
     */
    public void showPopupWindow(ArrayList<String> list) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pw_listview, null);

        final ListView lv_content = (ListView)contentView.findViewById(R.id.lv_content);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing here also fires the dismiss listener below, which resets the arrow
                // icon.
                popwindow.dismiss();
                iv_switch.setBackgroundResource(R.mipmap.icon_down);
                index=position;
                // Maps the chosen label to a server code by comparing it with literal text. If the
                // resource strings differ from these literals, workState keeps its previous value.
                if(worklist.get(position).equals("上班")){
                    workState="2";
                }else if(worklist.get(position).equals("下班")){
                    workState="1";
                }else if(worklist.get(position).equals("值班")){
                    workState="3";
                }
                // confirmedWorkState holds the last state the server confirmed, and workState holds the
                // pending choice. The confirm dialog appears only when the choice differs, so
                // picking the current state does nothing.
                if(!confirmedWorkState.equals(workState)) {
                    // The prompt is picked by the same label comparison, so a label that matches
                    // no literal shows no dialog.
                    if (worklist.get(position).equals("上班")) {
                        customWorkDialog("您确定上班吗？");
                    } else if (worklist.get(position).equals("下班")) {
                        customWorkDialog("您确定下班吗？");
                    } else if (worklist.get(position).equals("值班")) {
                        customWorkDialog("您确定值班吗？");
                    }
                }
            }
        });
        // convert runs for each visible row and reapplies colour and tick visibility, because rows
        // can be reused.
        CommonAdapter<String> adapter = new CommonAdapter<String>(getActivity(), list, R.layout.item_listview_simple) {
            @Override
            public void convert(final ViewHolder holder, String item) {
                holder.setText(R.id.tv_text,item);
                if(holder.getPosition()==index){
                    holder.setTextcolor(R.id.tv_text,getResources().getColor(R.color.orange));
                    holder.getView(R.id.iv_right).setVisibility(View.VISIBLE);
                }else{
                    holder.setTextcolor(R.id.tv_text,getResources().getColor(R.color.black2));
                    holder.getView(R.id.iv_right).setVisibility(View.GONE);
                }
            }
        };
        lv_content.setAdapter(adapter);
        // 设置好参数之后再show
        int[] location = new int[2];
        // The popup is placed right under ll_work. It is as wide as ll_work and as tall as the gap
        // from ll_work's bottom edge to the bottom of the display.
        ll_work.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1]+ll_work.getHeight();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int showHeight = height-y;
        int showWidth = ll_work.getWidth();

        popwindow = new PopupWindow(contentView,(showWidth-ScreenUtils.dp2px(getActivity(), 0)),showHeight, true);
        // Together with the background drawable set below, outside taps close the popup, which
        // then runs the dismiss listener.
        popwindow.setOutsideTouchable(true);
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                iv_switch.setBackgroundResource(R.mipmap.icon_down);
            }
        });
        fitPopupWindowOverStatusBar(popwindow);
        popwindow.setBackgroundDrawable(new ColorDrawable());
        popwindow.showAtLocation(contentView, Gravity.NO_GRAVITY, x+ScreenUtils.dp2px(getActivity(), 0), y);
    }
    /**
     * Confirm starts the location check and the request. Cancel puts workState back to the
     * confirmed value, so a stale choice is never sent later.
     */
    private void customWorkDialog(String msg){
        final AlertDialog dialog= new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice, null);
        TextView tv_notice_content= (TextView) view.findViewById(R.id.tv_notice_content);
        TextView tv_notice_cancel= (TextView) view.findViewById(R.id.tv_notice_cancel);
        TextView tv_notice_confirm= (TextView) view.findViewById(R.id.tv_notice_confirm);
        tv_notice_content.setText(msg);
        tv_notice_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoSetWorkState();
            }
        });
        tv_notice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                workState=confirmedWorkState;
            }
        });
        dialog.show();
        // The dialog can't be closed by back or an outside tap, so one of the two buttons must be
        // used.
        dialog.setCancelable(false);
        // The content view is set after show().
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Shared confirm dialog for logout and cache clearing. Confirm acts on the type set by
     * onClick, and any value other than "clean" logs out.
     */
    private void customDialog(String msg){
        final AlertDialog dialog= new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice, null);
        TextView tv_notice_content= (TextView) view.findViewById(R.id.tv_notice_content);
        TextView tv_notice_cancel= (TextView) view.findViewById(R.id.tv_notice_cancel);
        TextView tv_notice_confirm= (TextView) view.findViewById(R.id.tv_notice_confirm);
        tv_notice_content.setText(msg);
        tv_notice_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(type.equals("clean")) {
                    requestReadPermissions(new CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            // Removes each direct entry of the app's cache directory, then the
                            // app's own cache folder, then the image loader's disk and memory
                            // caches.
                            File file = getActivity().getCacheDir();
                            if (file != null && file.exists()
                                    && file.isDirectory()) {
                                for (File item : file.listFiles()) {
                                    item.delete();
                                }
                            }
                            FileUtils.delFile(new File(BaseConstants.CACHE_SAVE_PATH));
                            getImageLoader().clearDiscCache();
                            getImageLoader().clearMemoryCache();
                            CustomToast.show(getString(R.string.Clean_success));
                            // Measures the folder again after deletion, so the label shows what is
                            // left.
                            requestReadPermissions(new CheckPermListener() {
                                @Override
                                public void superREADPermission() {
                                    long size = FileUtils.getFileSize(new File(BaseConstants.CACHE_SAVE_PATH));
                                    tv_cache_size.setText(FileUtils.getFormatSize(Double.parseDouble(size + "")));
                                }
                            });
                        }
                    });
                }else{
                     logout();
                }

            }
        });
        tv_notice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Shows the loading dialog and posts the token. A non-null reply of any kind clears the saved
     * login info and opens the login screen. The error code in the body is not checked.
     */
    public  void logout() {
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.logout))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        //清除登陆信息
                        PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", null);
                        CustomToast.show(getString(R.string.Loginout_success));
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }

                    @Override
                    public void onError(Response<DataResult> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

    /**
     * Runs on every resume without a loading dialog. A 200 reply with data sets confirmedWorkState
     * and the label, 102 sends the user to login, and any other code shows the server's message.
     */
    public void getUserInfo(){

        OkGo.<DataResult<UserInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getUserInfo))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .execute(new JsonCallback<DataResult<UserInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<UserInfo>> response) {
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            if(response.body().getData()!=null) {
                                UserInfo userInfo = response.body().getData();
                                // Server codes "1", "2" and "3" are the same codes onItemClick
                                // assigns, so a later choice can be compared with this value
                                // directly.
                                confirmedWorkState=userInfo.getWorkState();
                                // Server codes "1", "2" and "3" set the label. Any other value
                                // leaves the label unchanged, but confirmedWorkState still takes it.
                                if(userInfo.getWorkState().equals("1")){
                                    tv_switch.setText("下班");
                                }else if(userInfo.getWorkState().equals("2")){
                                    tv_switch.setText("上班");
                                }
                                if(userInfo.getWorkState().equals("3")){
                                    tv_switch.setText("值班");
                                }
                            }
                        }else if(response.body().getErrorCode() == 102){
                            toLogin();
                        }else{
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }
                    @Override
                    public void onError(Response<DataResult<UserInfo>> response) {
                        showError();
                    }
                });
    }

    /**
     * Posts the pending workState with the token and the last fix's lng, lat and address.
     * gotoSetWorkState calls this only when lng and lat are non-empty.
     */
    public void SetWorkState(){
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.SetWorkState))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workState", workState)
                .params("lng",lng)
                .params("lat",lat)
                .params("address",address)
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // The label and confirmedWorkState change only after the server accepts. A failed
                        // or rejected request leaves both at the last confirmed state.
                        if (response.body().getErrorCode() == 200) {
                            if(workState.equals("1")){
                                tv_switch.setText("下班");
                            }else if(workState.equals("2")){
                                tv_switch.setText("上班");
                            }
                            if(workState.equals("3")){
                                tv_switch.setText("值班");
                            }
                            confirmedWorkState=workState;
                        }else if(response.body().getErrorCode() == 102){
                            toLogin();
                        }else{
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }
                    @Override
                    public void onError(Response<DataResult> response) {
                        // The loading dialog is dismissed on both outcomes, so a failed request
                        // doesn't leave it on screen.
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }
}
