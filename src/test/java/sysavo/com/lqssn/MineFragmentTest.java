/*
 * Tests the Mine tab: the personalised-ads switch, the feedback panel and the pages its rows open.
 * openMine builds a fresh main activity and taps the fourth bar button, so calling it a second
 * time simulates a restart. The switch state is read from the resource id its drawable was created
 * from.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sysavo.com.lqssn.AudioTestSupport.clickInLatestDialog;
import static sysavo.com.lqssn.AudioTestSupport.idle;
import static sysavo.com.lqssn.AudioTestSupport.latestDialogText;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ads.AdSdkHelper;
import sysavo.com.lqssn.activity.IcpActivity;
import sysavo.com.lqssn.activity.PrivacyActivity;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private static MainActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(3).performClick();
        return main;
    }

    private static int switchPicture(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.qib_user_notice)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void adsSwitchFlipsAndSurvivesARestart() {
        // The ad SDK must be ready before the switch is tested.
        assertTrue(AdSdkHelper.isReady());
        MainActivity main = openMine();
        assertEquals(R.drawable.ic_switch_on, switchPicture(main));
        main.findViewById(R.id.qib_user_notice).performClick();
        // One tap flips the switch picture, shows the closed toast and turns ads off.
        assertEquals(R.drawable.ic_switch_off, switchPicture(main));
        assertEquals("个性化广告已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(AdSdkHelper.isAdOpen());

        // A new activity still shows the switch off, so the choice outlives the first activity.
        assertEquals(R.drawable.ic_switch_off, switchPicture(openMine()));
    }

    @Test
    public void feedbackRefusesBlankTextAndClearsWhenSent() {
        MainActivity main = openMine();
        View panel = main.findViewById(R.id.cl_advice);
        EditText text = main.findViewById(R.id.et_des);
        main.findViewById(R.id.qib_advice).performClick();
        // Runs 600 ms of main-looper time so the panel has time to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Whitespace alone counts as blank and draws the write-more tip.
        text.setText("   ");
        main.findViewById(R.id.qib_develop_notice).performClick();
        assertTrue(latestDialogText().contains("请多写几个字呗~"));
        idle();

        text.setText("很好用");
        main.findViewById(R.id.qib_develop_notice).performClick();
        assertTrue(latestDialogText().contains("您的反馈已经提交"));
        clickInLatestDialog("确定");
        // After confirming, 300 ms of looper time lets the panel close; the text must be cleared
        // and the panel hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", text.getText().toString());
        assertFalse(panel.isShown());
    }

    @Test
    public void eachPageOpens() {
        MainActivity main = openMine();
        // Both rows open PrivacyActivity, each showing its own string resource.
        int[] rows = {R.id.qib_privacy, R.id.qib_user_protocol};
        int[] texts = {R.string.privacy_policy, R.string.user_agreement};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(main.getString(texts[i]), ((TextView) page.findViewById(R.id.tvContent)).getText().toString());
        }
        // The ICP row opens a separate activity that shows the filing string.
        main.findViewById(R.id.qib_icp).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        IcpActivity icp = Robolectric.buildActivity(IcpActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.icp_filing), ((TextView) icp.findViewById(R.id.tvContent)).getText().toString());
    }
}
