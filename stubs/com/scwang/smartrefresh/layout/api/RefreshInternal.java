// Stand-in for SmartRefreshLayout 1.x: what the layout needs from a header or footer view.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {

    int STATE_NONE = 0;
    int STATE_PULLING = 1;
    int STATE_RELEASE_READY = 2;
    int STATE_BUSY = 3;

    View getView();

    /** Background colour, then text colour. */
    void setPrimaryColors(int... colors);

    /** One of the STATE_ constants. */
    void onStateChanged(int state);
}
