/*
 * Starts the main activity and checks that it opens on the home tab with the banner shown, then
 * prints the visible view tree. It then taps each bottom-bar button and checks that only the
 * matching tab fragment is visible. The first four fragments in the manager are taken as the tabs,
 * in bar order.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sysavo.com.lqssn.fragment.HomeFragment;
import sysavo.com.lqssn.fragment.MineFragment;
import sysavo.com.lqssn.fragment.Tab2Fragment;
import sysavo.com.lqssn.fragment.Tab3Fragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Prints what the screen shows, as the README's start command does. */
    private static void printShown(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void startsOnHomeAndOpensEachTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the manager holds the four tabs first; any later entries are ignored.
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments().subList(0, 4);
        assertTrue(tabs.get(0) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.banner).isShown());
        printShown(activity.getWindow().getDecorView(), "");

        Class<?>[] kinds = {HomeFragment.class, Tab2Fragment.class, Tab3Fragment.class, MineFragment.class};
        ViewGroup bar = activity.findViewById(R.id.tab_bar);
        // After button i is tapped, tab i must be the one visible fragment and every other tab
        // must be hidden.
        for (int i = 0; i < kinds.length; i++) {
            bar.getChildAt(i).performClick();
            for (Fragment tab : tabs) {
                assertEquals(kinds[i].isInstance(tab), tab.isVisible());
            }
        }
        // Returning to tab 1 checks that its feed container shows, and tab 2's top bar carries the
        // title 壁纸.
        bar.getChildAt(1).performClick();
        assertTrue(tabs.get(1).requireView().findViewById(R.id.fl_feed).isShown());
        assertEquals("壁纸", ((QMUITopBarLayout) tabs.get(2).requireView().findViewById(R.id.topbar)).getTopBar().getTitle().toString());
    }
}
