/*
 * Loads the inspection items for one work order and device, lets the user answer each item, add
 * remarks and up to three photos, and saves all answers as JSON in preferences. getInspectInfo
 * fetches the items and merges any saved entries for the same work order and device from
 * BaseConstants.getWorkDataList(). It then turns stored picture ids into URLs and binds the field
 * list to InspectInfoAdapter. Row widgets and the nested photo grids write straight into each
 * item's ReportInspectInfo inside that shared list. Picked photos return through onActivityResult,
 * loadimagePaths and comImg to the row held in index. Saving runs submit, then the upload chain of
 * upload and uploadFile, and ends in saveData, which writes preferences and closes the screen.
 */
package com.belrimex.chargingOperation.WorkDesktop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.adapter.UpdataUi;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.bean.CallBackData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.ImageInfo;
import com.belrimex.bean.InspectInfo;
import com.belrimex.bean.InspectOptionInfo;
import com.belrimex.bean.ReportInspectInfo;
import com.belrimex.bean.SaveWorkDataInfo;
import com.belrimex.chargingOperation.CaptureActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.util.ImageUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.NoScrollGridView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements UpdataUi so that, once registered through CallBackData.setCallBack in onCreate,
 * outside code can replace an item's picurls through upDataUi.
 */
public class InspectInfoActivity extends BaseActivity implements View.OnClickListener, UpdataUi {
    private ListView lv_inspect;
    private InspectInfoAdapter adapter;
    private Button btn_save;
    /**
     * Filled from intent extras in getData. The two ids are sent with the item request and also
     * pick out which saved entries belong to this screen, both when merging and when saveData
     * replaces them.
     */
    private String workOrderId = "",qcDeviceId = "",name = "";
    /**
     * Request code attached to the photo picker launch and checked in onActivityResult, so other
     * results are ignored.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    /**
     * Inspection items in server order, replaced by the response in getInspectInfo. Both adapters
     * and every listener reach items by position in this list, and each item's index field is set
     * to that same position.
     */
    private ArrayList<InspectInfo> list = new ArrayList<InspectInfo>();
    /**
     * Row whose photo grid add tile was tapped last. loadimagePaths and comImg write the picked
     * photos into this row, so it must still point at that row when the picker result arrives.
     */
    int index = 0;
    private InputMethodManager inputMethodManager;
    /**
     * Queue of non-type-"3" items for the save-time photo upload, rebuilt by submit on each save
     * press.
     */
    ArrayList<InspectInfo> uploadInspectList = new ArrayList<InspectInfo>();
    /**
     * Cursor into uploadInspectList for the item whose photos are being sent; upload and
     * uploadFile advance it until it equals the queue size.
     */
    int uploadPos = 0;
    /**
     * Comma-joined picture ids for the item at uploadPos, reset by upload for each item and
     * extended by uploadFile for each file sent.
     */
    String Pics = "";
    /**
     * Local file paths of the current item still waiting to be sent; entries starting with "http"
     * are kept out of it.
     */
    ArrayList<String> uploadurlList = null;
    /**
     * Position in uploadurlList of the file being sent, so uploadFile knows which file comes next.
     */
    int startPos_PicList = 0;
    /**
     * Read from the "isInspect" extra with 0 as the default; saveData sends its broadcast only
     * while this is 0.
     */
    private int isInspect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspectinfo);
        // Registers this activity as the UpdataUi receiver before any data is loaded.
        CallBackData.setCallBack(this);
        // Order matters: getData must run first because initView uses name for the title and
        // getInspectInfo sends workOrderId and qcDeviceId.
        getData();
        initView();
        setListener();
        getInspectInfo();

    }

    private void getData() {
        workOrderId = getIntent().getStringExtra("workOrderId");
        qcDeviceId = getIntent().getStringExtra("qcDeviceId");
        name = getIntent().getStringExtra("name");
        // Falls back to 0 when the extra is absent, which makes saveData send its broadcast.
        isInspect = getIntent().getIntExtra("isInspect",0);
    }


    private void initView() {
        setBack();
        setTitle(name);
        // Right title-bar action opens CaptureActivity with type "InspectInfo". It uses
        // startActivity, so no result comes back to this screen.
        setRight("扫码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InspectInfoActivity.this,CaptureActivity.class);
                intent.putExtra("type","InspectInfo");
                startActivity(intent);
            }
        });
        btn_save = (Button)findViewById(R.id.btn_save);
        lv_inspect = (ListView)findViewById(R.id.lv_inspect);
    }

    private void setListener() {
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener in setListener.
        switch (v.getId()){
            case R.id.btn_save:
                submit();
                break;
        }
    }

    /**
     * Items of type "3" must have non-empty report data, or the save stops with a toast naming the
     * field. All other items get their list position recorded and are queued in uploadInspectList for
     * photo upload. With nothing queued, the save happens at once.
     */
    private void submit() {
        // Type "3" items are only checked for a non-empty answer and are never queued for photo
        // upload.
        ArrayList<InspectInfo> inputInspectList = new ArrayList<InspectInfo>();
        // Clearing the queue and cursor lets a second save press, for example after a failed
        // upload, start again from the first item.
        uploadInspectList.clear();
        uploadPos = 0;
        for(int i = 0;i<list.size();i++){
            if(list.get(i).getType().equals("3")){
                inputInspectList.add(list.get(i));
            }else{
                // Records the item's position in list so that uploadFile can write the uploaded
                // ids back to the right item.
                list.get(i).setIndex(i);
                uploadInspectList.add(list.get(i));
            }
        }
        if(inputInspectList.size()>0){
            for(int j = 0;j<inputInspectList.size();j++){
                // A row never drawn has not been seeded with oldValue yet, as getView does.
                if(inputInspectList.get(j).getReportInspect().getReportData() == null){
                    inputInspectList.get(j).getReportInspect().setReportData(inputInspectList.get(j).getOldValue());
                }
                // Typed answers reach the item trimmed by the row's TextWatcher, so an entry of
                // only spaces is stored as "" and stops the save here.
                if(inputInspectList.get(j).getReportInspect().getReportData().length() == 0){
                    CustomToast.show("请输入"+inputInspectList.get(j).getShowName());
                    return;
                }
            }
        }
        // Example: items of types "1", "2" and "3" queue two items and start the upload; if every
        // item is type "3", nothing is queued and saveData runs at once.
        if(uploadInspectList.size()>0){
            upload();
        }else{
            saveData();
        }



    }

    /**
     * Rebuilds the whole saved list. It keeps every entry that belongs to another work order, or
     * to this work order with another device, then appends one fresh entry per item. Saving twice
     * therefore replaces this device's entries rather than adding duplicates. Example: saved
     * entries (A,d1), (A,d2) and (B,d1); saving for A,d1 keeps (A,d2) and (B,d1) and adds the new
     * ones.
     */
    private void saveData() {
        ArrayList<SaveWorkDataInfo> workDataList = new ArrayList<SaveWorkDataInfo>();
        if(BaseConstants.getWorkDataList() != null){
            ArrayList<SaveWorkDataInfo> savedList = BaseConstants.getWorkDataList();
            for(int i =0;i<savedList.size();i++){
                if(savedList.get(i).getWorkOrderId().equals(workOrderId)){
                    if(!savedList.get(i).getQcDeviceId().equals(qcDeviceId)){
                        workDataList.add(savedList.get(i));
                    }
                }else{
                    workDataList.add(savedList.get(i));
                }
            }
        }
        // Every item, including type "3", becomes one entry. The item type is stored as the check
        // method, and pics holds the ids written back by the upload chain.
        for(int i =0;i<list.size();i++){
            SaveWorkDataInfo info = new SaveWorkDataInfo();
            info.setWorkOrderId(workOrderId);
            info.setQcDeviceId(qcDeviceId);
            info.setInspectId(list.get(i).getId());
            info.setCheckMethod(list.get(i).getType());
            info.setRemark(list.get(i).getReportInspect().getRemark());
            info.setPics(list.get(i).getReportInspect().getPics());
            info.setOinspectOptionId(list.get(i).getReportInspect().getOinspectOptionId());
            info.setOldData(list.get(i).getOldValue());
            info.setReportData(list.get(i).getReportInspect().getReportData());
            workDataList.add(info);
        }
        // The combined list is stored as a single JSON string under the "InspectInfo" key in the
        // account preference file, replacing the value written before.
        PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"InspectInfo",new Gson().toJson(workDataList));
        // With isInspect at 0, a broadcast with this action is sent before the screen closes.
        if(isInspect == 0){
            Intent intent = new Intent("com.belrimex.chargingOperation.InspectInfo");
            sendBroadcast(intent);
        }
        // Closes the screen once preferences are written, whether or not the broadcast was sent.
        finish();
    }

    /**
     * Handles the item at uploadInspectList[uploadPos]. URLs already starting with "http" are on the server,
     * so only their id, the text after the first "=", is collected (for example "...?id=42" gives
     * "42"). Local paths are queued and sent one by one through uploadFile. An item with nothing
     * to send advances uploadPos straight away, and this recursion ends in saveData once uploadPos reaches the
     * size of uploadInspectList.
     */
    private void upload() {
        // Reset for each item so ids from the previous item do not carry over.
        Pics = "";
        uploadurlList = new ArrayList<String>();
        // The URL list can mix server URLs, added in getInspectInfo, with local compressed file
        // paths, added in comImg.
        for (int i = 0; i < uploadInspectList.get(uploadPos).getReportInspect().getUrlList().size(); i++) {
            // The first four characters decide whether an entry is already on the server or is a
            // local file that still has to be sent.
            if (!uploadInspectList.get(uploadPos).getReportInspect().getUrlList().get(i).substring(0, 4).equals("http")) {
                uploadurlList.add(uploadInspectList.get(uploadPos).getReportInspect().getUrlList().get(i));
            }else{
                String url = uploadInspectList.get(uploadPos).getReportInspect().getUrlList().get(i);
                // If a URL has no "=", indexOf returns -1 and the whole URL becomes the id.
                String id = url.substring(url.indexOf("=") + 1,url.length());
                // Ids are joined with commas and the first one gets no leading comma.
                if(Pics.trim().equals("")){
                    Pics = id;
                }else{
                    Pics = Pics + "," + id;
                }
            }
        }
        // Only the first local file is sent here; uploadFile chains the rest. Ids of server images
        // come first in Pics, followed by new ids. Example: [".../pic?id=5", "/sdcard/a.jpg"]
        // gives "5", then "5,9" once the file comes back with id 9.
        if (uploadurlList.size() > 0) {
            startPos_PicList = 0;
            // Only the dialog message is set here; uploadFile shows the dialog.
            getlDialog().setMessage(getResources().getString(R.string.loading));
            uploadFile(new File(uploadurlList.get(0)));
        } else {
            // With no local file to send, this item's pics value is left as it is and the next
            // item starts.
            uploadPos++;
            if (uploadPos == uploadInspectList.size()) {
                saveData();
            } else {
                // Each item without local files adds one recursive call before the chain reaches a
                // network request or saveData.
                upload();
            }
        }
    }

    /**
     * Posts the token, workOrderId and qcDeviceId. A successful, non-empty reply replaces list, is
     * merged with saved entries, and is bound to the list view.
     */
    private void getInspectInfo() {
        // Shown before the request and dismissed in both onSuccess and onError.
        getlDialog().show();
        PostRequest<DataResult<ArrayList<InspectInfo>>> request = OkGo.<DataResult<ArrayList<InspectInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getInspectInfo))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", workOrderId)
                .params("qcDeviceId", qcDeviceId);
        request.execute(new JsonCallback<DataResult<ArrayList<InspectInfo>>>() {
            @Override
            public void onSuccess(Response<DataResult<ArrayList<InspectInfo>>> response) {
                getlDialog().dismiss();
                // A null response is treated as no network and leaves the screen without items.
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                // Error code 200 marks success in this response envelope; any other code shows the
                // server's message.
                if (response.body().getErrorCode() == 200) {
                    // A null or empty data list keeps the previous list and sets no adapter.
                    if(response.body().getData()!=null && response.body().getData().size()>0){
                        list = response.body().getData();
                        // Collects the saved entries whose work order id and device id both match
                        // this screen.
                        ArrayList<SaveWorkDataInfo> draftList = new ArrayList<SaveWorkDataInfo>();
                        if(BaseConstants.getWorkDataList() != null){
                            for(int i =0;i<BaseConstants.getWorkDataList().size();i++){
                                if(workOrderId.equals(BaseConstants.getWorkDataList().get(i).getWorkOrderId()) && qcDeviceId.equals(BaseConstants.getWorkDataList().get(i).getQcDeviceId())){
                                    draftList.add(BaseConstants.getWorkDataList().get(i));
                                }
                            }
                        }
                        // For each item, every saved entry with the same inspect id copies its
                        // report data, remark, pics and option id into the item's
                        // ReportInspectInfo, creating one when the server sent none. A later match
                        // overwrites an earlier one. The saved old data is not copied back.
                        if(draftList.size() > 0){
                            for(int i = 0;i<list.size();i++){
                                list.get(i).setIndex(i);
                                for(int j = 0;j<draftList.size();j++){
                                    if(list.get(i).getId().equals(draftList.get(j).getInspectId())){
                                        if(list.get(i).getReportInspect()!= null){
                                            list.get(i).getReportInspect().setReportData(draftList.get(j).getReportData());
                                            list.get(i).getReportInspect().setRemark(draftList.get(j).getRemark());
                                            list.get(i).getReportInspect().setPics(draftList.get(j).getPics());
                                            list.get(i).getReportInspect().setOinspectOptionId(draftList.get(j).getOinspectOptionId());
                                        }else{
                                            ReportInspectInfo info = new ReportInspectInfo();
                                            info.setReportData(draftList.get(j).getReportData());
                                            info.setRemark(draftList.get(j).getRemark());
                                            info.setPics(draftList.get(j).getPics());
                                            info.setOinspectOptionId(draftList.get(j).getOinspectOptionId());
                                            list.get(i).setReportInspect(info);
                                        }

                                    }
                                }
                            }
                        }
                        // Runs for every item whether or not saved entries matched. It sets the
                        // item's index to its position, expands comma-joined pics ids into image
                        // URLs, and gives any item still lacking a ReportInspectInfo an empty one,
                        // so the adapters can call getReportInspect() without null checks.
                        for(int i = 0;i<list.size();i++){
                            list.get(i).setIndex(i);
                            if(list.get(i).getReportInspect()!= null){
                                ReportInspectInfo info = list.get(i).getReportInspect();
                                if(info.getPics()!=null && !info.getPics().equals("")){
                                    // Example: pics "5,9" splits into two ids, and each is turned
                                    // into a full image URL by ApiConfig.getpicUrl.
                                    List<String> encodeList = Arrays.asList(info.getPics().split(","));
                                    ArrayList<String> urlList = new ArrayList<String>();
                                    for(int j=0;j<encodeList.size();j++){
                                        urlList.add(ApiConfig.getpicUrl(encodeList.get(j)));
                                    }
                                    list.get(i).getReportInspect().setUrlList(urlList);
                                    list.get(i).getReportInspect().setPicurls(urlList);
                                }
                            }else{
                                // An item with no report yet gets an empty ReportInspectInfo, so
                                // its photo grid starts with the add tile only.
                                ReportInspectInfo info = new ReportInspectInfo();
                                list.get(i).setReportInspect(info);
                            }

                        }
                        // The adapter is created only after merging and URL expansion, so the
                        // first draw already shows saved answers.
                        adapter = new InspectInfoAdapter();
                        lv_inspect.setAdapter(adapter);
                    }

                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ArrayList<InspectInfo>>> response) {
                getlDialog().dismiss();
                // showError comes from BaseActivity; the list keeps its previous contents.
                showError();
            }
        });
    }

    /**
     * Photo grid for one inspection row. It reads and edits that row's URL list in the outer list
     * by position, and shows an add tile after the photos until the maximum is reached.
     */
    private class InspectInfoPicAdapter extends BaseAdapter{
        Context mContext;
        private DisplayImageOptions options;
        private ImageLoader mImageLoader;
        /**
         * Default limit, replaced by the constructor argument; InspectInfoAdapter passes 3.
         */
        int MAX_IMAGE_SIZE = 9;
        /**
         * Position of the owning item in list; it shadows the activity's index field inside this
         * class.
         */
        int index;
        public InspectInfoPicAdapter(Context context,int max,int index) {
            mContext = context;
            this.MAX_IMAGE_SIZE = max;
            this.index = index;
        }


        /**
         * Created on first use and then reused for every cell of this grid.
         */
        public ImageLoader getImageLoader() {
            if (mImageLoader == null) {
                mImageLoader = ImageLoader.getInstance();
            }
            return mImageLoader;
        }
        /**
         * Built once per adapter: images are scaled exactly to the view, cached in memory and on
         * disk, and decoded as RGB_565, which uses two bytes per pixel instead of four.
         */
        public DisplayImageOptions getImageLoaderOptions() {
            if (options == null) {
                this.options = new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
            }
            return options;
        }

        @Override
        public int getCount() {
            // A null list shows only the add tile; a full list shows the photos with no add tile;
            // otherwise there is one extra cell for the add tile. Example with a limit of 3: two
            // photos give 3 cells with the add tile last, and three photos give 3 cells with no
            // add tile.
            if(list.get(index).getReportInspect().getUrlList() == null){
                return 1;
            }else if(list.get(index).getReportInspect().getUrlList().size() == MAX_IMAGE_SIZE){
                return MAX_IMAGE_SIZE;
            }else{
                return list.get(index).getReportInspect().getUrlList().size()+1;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_add,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The add tile is the cell right after the last photo, so it hides the delete icon.
            if (isShowAddItem(position)){
                holder.item_iv_pic.setImageResource(R.mipmap.icon_upload);
                holder.item_iv_del.setVisibility(View.GONE);
            }else {
                // Empty entries load no image, but the delete icon is still shown for them.
                if (!list.get(index).getReportInspect().getUrlList().get(position).equals("")) {
                    // Server URLs go through ImageLoader with the cached options; local paths are
                    // decoded straight from the file by ImageUtils.
                    if (list.get(index).getReportInspect().getUrlList().get(position).substring(0, 4).equals("http")) {
                        getImageLoader().displayImage(list.get(index).getReportInspect().getUrlList().get(position), holder.item_iv_pic, getImageLoaderOptions());
                    } else {
                        holder.item_iv_pic.setImageBitmap(ImageUtils.getBitmapByPath(list.get(index).getReportInspect().getUrlList().get(position)));
                    }
                }
                holder.item_iv_del.setVisibility(View.VISIBLE);
            }
            // Set on every cell, but on the add tile the icon is hidden, so it cannot be tapped
            // there.
            holder.item_iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this cell was bound.
                    list.get(index).getReportInspect().getUrlList().remove(position);
                    {
                        // Splits what remains into server URLs and local paths, then rebuilds
                        // picurls, imgpaths and the comma-joined pics ids, so the picker limit and
                        // the upload see the current set. Example: [".../pic?id=5",
                        // ".../pic?id=9", "/a.jpg"] minus position 1 gives picurls
                        // [".../pic?id=5"], imgpaths ["/a.jpg"] and pics "5".
                        ArrayList<String> picurls = new ArrayList<String>();
                        ArrayList<String> imgpaths = new ArrayList<String>();
                        for(int i=0;i<list.get(index).getReportInspect().getUrlList().size();i++){
                            if(list.get(index).getReportInspect().getUrlList().get(i).substring(0, 4).equals("http")){
                                picurls.add(list.get(index).getReportInspect().getUrlList().get(i));
                            }else{
                                imgpaths.add(list.get(index).getReportInspect().getUrlList().get(i));
                            }
                        }
                        list.get(index).getReportInspect().setImgpaths(imgpaths);
                        list.get(index).getReportInspect().setPicurls(picurls);

                        // This local Pics shadows the activity field, so a running upload chain's
                        // Pics is untouched.
                        String Pics = "";
                        for(int i=0;i<picurls.size();i++){
                            String url = picurls.get(i);
                            String id = url.substring(url.indexOf("=") + 1, url.length());
                            if (Pics.trim().equals("")) {
                                Pics = id;
                            } else {
                                Pics = Pics + "," + id;
                            }
                        }
                        list.get(index).getReportInspect().setPics(Pics);
                    }

                    // Refreshes the outer list through the activity's adapter field; the rebind
                    // creates fresh grid adapters for the visible rows.
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView item_iv_pic,item_iv_del;
            ViewHolder(View view) {
                item_iv_pic = (ImageView)view.findViewById(R.id.item_iv_pic);
                item_iv_del = (ImageView)view.findViewById(R.id.item_iv_del);

            }
        }
        /**
         * Matches the layout used by getCount: photos fill positions 0 to size-1 and the add tile
         * sits at size.
         */
        private boolean isShowAddItem(int position){
            int size = list.get(index).getReportInspect().getUrlList() == null ? 0 : list.get(index).getReportInspect().getUrlList().size();
            return position == size;
        }
    }



    /**
     * One row per inspection item. Type "1" is a two-option choice, type "2" is a wheel picker
     * over all options, and type "3" is a free-text answer. Rows of any type other than "3" also
     * get a remark field and a photo grid of up to three images.
     */
    public class InspectInfoAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(InspectInfoActivity.this).inflate(R.layout.item_inspectinfo,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Listeners read holder.index when they fire, not the bound position, so a recycled
            // view writes into the item it is showing now.
            holder.index = position;
            // All sections are hidden first because a recycled view may still show another type's
            // section.
            holder.ll_inspect_type1.setVisibility(View.GONE);
            holder.ll_inspect_type2.setVisibility(View.GONE);
            holder.ll_inspect_type3.setVisibility(View.GONE);
            holder.ll_remark_inspctinfo.setVisibility(View.GONE);
            if(list.get(position).getType().equals("1")){
                holder.ll_inspect_type1.setVisibility(View.VISIBLE);
                holder.tv_key1_inspctinfo.setText(list.get(position).getShowName());
                holder.tv_value1_inspctinfo.setText(list.get(position).getOldValue());
                // At least two options are needed: option 0 is drawn as the yes side and option 1
                // as the no side. With fewer, the row shows only the name and old value and
                // records no choice.
                if(list.get(holder.index).getInspectOptions().size() > 1){
                    holder.tv_yes.setText(list.get(holder.index).getInspectOptions().get(0).getInspectValue());
                    holder.tv_no.setText(list.get(holder.index).getInspectOptions().get(1).getInspectValue());
                    // Only a saved option id equal to option 1 draws "no" as selected and shows
                    // the remark. Any other value, including null, draws "yes" and writes option
                    // 0's id back, so a drawn row with two options holds an option id.
                    if(list.get(holder.index).getReportInspect().getOinspectOptionId() != null && list.get(holder.index).getReportInspect().getOinspectOptionId().equals(list.get(holder.index).getInspectOptions().get(1).getId())){
                        holder.ll_remark_inspctinfo.setVisibility(View.VISIBLE);
                        holder.iv_no.setBackgroundResource(R.drawable.shi);
                        holder.iv_yes.setBackgroundResource(R.drawable.fou);
                    }else{
                        holder.iv_no.setBackgroundResource(R.drawable.fou);
                        holder.iv_yes.setBackgroundResource(R.drawable.shi);
                        list.get(holder.index).getReportInspect().setOinspectOptionId(list.get(holder.index).getInspectOptions().get(0).getId());
                    }
                    // Final copy for the listeners; they read its index when clicked.
                    final ViewHolder optionHolder = holder;
                    holder.ll_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing yes only hides the remark section; any remark text already
                            // typed stays on the item.
                            optionHolder.ll_remark_inspctinfo.setVisibility(View.GONE);
                            optionHolder.iv_no.setBackgroundResource(R.drawable.fou);
                            optionHolder.iv_yes.setBackgroundResource(R.drawable.shi);
                            list.get(optionHolder.index).getReportInspect().setOinspectOptionId(list.get(optionHolder.index).getInspectOptions().get(0).getId());
                        }
                    });
                    holder.ll_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing no shows the remark section and stores option 1's id.
                            optionHolder.ll_remark_inspctinfo.setVisibility(View.VISIBLE);
                            optionHolder.iv_no.setBackgroundResource(R.drawable.shi);
                            optionHolder.iv_yes.setBackgroundResource(R.drawable.fou);
                            list.get(optionHolder.index).getReportInspect().setOinspectOptionId(list.get(optionHolder.index).getInspectOptions().get(1).getId());
                        }
                    });


                }


            }else if(list.get(position).getType().equals("2")){
                holder.ll_inspect_type2.setVisibility(View.VISIBLE);
                holder.tv_key2_inspctinfo.setText(list.get(position).getShowName());
                // Id of the option whose key matches the old value, if one is found.
                String id = "";
                // With a non-empty old value, the option whose inspect key equals it shows its
                // value both as the old value and as the current selection.
                if(!list.get(holder.index).getOldValue().equals("")){
                    if(list.get(holder.index).getInspectOptions().size()> 0){
                        for(int i =0;i<list.get(holder.index).getInspectOptions().size();i++){
                            if(list.get(holder.index).getOldValue().equals(list.get(holder.index).getInspectOptions().get(i).getInspectKey())){
                                holder.tv_value2_inspctinfo.setText(list.get(holder.index).getInspectOptions().get(i).getInspectValue());
                                holder.tv_select_inspctinfo.setText(list.get(holder.index).getInspectOptions().get(i).getInspectValue());
                                id = list.get(holder.index).getInspectOptions().get(i).getId();
                                break;
                            }
                        }
                    }
                    // A saved option id overrides the shown selection. Otherwise the option
                    // matched from the old value becomes the choice. If neither exists, the first
                    // option is used for both texts and stored as the choice.
                    if(list.get(holder.index).getReportInspect().getOinspectOptionId()!= null && !list.get(holder.index).getReportInspect().getOinspectOptionId().equals("")){
                        for(int i =0;i<list.get(holder.index).getInspectOptions().size();i++){
                            if(list.get(holder.index).getReportInspect().getOinspectOptionId().equals(list.get(holder.index).getInspectOptions().get(i).getId())){
                                holder.tv_select_inspctinfo.setText(list.get(holder.index).getInspectOptions().get(i).getInspectValue());
                                break;
                            }
                        }
                    }else if(id!= null && !id.equals("")){
                        list.get(holder.index).getReportInspect().setOinspectOptionId(id);
                    }else{
                        if(list.get(holder.index).getInspectOptions().size()> 0){
                            holder.tv_value2_inspctinfo.setText(list.get(holder.index).getInspectOptions().get(0).getInspectValue());
                            holder.tv_select_inspctinfo.setText(list.get(holder.index).getInspectOptions().get(0).getInspectValue());
                            id = list.get(holder.index).getInspectOptions().get(0).getId();
                            list.get(holder.index).getReportInspect().setOinspectOptionId(id);
                        }
                    }
                }else{
                    // With an empty old value, the first option is shown as the old value, and its
                    // id is stored only when no option id was saved. The saved option then decides
                    // the shown selection.
                    if(list.get(holder.index).getInspectOptions().size()> 0){
                        holder.tv_value2_inspctinfo.setText(list.get(holder.index).getInspectOptions().get(0).getInspectValue());
                        holder.tv_select_inspctinfo.setText(list.get(holder.index).getInspectOptions().get(0).getInspectValue());
                        id = list.get(holder.index).getInspectOptions().get(0).getId();
                        if(list.get(holder.index).getReportInspect().getOinspectOptionId()== null || list.get(holder.index).getReportInspect().getOinspectOptionId().equals("")){
                            list.get(holder.index).getReportInspect().setOinspectOptionId(id);
                        }
                        for(int i =0;i<list.get(holder.index).getInspectOptions().size();i++){
                            if(list.get(holder.index).getReportInspect().getOinspectOptionId().equals(list.get(holder.index).getInspectOptions().get(i).getId())){
                                holder.tv_select_inspctinfo.setText(list.get(holder.index).getInspectOptions().get(i).getInspectValue());
                                break;
                            }
                        }
                    }
                }
                // The remark is shown only when the selected text differs from the old-value text.
                // Example: old "A" and selected "B" show the remark, while "A" and "A" hide it.
                if(holder.tv_value2_inspctinfo.getText().toString().equals(holder.tv_select_inspctinfo.getText().toString())){
                    holder.ll_remark_inspctinfo.setVisibility(View.GONE);
                }else{
                    holder.ll_remark_inspctinfo.setVisibility(View.VISIBLE);
                }
                final ViewHolder selectHolder = holder;
                holder.tv_select_inspctinfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the soft keyboard so it does not cover the bottom wheel.
                        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                        ArrayList<String> selectlist = new ArrayList<String>();
                        // The current selection text is passed as the wheel's initial value.
                        final String[] selectedValue = {selectHolder.tv_select_inspctinfo.getText().toString()};

                        for(int i =0;i<list.get(selectHolder.index).getInspectOptions().size();i++){
                            selectlist.add(list.get(selectHolder.index).getInspectOptions().get(i).getInspectValue());
                        }
                        // Without options the tap opens nothing.
                        if(list.get(selectHolder.index).getInspectOptions().size()> 0){
                            BaseConstants.alertBottomWheelOption(InspectInfoActivity.this, selectlist, selectedValue[0], new BaseConstants.OnWheelViewClick() {
                                @Override
                                public void onClick(View view, int postion) {
                                    // postion indexes both selectlist and the options, because
                                    // selectlist was built from the options in the same order.
                                    selectHolder.tv_select_inspctinfo.setText(selectlist.get(postion));
                                    String id = list.get(selectHolder.index).getInspectOptions().get(postion).getId();
                                    list.get(selectHolder.index).getReportInspect().setOinspectOptionId(id);
                                    if(selectHolder.tv_value2_inspctinfo.getText().toString().equals(selectHolder.tv_select_inspctinfo.getText().toString())){
                                        selectHolder.ll_remark_inspctinfo.setVisibility(View.GONE);
                                    }else{
                                        selectHolder.ll_remark_inspctinfo.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                });
            }else if(list.get(position).getType().equals("3")){
                holder.ll_inspect_type3.setVisibility(View.VISIBLE);
                holder.tv_key3_inspctinfo.setText(list.get(position).getShowName());
                // A saved answer wins; without one, the old value is shown and also stored as the
                // answer.
                if(list.get(holder.index).getReportInspect().getReportData()!= null){
                    holder.et_value3_inspctinfo.setText(list.get(holder.index).getReportInspect().getReportData());
                }else{
                    holder.et_value3_inspctinfo.setText(list.get(holder.index).getOldValue());
                    list.get(holder.index).getReportInspect().setReportData(list.get(holder.index).getOldValue());
                }
                final ViewHolder valueHolder = holder;
                holder.et_value3_inspctinfo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The answer is stored trimmed, which submit relies on when it rejects
                        // empty answers.
                        list.get(valueHolder.index).getReportInspect().setReportData(s.toString().trim());
                    }
                });
            }
            // Rows of any type other than "3" get the remark and photo grid; type "3" rows have
            // neither.
            if (!list.get(position).getType().equals("3")) {
                final ViewHolder remarkHolder = holder;
                holder.et_remark_inspctinfo.setText(list.get(holder.index).getReportInspect().getRemark());
                holder.et_remark_inspctinfo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The remark is stored as typed, without trimming.
                        list.get(remarkHolder.index).getReportInspect().setRemark(s.toString());
                    }
                });
                // Limit of three photos. The grid is keyed by the item's stored index, which
                // getInspectInfo set equal to its position.
                InspectInfoPicAdapter adapter = new InspectInfoPicAdapter(InspectInfoActivity.this, 3, list.get(holder.index).getIndex());
                holder.gv_pics_inspctinfo.setAdapter(adapter);
                final ViewHolder picsHolder = holder;
                holder.gv_pics_inspctinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Saves the row in the activity field before the picker opens, so the
                        // result lands on this row.
                        index = picsHolder.index;
                        // Only the add tile opens the picker; tapping an existing photo does
                        // nothing here.
                        if (position == list.get(picsHolder.index).getReportInspect().getUrlList().size()) {
                            requestReadCameraPermissions(new CheckPermListener() {
                                @Override
                                public void superREADPermission() {
                                    PhotoPickerIntent intent = new PhotoPickerIntent(InspectInfoActivity.this);
                                    intent.setSelectModel(SelectModel.MULTI);
                                    intent.setShowCarema(true);
                                    // The picker allows three minus the server photos still kept.
                                    // Example: one server photo allows up to two picks, and local
                                    // photos already chosen are passed on the next line as
                                    // selected.
                                    intent.setMaxTotal(3 - list.get(picsHolder.index).getReportInspect().getPicurls().size()); // 最多选择照片数量
                                    intent.setSelectedPaths(list.get(picsHolder.index).getReportInspect().getImgpaths()); // 已选中的照片地址， 用于回显选中状态
                                    startActivityForResult(intent, REQUEST_CAMERA_CODE);
                                }
                            });
                        }
                    }
                });
            }
            return convertView;
        }
        private class ViewHolder {
            LinearLayout ll_inspect_type1,ll_inspect_type2,ll_inspect_type3,ll_remark_inspctinfo;
            TextView tv_key1_inspctinfo,tv_value1_inspctinfo;
            LinearLayout ll_yes,ll_no;
            ImageView iv_yes,iv_no;
            TextView tv_yes,tv_no,tv_key2_inspctinfo,tv_value2_inspctinfo,tv_select_inspctinfo;
            TextView tv_key3_inspctinfo;
            EditText et_value3_inspctinfo,et_remark_inspctinfo;
            NoScrollGridView gv_pics_inspctinfo;
            int index;
            ViewHolder(View view) {
                ll_inspect_type1 = (LinearLayout)view.findViewById(R.id.ll_inspect_type1);
                ll_inspect_type2 = (LinearLayout)view.findViewById(R.id.ll_inspect_type2);
                ll_inspect_type3 = (LinearLayout)view.findViewById(R.id.ll_inspect_type3);
                ll_remark_inspctinfo = (LinearLayout)view.findViewById(R.id.ll_remark_inspctinfo);
                tv_key1_inspctinfo = (TextView)view.findViewById(R.id.tv_key1_inspctinfo);
                tv_value1_inspctinfo = (TextView)view.findViewById(R.id.tv_value1_inspctinfo);
                ll_yes = (LinearLayout)view.findViewById(R.id.ll_yes);
                iv_yes = (ImageView)view.findViewById(R.id.iv_yes);
                tv_yes = (TextView)view.findViewById(R.id.tv_yes);
                ll_no = (LinearLayout)view.findViewById(R.id.ll_no);
                iv_no = (ImageView)view.findViewById(R.id.iv_no);
                tv_no = (TextView)view.findViewById(R.id.tv_no);
                tv_key2_inspctinfo = (TextView)view.findViewById(R.id.tv_key2_inspctinfo);
                tv_value2_inspctinfo = (TextView)view.findViewById(R.id.tv_value2_inspctinfo);
                tv_select_inspctinfo = (TextView)view.findViewById(R.id.tv_select_inspctinfo);
                tv_key3_inspctinfo = (TextView)view.findViewById(R.id.tv_key3_inspctinfo);
                et_value3_inspctinfo = (EditText)view.findViewById(R.id.et_value3_inspctinfo);
                et_remark_inspctinfo = (EditText)view.findViewById(R.id.et_remark_inspctinfo);
                gv_pics_inspctinfo = (NoScrollGridView) view.findViewById(R.id.gv_pics_inspctinfo);
            }
        }
    }

    /**
     * Replaces the picurls of the item at the given position with the paths passed in.
     */
    @Override
    public void upDataUi(int position, ArrayList<String> paths) {
        list.get(position).getReportInspect().setPicurls(paths);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA_CODE) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            loadimagePaths(paths);
        }
    }
    /**
     * The picker returns the full local selection, so imgpaths is replaced with it. The URL list
     * is rebuilt from the server picurls only, and comImg appends the compressed local copies
     * later. Example: picurls [".../pic?id=5"] and picks [/a, /b] give [".../pic?id=5"] now and
     * [".../pic?id=5", compressed /a, compressed /b] after compression.
     */
    private void loadimagePaths(ArrayList<String> paths) {
        ArrayList<String> imgpaths = new ArrayList<String>();
        ArrayList<String> picurls = new ArrayList<String>();
        imgpaths.addAll(paths);
        list.get(index).getReportInspect().setImgpaths(imgpaths);
        if (list.get(index).getReportInspect().getPicurls() != null && list.get(index).getReportInspect().getPicurls().size() > 0) {
            picurls.addAll(list.get(index).getReportInspect().getPicurls());
        }
        list.get(index).getReportInspect().setUrlList(picurls);
        comImg(paths);
    }
    public void comImg(final ArrayList<String> imgpaths) {
        final ArrayList<String> files = new ArrayList<String>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getlDialog().setMessage(getResources().getString(R.string.Picture_processing));
                getlDialog().show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < imgpaths.size(); i++) {
                    try {
                        // A file that throws IOException or yields null from compression is
                        // skipped, so fewer photos can appear than were picked.
                        File cLocalFile = new File(imgpaths.get(i));
                        cLocalFile = FileUtils.compressImg(cLocalFile);
                        if (cLocalFile != null) {
                            // Collected here and added to the shown list on the main thread.
                            files.add(cLocalFile.getAbsolutePath());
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
                // The compressed paths are appended on the main thread to the row stored in index.
                list.get(index).getReportInspect().getUrlList().addAll(files);
                // A new adapter is set so every row and its photo grid redraw with the added
                // photos.
                adapter = new InspectInfoAdapter();
                lv_inspect.setAdapter(adapter);
            }
        }.execute();


    }


    /**
     * Sends one file, and on success chains to the next queued file. The ids collect in Pics in
     * upload order, for example "7,8,9". After the last file the joined ids are stored on the item
     * at the position recorded in submit, and the next item starts. On an error the chain just
     * stops and nothing is saved; pressing save again restarts from the first item, because submit
     * resets uploadPos and upload resets Pics.
     */
    private void uploadFile(File file) {
        getlDialog().show();
        // The file goes out as the "file" parameter of a POST to the upload endpoint.
        PostRequest<DataResult<ImageInfo>> request = OkGo.<DataResult<ImageInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.Upload))
                .params("file", file);
        request.execute(new JsonCallback<DataResult<ImageInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                // Any code other than 200 shows the server message and ends the chain without
                // saving.
                if (response.body().getErrorCode() == 200) {
                    // A success reply without data also ends the chain without saving or a
                    // message.
                    if(response.body().getData() != null){
                        if(Pics.equals("")){
                            Pics = response.body().getData().getId();
                        }else{
                            Pics = Pics + "," + response.body().getData().getId();
                        }

                        // Moves on to the next local file of the same item.
                        startPos_PicList++;
                        if (startPos_PicList < uploadurlList.size()) {
                            uploadFile(new File(uploadurlList.get(startPos_PicList)));
                        } else {
                            // getIndex() maps the uploadInspectList entry back to its position in list,
                            // as set in submit.
                            list.get(uploadInspectList.get(uploadPos).getIndex()).getReportInspect().setPics(Pics);
                            // Reset before the next item, which upload also starts from zero.
                            startPos_PicList = 0;
                            uploadPos++;
                            if (uploadPos == uploadInspectList.size()) {
                                saveData();
                            } else {
                                upload();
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
                // Only a toast is shown; the upload queue and the ids gathered so far stay in the
                // fields until the next save press resets them.
                CustomToast.show(getString(R.string.upload_fail));
            }
        });
    }


}
