/*
 * Settings tab with a personalised-ads switch, links to the privacy, user-agreement and ICP
 * screens, and a slide-up feedback panel. A single handler, viewClick, switches on the view id for
 * all seven wired views. The ad switch reads and writes AdSdkHelper and keeps its icon in step,
 * while the feedback panel slides in and out and is cleared whenever it closes.
 */
package sysavo.com.lqssn.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import sysavo.com.lqssn.R;
import sysavo.com.lqssn.activity.IcpActivity;
import sysavo.com.lqssn.activity.PrivacyActivity;
import app.ads.AdFragment;
import app.ads.AdSdkHelper;

public class MineFragment extends AdFragment {
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;
    @BindView(R.id.cl_advice)
    ConstraintLayout clAdvice;
    @BindView(R.id.et_des)
    EditText etDes;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {
        topBar.setTitle("我的").setTextColor(Color.BLACK);
        // Sets the switch icon from the stored ad setting each time the views are built, so it
        // matches what earlier toggles saved.
        if (AdSdkHelper.isAdOpen())
            qib_user_notice.setImageResource(R.drawable.ic_switch_on);
        else
            qib_user_notice.setImageResource(R.drawable.ic_switch_off);
    }

    @OnClick
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.qib_advice:
                showView(clAdvice);
                break;
            case R.id.qib_privacy:
                PrivacyActivity.start(activity, 0);
                break;
            case R.id.qib_user_protocol:
                PrivacyActivity.start(activity, 1);
                break;
            case R.id.qib_develop_notice:
                // Text made only of whitespace counts as empty and just shows a prompt. Otherwise,
                // the confirmation's button closes the panel and clears the text through
                // closeAdviceDialog.
                if (etDes.getText().toString().trim().isEmpty()) {
                    new QMUIDialog.MessageDialogBuilder(activity)
                            .setMessage("请多写几个字呗~")
                            .addAction("确定", (dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    new QMUIDialog.MessageDialogBuilder(activity)
                            .setMessage("您的反馈已经提交，我们会尽快查看，谢谢您的反馈！")
                            .addAction("确定", (dialog, which) -> closeAdviceDialog(dialog, which))
                            .show();
                }
                break;
            case R.id.qib_icp:
                startActivity(new Intent(hostContext, IcpActivity.class));
                break;
            // Clears the text before hiding so the panel opens empty the next time.
            case R.id.qib_close_advice:
                etDes.setText("");
                hideView(clAdvice);
                break;
            case R.id.qib_user_notice:
                // 切换广告状态并更新UI
                if (AdSdkHelper.isAdOpen()) {
                    qib_user_notice.setImageResource(R.drawable.ic_switch_off);
                    AdSdkHelper.setAdInfo(false);
                    Toast.makeText(activity, "个性化广告已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.drawable.ic_switch_on);
                    AdSdkHelper.setAdInfo(true);
                    Toast.makeText(activity, "个性化广告已开启", Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    private void closeAdviceDialog(QMUIDialog dialog, int which) {
        hideView(clAdvice);
        etDes.setText("");
        dialog.dismiss();
    }

    private void showView(final View view) {
        // Slides in from the bottom over 500 ms and sets VISIBLE only once the animation ends.
        QMUIViewHelper.slideIn(view, 500, new Animation.AnimationListener() {
            //动画监听
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束让此控件可见
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);
    }

    private void hideView(final View view) {
        // Slides out over 200 ms, faster than the slide-in, and the listener does nothing when it
        // ends.
        QMUIViewHelper.slideOut(view, 200, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
    }
}
