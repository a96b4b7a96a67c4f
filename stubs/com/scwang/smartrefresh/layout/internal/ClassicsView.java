// Stand-in for SmartRefreshLayout 1.x: the shared look of the classic header and footer,
// a centred row with a spinner (shown while busy) and a state text.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;

public abstract class ClassicsView extends LinearLayout implements RefreshInternal {

    private final String[] texts;
    protected final ProgressBar progress;
    protected final TextView title;

    /** texts: idle or pulling, ready to release, busy. */
    protected ClassicsView(Context context, String[] texts) {
        super(context);
        this.texts = texts;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dp(60));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(dp(20), dp(20)));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(Color.DKGRAY);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(10);
        addView(title, lp);
        onStateChanged(STATE_NONE);
    }

    protected void setDrawableSizeDp(float size) {
        LayoutParams lp = (LayoutParams) progress.getLayoutParams();
        lp.width = lp.height = dp(size);
        progress.setLayoutParams(lp);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            title.setTextColor(colors[1]);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // The library also shows a turning arrow while pulling; here only the text changes until
        // busy.
        progress.setVisibility(state == STATE_BUSY ? VISIBLE : GONE);
        title.setText(state == STATE_BUSY ? texts[2] : state == STATE_RELEASE_READY ? texts[1] : texts[0]);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
