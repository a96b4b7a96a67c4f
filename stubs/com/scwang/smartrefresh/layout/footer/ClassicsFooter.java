// Stand-in for SmartRefreshLayout 1.x: the classic text footer ("pull up to load more").
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsFooter extends ClassicsView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        // Lacks the library's arrow and finished text.
        super(context, new String[]{"上拉加载更多", "释放立即加载", "正在加载..."});
    }

    /** Size of the busy spinner, in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        setDrawableSizeDp(size);
        return this;
    }
}
