/*
 * BaseAdapter for a photo grid that keeps three caller-owned lists in step: urlList drives the
 * cells, picList holds the server URLs, and imagePaths holds the picker's originals. getView draws
 * either the add cell or a photo, loading http URLs through Universal Image Loader and local paths
 * as decoded bitmaps. The delete mark calls remove, which updates the lists and redraws. The lists
 * are held by reference, so callers read the results through the getters.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrimex.chargingOperation.R;
import com.belrimex.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Photo grid of the work-desk screens. urlList is what is shown and submitted: the photos already
 * on the server (URLs starting with "http", also kept in picList) followed by compressed local
 * copies of the picker's selection (imagePaths). An "add" cell sits at position urlList.size()
 * until max photos are present. The delete mark of a photo removes it from urlList and from
 * picList or imagePaths, whichever holds it.
 */
public class UpdatepicAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> urlList;
    private final ArrayList<String> picList;
    /**
     * Not final and may be null: getimagePaths creates an empty list on its first call, and remove
     * skips the list while it is null.
     */
    private ArrayList<String> imagePaths;
    private final int max;
    private DisplayImageOptions options;

    public UpdatepicAdapter(Context context, ArrayList<String> urlList, ArrayList<String> picList,
                            ArrayList<String> imagePaths, int max) {
        this.mContext = context;
        this.urlList = urlList == null ? new ArrayList<String>() : urlList;
        this.picList = picList == null ? new ArrayList<String>() : picList;
        this.imagePaths = imagePaths;
        this.max = max;
    }

    /** Every photo shown: server URLs and local compressed paths. */
    public ArrayList<String> geturlLists() {
        return urlList;
    }

    /** The photos already on the server. */
    public ArrayList<String> getpicLists() {
        return picList;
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
        // Example with max 9: four photos give five cells, the last being the add cell; nine or
        // more photos give nine cells and no add cell.
        return urlList.size() >= max ? max : urlList.size() + 1;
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
        ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_picadapter_pic);
        ImageView iv_del = (ImageView) convertView.findViewById(R.id.iv_picadapter_del);
        if (position >= urlList.size()) {
            // The add cell may be a recycled photo cell, so a pending load is cancelled before the
            // icon is set; otherwise the load could later overwrite the icon.
            ImageLoader.getInstance().cancelDisplayTask(iv_pic);
            iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv_pic.setImageResource(R.mipmap.icon_upload);
            iv_del.setVisibility(View.GONE);
            iv_del.setOnClickListener(null);
        } else {
            String url = urlList.get(position);
            iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (isRemote(url)) {
                ImageLoader.getInstance().displayImage(url, iv_pic, getOptions());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(iv_pic);
                iv_pic.setImageBitmap(ImageUtils.getBitmapByPath(url));
            }
            iv_del.setVisibility(View.VISIBLE);
            // The listener captures the position of this bind. remove checks it again in case the
            // list has shrunk before the click.
            iv_del.setOnClickListener(new View.OnClickListener() {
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
        String url = urlList.get(position);
        if (isRemote(url)) {
            picList.remove(url);
        } else if (imagePaths != null) {
            // Local copies follow the server photos, in picker order; when a photo failed to
            // compress the lists no longer line up and imagePaths is left as it is.
            int remote = 0;
            for (String u : urlList) {
                if (isRemote(u)) {
                    remote++;
                }
            }
            int local = 0;
            for (int i = 0; i < position; i++) {
                if (!isRemote(urlList.get(i))) {
                    local++;
                }
            }
            // Example: urlList [http a, http b, c1, c2, c3] with imagePaths [p1, p2, p3]. Deleting
            // position 3 counts remote 2 and local 1, and the sizes match (3 = 5 - 2), so p2 is
            // removed.
            if (imagePaths.size() == urlList.size() - remote && local < imagePaths.size()) {
                imagePaths.remove(local);
            }
        }
        // urlList is changed last so that the counts above still see the deleted photo.
        urlList.remove(position);
        notifyDataSetChanged();
    }

    private static boolean isRemote(String url) {
        // An https URL also starts with "http" and counts as remote; null counts as local.
        return url != null && url.startsWith("http");
    }

    private DisplayImageOptions getOptions() {
        // Built on the first remote load and reused. Images are scaled exactly to the view, cached
        // in memory and on disk, and decoded as RGB_565.
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }
}
