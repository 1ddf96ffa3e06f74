/*
 * Binds Tab2Fragment's single flFeed field and fails with the field name if the layout has no
 * fl_feed view; unbind leaves the field set.
 */
package sysavo.com.lqssn.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sysavo.com.lqssn.R;

public class Tab2Fragment_ViewBinding implements Unbinder {
    @UiThread
    public Tab2Fragment_ViewBinding(Tab2Fragment target, View source) {
        target.flFeed = Utils.findRequiredViewAsType(source, R.id.fl_feed, "field 'flFeed'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {}
}
