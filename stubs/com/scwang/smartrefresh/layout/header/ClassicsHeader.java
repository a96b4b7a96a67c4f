// Stand-in for SmartRefreshLayout 1.x: the classic text header ("pull to refresh").
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsHeader extends ClassicsView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        // Lacks the library's finished text and update time.
        super(context, new String[]{"下拉可以刷新", "释放立即刷新", "正在刷新..."});
    }
}
