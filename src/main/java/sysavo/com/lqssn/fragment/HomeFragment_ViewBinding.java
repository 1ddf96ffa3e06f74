/*
 * Binds HomeFragment's annotated fields to views in the inflated layout. It also wires four
 * buttons, qib_caption, qib_crop, qib_mix and qib_record, to the fragment's onClick, which turns
 * each tap into a pending click. unbind later clears those field references.
 */
package sysavo.com.lqssn.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.youth.banner.Banner;

import sysavo.com.lqssn.R;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Kept so that unbind can clear the same fragment's fields.
     */
    private HomeFragment target;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;
        // Each lookup throws an exception naming the field if the layout lacks the id or the view
        // has a different type, so the layout and the fields must stay in step.
        target.flFeed = Utils.findRequiredViewAsType(source, R.id.fl_feed, "field 'flFeed'", FrameLayout.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
        target.qibSearch = Utils.findRequiredViewAsType(source, R.id.qib_search, "field 'qibSearch'", QMUIAlphaImageButton.class);
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
        target.qibAdd = Utils.findRequiredViewAsType(source, R.id.qib_add, "field 'qibAdd'", QMUIAlphaImageButton.class);
        // DebouncingOnClickListener ignores a click that follows too closely on an earlier one, so
        // a double tap records one pending click and calls showAd once.
        Utils.findRequiredView(source, R.id.qib_caption, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.qib_crop, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.qib_mix, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.qib_record, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clears the fields bound above, so they no longer hold the destroyed views.
     */
    @Override
    @CallSuper
    public void unbind() {
        target.flFeed = null;
        target.rv = null;
        target.search = null;
        target.qibSearch = null;
        target.banner = null;
        target.qibAdd = null;
    }
}
