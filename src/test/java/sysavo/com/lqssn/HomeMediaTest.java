/*
 * Exercises the home screen's list of picked audio files and the playback screen a row opens. add
 * taps the add button, answers the picker and waits until the adapter holds as many rows as files
 * were picked, so it expects an empty list when called. Rows open AudioPlayActivity with type 2.
 * startFirstRow builds that screen with its player through startWithPlayer and keeps the
 * controller in screen. playFirstRow also waits until the total time is shown, that is, until the
 * file has loaded.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sysavo.com.lqssn.AudioTestSupport.assertClosesCleanly;
import static org.robolectric.Shadows.shadowOf;
import static sysavo.com.lqssn.AudioTestSupport.drag;
import static sysavo.com.lqssn.AudioTestSupport.idle;
import static sysavo.com.lqssn.AudioTestSupport.latestDialogText;
import static sysavo.com.lqssn.AudioTestSupport.pausedPosition;
import static sysavo.com.lqssn.AudioTestSupport.pick;
import static sysavo.com.lqssn.AudioTestSupport.startWithPlayer;
import static sysavo.com.lqssn.AudioTestSupport.tone;
import static sysavo.com.lqssn.AudioTestSupport.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import sysavo.com.lqssn.activity.AudioPlayActivity;
import sysavo.com.lqssn.activity.RecordActivity;
import sysavo.com.lqssn.adapter.VideoAddAdapter;
import sysavo.com.lqssn.view.CropView;

@RunWith(RobolectricTestRunner.class)
public class HomeMediaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    private RecyclerView rv;

    @Before
    public void startHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        rv = main.findViewById(R.id.rv);
    }

    private void add(File... files) throws InterruptedException {
        main.findViewById(R.id.qib_add).performClick();
        idle();
        pick(main, files);
        // Rows appear asynchronously, so the count is polled before the list is read.
        waitUntil(() -> ((VideoAddAdapter) rv.getAdapter()).getData().size() == files.length);
        idle();
    }

    @Test
    public void pickedFilesBecomeRowsNewestFirst() throws Exception {
        add(tone(folder.getRoot(), "first.mp3", 2), tone(folder.getRoot(), "second.mp3", 2));
        VideoAddAdapter adapter = (VideoAddAdapter) rv.getAdapter();
        // The later pick sits on top: rows are listed newest first.
        assertEquals("second.mp3", adapter.getItem(0).getName());
        assertEquals("first.mp3", adapter.getItem(1).getName());
    }

    @Test
    public void cancelledPickAddsNothingAndLaterTapsRunTheirOwnAction() throws Exception {
        add(tone(folder.getRoot(), "row.mp3", 2));
        main.findViewById(R.id.qib_add).performClick();
        idle();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answering the pending pick with RESULT_CANCELED and no data must leave the one existing
        // row alone.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, ((VideoAddAdapter) rv.getAdapter()).getData().size());
        assertEquals(2, tapFirstRow().getIntExtra("type", -1));

        // After the record button starts RecordActivity, tapping the row must still open the
        // player, not repeat the record action.
        main.findViewById(R.id.qib_record).performClick();
        idle();
        assertEquals(RecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, tapFirstRow().getIntExtra("type", -1));
    }

    private Intent tapFirstRow() {
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Controller of the player screen opened by startFirstRow, used by tests that check its
     * teardown.
     */
    private ActivityController<AudioPlayActivity> screen;

    private AudioPlayActivity startFirstRow() throws Exception {
        Intent intent = tapFirstRow();
        assertEquals(2, intent.getIntExtra("type", -1));
        screen = startWithPlayer(AudioPlayActivity.class, intent, "player");
        return screen.get();
    }

    private AudioPlayActivity playFirstRow() throws Exception {
        AudioPlayActivity play = startFirstRow();
        TextView total = play.findViewById(R.id.tvTotalTime);
        waitUntil(() -> total.length() > 0);
        return play;
    }

    @Test
    public void pauseKeepsThePlaceAndClosingReleasesThePlayer() throws Exception {
        add(tone(folder.getRoot(), "long.mp3", 5));
        // Playing a 5 s file and pausing must leave the position at one second or later; the
        // screen must then close cleanly against its executor field.
        assertTrue(pausedPosition(playFirstRow(), R.id.qibPlay) >= 1000);
        assertClosesCleanly(screen, "executor");
    }

    @Test
    public void fileThePlayerCannotOpenShowsATip() throws Exception {
        File bad = tone(folder.getRoot(), "bad.mp3", 2);
        add(bad);
        // The exception is registered after adding, so the row is listed normally and only the
        // player's load fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
        AudioPlayActivity play = startFirstRow();
        waitUntil(() -> latestDialogText().contains("音频加载失败"));
        // The field named loading must be cleared once the failure tip shows.
        assertNull(ReflectionHelpers.getField(play, "loading"));
    }

    @Test
    public void exportsTheChosenSpanAsMp3() throws Exception {
        add(tone(folder.getRoot(), "clip.mp3", 5));
        AudioPlayActivity play = playFirstRow();
        CropView crop = play.findViewById(R.id.cropView);
        // Handles at 0.2 and 0.7 of 5 s give a 2.5 s span; the label drops the fraction and shows
        // 2 seconds, while the file is checked at 2.5 s.
        drag(crop, 1f, 0.7f);
        drag(crop, 0f, 0.2f);
        assertEquals("已选：00:00:02", ((TextView) play.findViewById(R.id.tvSelectedTime)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        play.findViewById(R.id.qibSave).performClick();
        // The export keeps the source name and appends .mp3.
        File out = new File(App.getInstance().getSavePath(), "clip.mp3.mp3");
        waitUntil(() -> latestDialogText().contains("已保存"));
        assertEquals(2.5, AudioTestSupport.duration(out), 0.1);
    }

    @Test
    public void refusesSpanUnderOneSecondAndAsksForStorage() throws Exception {
        add(tone(folder.getRoot(), "short.mp3", 5));
        AudioPlayActivity play = playFirstRow();
        // An end at 0.1 of 5 s is 0.5 s, under the minimum, so saving is refused.
        drag(play.findViewById(R.id.cropView), 1f, 0.1f);
        play.findViewById(R.id.qibSave).performClick();
        assertTrue(latestDialogText().contains("裁剪时长最短1秒钟"));

        // Dragging from 0.1 back to 1 returns the end handle to the end of the file, making the
        // span valid again.
        drag(play.findViewById(R.id.cropView), 0.1f, 1f);
        play.findViewById(R.id.qibSave).performClick();
        // With no storage permission granted, a tip shows, and confirming it asks for the write
        // permission.
        assertTrue(latestDialogText().contains("未授予储存权限"));
        AudioTestSupport.clickInLatestDialog("确定");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(play).getLastRequestedPermission().requestedPermissions[0]);
        // Waits and idles so that any save that slipped through would have written its file before
        // the check.
        Thread.sleep(500);
        idle();
        assertFalse(new File(App.getInstance().getSavePath(), "short.mp3.mp3").exists());
    }
}
