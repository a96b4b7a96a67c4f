package com.belrimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrimex.chargingOperation.R;
import com.belrimex.util.ImageUtils;

import java.util.ArrayList;

/**
 * Photo grid of the report and feedback screens: the compressed local photos (urlList), then an
 * "add" cell at position urlList.size() until MAX_IMAGE_SIZE photos are present. The delete mark
 * of a photo removes it from urlList and its original from imagePaths.
 */
public class PicAdapter extends BaseAdapter {

    private static final int MAX_IMAGE_SIZE = 9;
    private final Context mContext;
    private final ArrayList<String> urlList;
    private ArrayList<String> imagePaths;

    public PicAdapter(Context context, ArrayList<String> urlList, ArrayList<String> imagePaths) {
        this.mContext = context;
        this.urlList = urlList == null ? new ArrayList<String>() : urlList;
        this.imagePaths = imagePaths;
    }

    /** The compressed photos to upload. */
    public ArrayList<String> geturlLists() {
        return urlList;
    }

    /** The picker's original paths, passed back to the picker as already selected. */
    public ArrayList<String> getimagePaths() {
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        return imagePaths;
    }

    @Override
    public int getCount() {
        return urlList.size() >= MAX_IMAGE_SIZE ? MAX_IMAGE_SIZE : urlList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < urlList.size() ? urlList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picadapter, parent, false);
        }
        ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_picadapter_pic);
        ImageView ivDel = (ImageView) convertView.findViewById(R.id.iv_picadapter_del);
        if (position >= urlList.size()) {
            ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivPic.setImageResource(R.mipmap.icon_upload);
            ivDel.setVisibility(View.GONE);
            ivDel.setOnClickListener(null);
        } else {
            ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivPic.setImageBitmap(ImageUtils.getBitmapByPath(urlList.get(position)));
            ivDel.setVisibility(View.VISIBLE);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(position);
                }
            });
        }
        return convertView;
    }

    private void remove(int position) {
        if (position >= urlList.size()) {
            return;
        }
        // Both lists are in picker order; when a photo failed to compress they no longer line
        // up, and only urlList is changed.
        if (imagePaths != null && imagePaths.size() == urlList.size()) {
            imagePaths.remove(position);
        }
        urlList.remove(position);
        notifyDataSetChanged();
    }
}
