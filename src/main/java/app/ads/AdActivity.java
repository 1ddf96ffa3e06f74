/*
 * Base activity: onCreate sets the subclass layout and then calls initViews, and the other methods
 * are helpers shared by subclasses and by AdFragment. showAd leads straight to onAdClosed and
 * showBannerAd does nothing, so code written around the ad calls still runs its follow-up. The
 * loading dialog is held in one field, so at most one is open at a time. Short tips are separate
 * dialogs that close themselves.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base screen: sets the layout, then initViews. showAd goes on to onAdClosed, since no ads are
 * served; back presses go through doOnBackPressed.
 */
public abstract class AdActivity extends AppCompatActivity {
    /**
     * Both alias this activity and are set first in onCreate, so initViews can already use them.
     */
    protected AppCompatActivity mActivity;
    protected Context mContext;
    private QMUITipDialog loading;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        // The layout must be set before initViews, or its findViewById calls return null.
        setContentView(getLayoutId());
        initViews();
    }

    public void showAd() {
        onAdClosed();
    }

    /** Runs once the ad is closed. */
    protected void onAdClosed() {
    }

    public void showBannerAd(FrameLayout container, View anchor) {
    }

    public void showLoading(String message) {
        // Dismisses any loading dialog still open, so the field never drops one that stays on
        // screen.
        hideLoading();
        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create();
        loading.show();
    }

    /**
     * Does nothing when no loading dialog is held, so it can be called more than once.
     */
    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public void showNormalTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_NOTHING);
    }

    public void showSuccess(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    }

    public void showErrorTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    /**
     * The tip is not stored: the dismiss posted on the view's own queue closes it after 1500 ms.
     */
    private static void showTip(View view, String message, int iconType) {
        QMUITipDialog tip = new QMUITipDialog.Builder(view.getContext())
                .setIconType(iconType)
                .setTipWord(message)
                .create();
        tip.show();
        view.postDelayed(tip::dismiss, 1500);
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * Default back handling; subclasses override this to intercept back, and call super to leave.
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
