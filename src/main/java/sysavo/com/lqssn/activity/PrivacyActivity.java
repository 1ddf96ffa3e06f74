/*
 * Shows one of two text resources under a top bar, chosen by the type extra, with one layout
 * serving both.
 */
package sysavo.com.lqssn.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import app.ads.AdActivity;
import sysavo.com.lqssn.R;

/** A plain text page: type 0 the privacy policy, 1 the user agreement. */
public class PrivacyActivity extends AdActivity {

    /**
     * The type travels as an int extra and is read back in initViews.
     */
    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("type", type));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text;
    }

    @Override
    protected void initViews() {
        // A missing extra reads as 0, so the privacy policy shows; any value other than 0 shows
        // the user agreement.
        boolean privacy = getIntent().getIntExtra("type", 0) == 0;
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle(privacy ? "隐私政策" : "用户协议");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvContent)).setText(privacy ? R.string.privacy_policy : R.string.user_agreement);
    }
}
