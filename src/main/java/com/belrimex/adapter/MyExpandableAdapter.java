/*
 * Feeds an ExpandableListView with devices as groups and their parts as children. Both kinds of
 * row go through RowHolder, which inflates the matching layout, tags itself on the row, and binds
 * the name and the inspected mark. getGroupView adds the arrow and a click on the name;
 * getChildView adds a click on the whole row. Every click goes through openInspectInfo, which
 * sends the work order id, the device or part id, its name and the constructor's isInspect to
 * InspectInfoActivity.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.bean.InspectDeviceInfo;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.WorkDesktop.InspectInfoActivity;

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
    /**
     * Passed unchanged to InspectInfoActivity with every click; this adapter does not read it
     * otherwise.
     */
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
        // Parts may be null in the bean. Null counts as zero, so the group shows no children and
        // getChild is not asked for them.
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
        // Ids are plain positions and change when the list changes, which is why hasStableIds
        // returns false.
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
        // A recycled row is taken to be a row of the same kind with its RowHolder as tag. Group
        // and part rows must not be swapped, because the part layout has no arrow view.
        RowHolder holder = convertView == null ? new RowHolder(true, parent) : (RowHolder) convertView.getTag();
        final InspectDeviceInfo device = list.get(groupPosition);
        holder.bind(device.getName(), device.isInspect());
        // INVISIBLE rather than GONE keeps the arrow's space for a device without parts.
        holder.iv_arrow_device.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.iv_arrow_device.setImageResource(isExpanded ? R.mipmap.icon_up : R.mipmap.icon_down);
        // A new listener is set on every bind because the row may be recycled from another device.
        // Only the name opens the checklist; other taps on the row are left to the list.
        holder.tv_name_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInspectInfo(device.getId(), device.getName());
            }
        });
        return holder.root;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RowHolder holder = convertView == null ? new RowHolder(false, parent) : (RowHolder) convertView.getTag();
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

    /**
     * InspectInfoActivity reads these keys; isInspect is sent as an int.
     */
    private void openInspectInfo(String qcDeviceId, String name) {
        Intent intent = new Intent(mContext, InspectInfoActivity.class);
        intent.putExtra("workOrderId", workOrderId);
        intent.putExtra("qcDeviceId", qcDeviceId);
        intent.putExtra("name", name);
        intent.putExtra("isInspect", isInspect);
        mContext.startActivity(intent);
    }

    /**
     * The views of a row inflated from item_device (devices) or item_part (parts), which has no
     * arrow.
     */
    private class RowHolder {
        final View root;
        final TextView tv_name_device;
        final TextView tv_mark_device;
        final ImageView iv_arrow_device;

        RowHolder(boolean group, ViewGroup parent) {
            root = LayoutInflater.from(mContext).inflate(group ? R.layout.item_device : R.layout.item_part, parent, false);
            tv_name_device = (TextView) root.findViewById(R.id.tv_name_device);
            tv_mark_device = (TextView) root.findViewById(R.id.tv_mark_device);
            iv_arrow_device = (ImageView) root.findViewById(R.id.iv_arrow_device);
            root.setTag(this);
        }

        void bind(String text, boolean inspected) {
            tv_name_device.setText(text);
            tv_mark_device.setText(inspected ? "已巡检" : "未巡检");
            tv_mark_device.setTextColor(mContext.getResources().getColor(inspected ? R.color.orange : R.color.black2));
        }
    }
}
