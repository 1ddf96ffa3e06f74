/*
 * Binds MineFragment's four annotated fields and attaches a debouncing click listener to seven
 * views, each forwarding to viewClick. qib_user_notice is both a field and a click target, so it
 * is looked up once and then cast. unbind does nothing, leaving the fields set.
 */
package sysavo.com.lqssn.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import sysavo.com.lqssn.R;

public class MineFragment_ViewBinding implements Unbinder {
    @UiThread
    public MineFragment_ViewBinding(final MineFragment target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        // One lookup serves both roles, and castView then checks the view is an ImageView, failing
        // with the field name otherwise.
        View view = Utils.findRequiredView(source, R.id.qib_user_notice, "field 'qib_user_notice' and method 'viewClick'");
        target.qib_user_notice = Utils.castView(view, R.id.qib_user_notice, "field 'qib_user_notice'", ImageView.class);
        // Debouncing ignores a rapid second tap, so one double tap does not flip the ad switch
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        target.clAdvice = Utils.findRequiredViewAsType(source, R.id.cl_advice, "field 'clAdvice'", ConstraintLayout.class);
        target.etDes = Utils.findRequiredViewAsType(source, R.id.et_des, "field 'etDes'", EditText.class);
        // The other six targets need no field, only the listener, and each id must match a case in
        // viewClick for its tap to do anything.
        Utils.findRequiredView(source, R.id.qib_advice, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.qib_privacy, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.qib_user_protocol, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.qib_icp, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.qib_close_advice, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.qib_develop_notice, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {}
}
