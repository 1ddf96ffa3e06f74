/*
 * Tab that only loads a feed ad into its flFeed container when its views are set up; loadData does
 * nothing.
 */
package sysavo.com.lqssn.fragment;

import android.widget.FrameLayout;

import butterknife.BindView;

import sysavo.com.lqssn.R;
import app.ads.AdFragment;

public class Tab2Fragment extends AdFragment {

    @BindView(R.id.fl_feed)
    FrameLayout flFeed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        /**
         * 加载信息流
         */
        showFeedAd(flFeed);
    }
}
