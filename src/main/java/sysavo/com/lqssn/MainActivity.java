/*
 * Home screen that holds four tab fragments in one container. All four are added once, and
 * switching shows one and hides the rest, so each tab keeps its state instead of being recreated.
 * The bottom bar's children map by index to the tabs array.
 */
package sysavo.com.lqssn;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AdActivity;
import sysavo.com.lqssn.fragment.HomeFragment;
import sysavo.com.lqssn.fragment.MineFragment;
import sysavo.com.lqssn.fragment.Tab2Fragment;
import sysavo.com.lqssn.fragment.Tab3Fragment;

/** The start: four tabs switched by the bottom bar, the home tab first. */
public class MainActivity extends AdActivity {
    /**
     * Order matters: child i of the tab bar opens tabs[i].
     */
    private final Fragment[] tabs = {new HomeFragment(), new Tab2Fragment(), new Tab3Fragment(), new MineFragment()};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            transaction.add(R.id.fl_content, tab);
        }
        // commitNow attaches the fragments at once, so showTab can hide them straight away.
        transaction.commitNow();
        ViewGroup bar = findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Copied so that each lambda captures this pass's value.
            int index = i;
            bar.getChildAt(i).setOnClickListener(v -> showTab(index));
        }
        showTab(0);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) transaction.show(tabs[i]);
            else transaction.hide(tabs[i]);
        }
        transaction.commitNow();
        ViewGroup bar = findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The selected state lets the bar item's drawables mark the current tab.
            bar.getChildAt(i).setSelected(i == index);
        }
    }
}
