/*
 * Tab that binds a top bar and a RecyclerView and sets the bar's title when its views are set up;
 * loadData does nothing.
 */
package sysavo.com.lqssn.fragment;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import sysavo.com.lqssn.R;
import app.ads.AdFragment;

public class Tab3Fragment extends AdFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.list)
    RecyclerView list;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        topbar.setTitle("壁纸");
    }
}
