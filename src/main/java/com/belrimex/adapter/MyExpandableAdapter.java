package com.belrimex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.bean.InspectDeviceInfo;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.WorkDesktop.InspectInfoActivity;
import com.belrimex.util.ScreenUtils;

import java.util.ArrayList;

/**
 * Devices of an inspection work order (groups) and their parts (children), each with its
 * inspected mark. Tapping a device's name or a part opens its checklist in InspectInfoActivity;
 * tapping elsewhere on a device row opens or closes its parts.
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final ArrayList<InspectDeviceInfo> list;
    private final String workOrderId;
    private final int isInspect;

    public MyExpandableAdapter(Context context, ArrayList<InspectDeviceInfo> list, String workOrderId, int isInspect) {
        this.mContext = context;
        this.list = list == null ? new ArrayList<InspectDeviceInfo>() : list;
        this.workOrderId = workOrderId;
        this.isInspect = isInspect;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<InspectDeviceInfo.PartsBean> parts = list.get(groupPosition).getParts();
        return parts == null ? 0 : parts.size();
    }

    @Override
    public InspectDeviceInfo getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public InspectDeviceInfo.PartsBean getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getParts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RowHolder holder = convertView == null ? new RowHolder(true) : (RowHolder) convertView.getTag();
        final InspectDeviceInfo device = list.get(groupPosition);
        holder.bind(device.getName(), device.isInspect());
        holder.arrow.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.arrow.setImageResource(isExpanded ? R.mipmap.icon_up : R.mipmap.icon_down);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInspectInfo(device.getId(), device.getName());
            }
        });
        return holder.root;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RowHolder holder = convertView == null ? new RowHolder(false) : (RowHolder) convertView.getTag();
        final InspectDeviceInfo.PartsBean part = getChild(groupPosition, childPosition);
        holder.bind(part.getName(), part.isInspect());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInspectInfo(part.getId(), part.getName());
            }
        });
        return holder.root;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void openInspectInfo(String qcDeviceId, String name) {
        Intent intent = new Intent(mContext, InspectInfoActivity.class);
        intent.putExtra("workOrderId", workOrderId);
        intent.putExtra("qcDeviceId", qcDeviceId);
        intent.putExtra("name", name);
        intent.putExtra("isInspect", isInspect);
        mContext.startActivity(intent);
    }

    /**
     * One row built in code: name, inspected mark and, for devices, the open/close arrow.
     */
    private class RowHolder {
        final LinearLayout root;
        final TextView name;
        final TextView mark;
        final ImageView arrow;

        RowHolder(boolean group) {
            int pad = ScreenUtils.dp2px(mContext, 12);
            root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(mContext, group ? 50 : 44)));
            root.setPadding(group ? pad : pad * 3, 0, pad, 0);
            root.setBackgroundColor(mContext.getResources().getColor(group ? R.color.white : R.color.bg_default));

            name = new TextView(mContext);
            name.setTextColor(mContext.getResources().getColor(R.color.black1));
            name.setTextSize(group ? 15 : 14);
            name.setGravity(Gravity.CENTER_VERTICAL);
            name.setSingleLine(true);
            root.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            mark = new TextView(mContext);
            mark.setTextSize(13);
            mark.setPadding(pad, 0, pad, 0);
            root.addView(mark, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // The arrow gets a wide touch area, as taps there open or close the parts.
            arrow = new ImageView(mContext);
            arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int arrowPad = ScreenUtils.dp2px(mContext, 12);
            arrow.setPadding(arrowPad, arrowPad, 0, arrowPad);
            if (group) {
                root.addView(arrow, new LinearLayout.LayoutParams(ScreenUtils.dp2px(mContext, 40),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            root.setTag(this);
        }

        void bind(String text, boolean inspected) {
            name.setText(text);
            mark.setText(inspected ? "已巡检" : "未巡检");
            mark.setTextColor(mContext.getResources().getColor(inspected ? R.color.orange : R.color.black2));
        }
    }
}
