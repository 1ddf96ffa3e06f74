/*
 * Stand-in for QMUI arch's swipe-back container (com.qmuiteam.qmui.arch), whose artifact no
 * registry serves: a frame that can be told whether a swipe closes the screen.
 */
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
        enableSwipeBack = enable;
    }
}
