/*
 * Covers the home search box, the search results screen and the banner. search types a keyword,
 * taps the search button and builds SearchActivity from the intent the home screen started. A
 * result row opens AudioPlayActivity with the sound's model and type 1. The player then loads the
 * sound and saves the chosen span as it does for a picked file.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sysavo.com.lqssn.AudioTestSupport.idle;
import static sysavo.com.lqssn.AudioTestSupport.waitUntil;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cc.shinichi.library.ImagePreviewActivity;
import sysavo.com.lqssn.activity.AudioPlayActivity;
import sysavo.com.lqssn.activity.SearchActivity;
import sysavo.com.lqssn.adapter.SearchAdapter;
import sysavo.com.lqssn.entity.LocalMediaModel;
import sysavo.com.lqssn.util.MemeRepository;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {
    private MainActivity main;

    @Before
    public void startHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private SearchActivity search(String keyword) {
        ((EditText) main.findViewById(R.id.search)).setText(keyword);
        main.findViewById(R.id.qib_search).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        return search;
    }

    @Test
    public void keywordListsTheMatchingSoundAndChoosingItPlaysIt() throws Exception {
        SearchActivity search = search("drum");
        RecyclerView rv = search.findViewById(R.id.rv);
        SearchAdapter adapter = (SearchAdapter) rv.getAdapter();
        assertEquals(1, adapter.getData().size());
        assertEquals("drum", adapter.getData().get(0).getTitle());
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        // The first row's number is shown zero-padded, as 01.
        assertEquals("01", ((TextView) row.itemView.findViewById(2131231285)).getText().toString());

        row.itemView.performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals("sound/drum.mp3", ((LocalMediaModel) play.getSerializableExtra("model")).getPath());
        assertEquals(1, play.getIntExtra("type", -1));
        // Every data source now reports 2000 ms, so the bundled sound loads with a 2 s length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioPlayActivity player = AudioTestSupport.startWithPlayer(AudioPlayActivity.class, play, "player").get();
        TextView total = player.findViewById(R.id.tvTotalTime);
        waitUntil(() -> total.length() > 0);
        assertEquals("全部：00:00:02", total.getText().toString());

        // Moving the start to 0.4 of 2 s selects 0.8 s to 2 s, a 1.2 s span that the label shows
        // as 00:00:01.
        AudioTestSupport.drag(player.findViewById(R.id.cropView), 0f, 0.4f);
        assertEquals("已选：00:00:01", ((TextView) player.findViewById(R.id.tvSelectedTime)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        player.findViewById(R.id.qibSave).performClick();
        waitUntil(() -> AudioTestSupport.latestDialogText().contains("已保存"));
        // The saved copy is named after the title plus .mp3, and its length, truncated to whole
        // seconds, is 1.
        assertEquals(1, (int) AudioTestSupport.duration(new File(App.getInstance().getSavePath(), "drum.mp3")));
    }

    @Test
    public void noMatchShowsTheEmptyView() {
        SearchAdapter adapter = (SearchAdapter) ((RecyclerView) search("nothing like this").findViewById(R.id.rv)).getAdapter();
        assertTrue(adapter.getData().isEmpty());
        // An empty result list must still have an empty view set.
        assertTrue(adapter.hasEmptyView());
    }

    @Test
    public void emptyKeywordOpensNothingAndEnterSearches() {
        // With the field empty, tapping search shows a toast and starts nothing.
        main.findViewById(R.id.qib_search).performClick();
        idle();
        assertEquals("未输入关键词", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        EditText field = main.findViewById(R.id.search);
        field.setText("bell");
        // Pressing Enter in the field searches as the button does, passing the text as the keyword
        // extra.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("bell", shadowOf(main).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void bannerTapPreviewsThatPicture() {
        Banner banner = main.findViewById(R.id.banner);
        // The first child of ViewPager2 is its internal RecyclerView, which holds the page views.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()).itemView.performClick();
        idle();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The banner's current item is one ahead of the list index, so the picture previewed is
        // the meme at the current item minus one.
        assertEquals(MemeRepository.getMemes().get(banner.getCurrentItem() - 1), preview.getStringExtra("image"));
    }
}
