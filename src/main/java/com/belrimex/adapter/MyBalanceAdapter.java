package com.belrimex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.bean.UserRechargeLogInfo;
import com.belrimex.chargingOperation.R;
import com.belrimex.util.ScreenUtils;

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
        return new BalanceHolder(mContext);
    }

    @Override
    public void onBindViewHolder(BalanceHolder holder, int position) {
        UserRechargeLogInfo item = list.get(position);
        String group = item.getTime() == null ? "" : item.getTime();
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.itemView.setTag(FIRST_STICKY_VIEW);
        } else if (!group.equals(list.get(position - 1).getTime())) {
            holder.header.setVisibility(View.VISIBLE);
            holder.itemView.setTag(HAS_STICKY_VIEW);
        } else {
            holder.header.setVisibility(View.GONE);
            holder.itemView.setTag(NONE_STICKY_VIEW);
        }
        holder.header.setText(group);
        holder.itemView.setContentDescription(group);
        holder.remark.setText(item.getRemark());
        holder.date.setText(item.getCreateTime());
        holder.money.setText("¥" + item.getMoney());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A row built in code: group header, then the log with its remark, date and amount.
     */
    static class BalanceHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final TextView remark;
        final TextView date;
        final TextView money;

        BalanceHolder(Context context) {
            this(new LinearLayout(context), context);
        }

        private BalanceHolder(LinearLayout root, Context context) {
            super(root);
            int pad = ScreenUtils.dp2px(context, 12);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            header = new TextView(context);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(pad, 0, pad, 0);
            header.setTextSize(14);
            header.setTextColor(context.getResources().getColor(R.color.black2));
            header.setBackgroundColor(context.getResources().getColor(R.color.bg_default));
            root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(context, 36)));

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(pad, pad, pad, pad);
            content.setBackgroundColor(context.getResources().getColor(R.color.white));
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout left = new LinearLayout(context);
            left.setOrientation(LinearLayout.VERTICAL);
            content.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            remark = new TextView(context);
            remark.setTextSize(15);
            remark.setTextColor(context.getResources().getColor(R.color.black1));
            left.addView(remark);

            date = new TextView(context);
            date.setTextSize(12);
            date.setTextColor(context.getResources().getColor(R.color.black2));
            left.addView(date);

            money = new TextView(context);
            money.setTextSize(16);
            money.setTextColor(context.getResources().getColor(R.color.orange));
            content.addView(money);
        }
    }
}
