/*
 * Stand-in for QMUI arch's swipe-back container (com.qmuiteam.qmui.arch), whose artifact no
 * registry serves. Nothing in this app wraps a screen in it, so it is a plain frame and
 * setEnableSwipeBack has no gesture to switch.
 */
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
    }
}
