/*
 * Shows a fixed text resource under a top bar whose back button closes the page, using the same
 * text layout as the privacy page.
 */
package sysavo.com.lqssn.activity;

import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import app.ads.AdActivity;
import sysavo.com.lqssn.R;

/** A plain page with the app's ICP filing. */
public class IcpActivity extends AdActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("备案信息");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvContent)).setText(R.string.icp_filing);
    }
}
