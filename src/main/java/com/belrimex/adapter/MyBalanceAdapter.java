/*
 * RecyclerView adapter for the recharge log, with every row inflated from item_balance.
 * onBindViewHolder decides for each position whether the row opens a time group by comparing its
 * time with the previous item's time. The tag and content description set here are read elsewhere
 * to draw the sticky header, so every bind must set both. A null list is replaced by an empty one.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.bean.UserRechargeLogInfo;
import com.belrimex.chargingOperation.R;

import java.util.ArrayList;

/**
 * Recharge logs, grouped by their time. A row opening a group shows the group header. For the
 * sticky header of MyBalanceActivity every row carries its group time as content description and
 * a tag: FIRST_STICKY_VIEW for the first row, HAS_STICKY_VIEW for a row with a header,
 * NONE_STICKY_VIEW otherwise.
 */
public class MyBalanceAdapter extends RecyclerView.Adapter<MyBalanceAdapter.BalanceHolder> {

    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;

    private final Context mContext;
    private final ArrayList<UserRechargeLogInfo> list;

    public MyBalanceAdapter(Context context, ArrayList<UserRechargeLogInfo> list) {
        this.mContext = context;
        this.list = list == null ? new ArrayList<UserRechargeLogInfo>() : list;
    }

    @Override
    public BalanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BalanceHolder(LayoutInflater.from(mContext).inflate(R.layout.item_balance, parent, false));
    }

    @Override
    public void onBindViewHolder(BalanceHolder holder, int position) {
        UserRechargeLogInfo item = list.get(position);
        // A null time becomes "" for display. The comparison below is against the previous item's
        // raw time, and "" never equals null, so two neighbours that both lack a time each get a
        // header.
        String group = item.getTime() == null ? "" : item.getTime();
        // Example with times A, A, B: position 0 gets FIRST_STICKY_VIEW, position 1 gets
        // NONE_STICKY_VIEW with the header gone, and position 2 gets HAS_STICKY_VIEW with the
        // header shown.
        if (position == 0) {
            holder.tv_header_balance.setVisibility(View.VISIBLE);
            holder.itemView.setTag(FIRST_STICKY_VIEW);
        } else if (!group.equals(list.get(position - 1).getTime())) {
            holder.tv_header_balance.setVisibility(View.VISIBLE);
            holder.itemView.setTag(HAS_STICKY_VIEW);
        } else {
            holder.tv_header_balance.setVisibility(View.GONE);
            holder.itemView.setTag(NONE_STICKY_VIEW);
        }
        // Header text and content description are rewritten on every bind, because a recycled
        // holder still carries the previous position's group.
        holder.tv_header_balance.setText(group);
        holder.itemView.setContentDescription(group);
        holder.tv_remark_balance.setText(item.getRemark());
        holder.tv_date_balance.setText(item.getCreateTime());
        holder.tv_money_balance.setText("¥" + item.getMoney());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The views of a row inflated from item_balance.
     */
    static class BalanceHolder extends RecyclerView.ViewHolder {
        final TextView tv_header_balance;
        final TextView tv_remark_balance;
        final TextView tv_date_balance;
        final TextView tv_money_balance;

        BalanceHolder(View view) {
            super(view);
            tv_header_balance = (TextView) view.findViewById(R.id.tv_header_balance);
            tv_remark_balance = (TextView) view.findViewById(R.id.tv_remark_balance);
            tv_date_balance = (TextView) view.findViewById(R.id.tv_date_balance);
            tv_money_balance = (TextView) view.findViewById(R.id.tv_money_balance);
        }
    }
}
