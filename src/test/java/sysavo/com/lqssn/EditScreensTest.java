/*
 * Drives the crop, merge and mix editing screens end to end from the home screen under
 * Robolectric, using tone files written into a temporary folder. Each test opens a screen through
 * open, which taps a home button, answers the file picker and starts the screen the home activity
 * launched, keeping its controller in screen. Output is found by diffing the save folder against
 * the listing taken in startHome. That snapshot must be taken before any screen saves, because
 * savedFile and assertNothingSaved both rely on it. Lengths are checked on the written files, and
 * spans are set by dragging crop handles.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sysavo.com.lqssn.AudioTestSupport.assertClosesCleanly;
import static sysavo.com.lqssn.AudioTestSupport.drag;
import static sysavo.com.lqssn.AudioTestSupport.idle;
import static sysavo.com.lqssn.AudioTestSupport.latestDialogText;
import static sysavo.com.lqssn.AudioTestSupport.pausedPosition;
import static sysavo.com.lqssn.AudioTestSupport.pick;
import static sysavo.com.lqssn.AudioTestSupport.tone;
import static sysavo.com.lqssn.AudioTestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sysavo.com.lqssn.activity.CropActivity;
import sysavo.com.lqssn.activity.MergeActivity;
import sysavo.com.lqssn.activity.MixActivity;
import sysavo.com.lqssn.entity.MergeModel;

@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    /**
     * Names in the save folder when the home screen started, the baseline every save check diffs
     * against.
     */
    private Set<String> saved;
    /**
     * Controller of the screen last opened by open, used to run its lifecycle down when checking
     * that its players are released.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void startHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        saved = new HashSet<>(Arrays.asList(new File(App.getInstance().getSavePath()).list()));
    }

    /**
     * Taps a home button, answers the picker with the files and opens the screen it starts; the crop
     * screen's player answers a wrong state as Android does.
     */
    private <T extends Activity> T open(int button, Class<T> type, File... files) throws Exception {
        main.findViewById(button).performClick();
        idle();
        pick(main, files);
        // The picker answer makes the home screen start the editor; its intent is read here rather
        // than launched, so the test builds the activity itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The crop screen goes through startWithPlayer with its player field name; the merge and
        // mix screens are built and set up directly.
        ActivityController<T> controller = type == CropActivity.class
                ? AudioTestSupport.startWithPlayer(type, intent, "player") : Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        idle();
        return controller.get();
    }

    /** The one file the screen saved, once it has closed with 已保存. */
    private File savedFile(Activity screen) throws InterruptedException {
        // Saving completes only after this wait, so the screen must finish before the toast and
        // the folder are read.
        waitUntil(screen::isFinishing);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        Set<String> now = new HashSet<>(Arrays.asList(new File(App.getInstance().getSavePath()).list()));
        // Removing the baseline leaves only files created since startHome; exactly one must
        // remain, so a leftover or a second output would fail the check.
        now.removeAll(saved);
        assertEquals(1, now.size());
        return new File(App.getInstance().getSavePath(), now.iterator().next());
    }

    private void assertClosingReleasesThePlayers(String models) {
        // The controller needs this order, as Android runs it; only after destroy should every
        // row's player reach END.
        screen.pause().stop().destroy();
        // Reads the named list field by reflection, because the screens name it differently
        // (mModel_List for merge, mergeList for mix).
        for (MergeModel model : ReflectionHelpers.<List<MergeModel>>getField(screen.get(), models)) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(model.getMediaPlayer()).getState());
        }
    }

    private void assertNothingSaved() throws InterruptedException {
        // The sleep gives any background save a chance to write, and idle then runs posted
        // main-thread work, so a late file would still show up in the listing.
        Thread.sleep(300);
        idle();
        assertEquals(saved, new HashSet<>(Arrays.asList(new File(App.getInstance().getSavePath()).list())));
    }

    @Test
    public void cropCutsTheChosenSpan() throws Exception {
        // With a 5 s tone, dragging the end handle to 0.7 and the start to 0.2 selects about 1 s
        // to 3.5 s, the 2.5 s the saved file is checked against.
        CropActivity crop = open(R.id.qib_caption, CropActivity.class, tone(folder.getRoot(), "crop.mp3", 5));
        drag(crop.findViewById(R.id.cropView), 1f, 0.7f);
        drag(crop.findViewById(R.id.cropView), 0f, 0.2f);
        assertTrue(pausedPosition(crop, R.id.ibPlay) >= 2000);
        crop.findViewById(R.id.tvCrop).performClick();
        assertEquals(2.5, AudioTestSupport.duration(savedFile(crop)), 0.1);
        // Closing is checked against the screen's executor field.
        assertClosesCleanly(screen, "executor");
    }

    @Test
    public void cropRefusesUnderOneSecondAndReloadsAPickedFile() throws Exception {
        CropActivity crop = open(R.id.qib_caption, CropActivity.class, tone(folder.getRoot(), "a.mp3", 5));
        // Pulling the end handle to 0.1 of 5 s leaves about 0.5 s, under the one-second minimum,
        // so cropping is refused with a tip and nothing is written.
        drag(crop.findViewById(R.id.cropView), 1f, 0.1f);
        crop.findViewById(R.id.tvCrop).performClick();
        assertTrue(latestDialogText().contains("裁剪时长最短1秒钟"));
        assertNothingSaved();

        // Picking a second file reloads the same screen: its name and the 3 s total replace the
        // first file's.
        crop.findViewById(R.id.btnPickAudio).performClick();
        pick(crop, tone(folder.getRoot(), "b.mp3", 3));
        assertEquals("b.mp3", ((TextView) crop.findViewById(R.id.tvName)).getText().toString());
        assertEquals("全部：00:03", ((TextView) crop.findViewById(R.id.tvTotal)).getText().toString());
    }

    @Test
    public void badInputShowsTheErrorTip() throws Exception {
        File bad = folder.newFile("bad.mp3");
        try (FileWriter writer = new FileWriter(bad)) {
            writer.write("not audio");
        }
        // Registers a 3000 ms length with no preparation delay for the text file, so the shadow
        // player loads it and the failure comes only when cropping processes the bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bad.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        CropActivity crop = open(R.id.qib_caption, CropActivity.class, bad);
        crop.findViewById(R.id.tvCrop).performClick();
        waitUntil(() -> latestDialogText().contains("音频有误或已被处理过！"));
        // The error keeps the screen open instead of finishing it, as a successful save does.
        assertFalse(crop.isFinishing());
        assertNothingSaved();

        // From here, setting this data source throws, so every screen that loads the file takes
        // its load-failure path instead.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
        // Clears the recorded dialogs so that each check below sees only the dialog from the
        // screen just opened.
        ShadowDialog.reset();
        open(R.id.qib_caption, CropActivity.class, bad);
        assertTrue(latestDialogText().contains("音频加载失败"));
        ShadowDialog.reset();
        // qib_crop opens the merge screen and qib_mix the mix screen; each takes two picked files.
        open(R.id.qib_crop, MergeActivity.class, bad, bad);
        assertTrue(latestDialogText().contains("音频加载失败"));
        ShadowDialog.reset();
        open(R.id.qib_mix, MixActivity.class, bad, bad);
        assertTrue(latestDialogText().contains("音频加载失败"));
    }

    @Test
    public void mergeJoinsTheSpansInOrderAndDeletesTemps() throws Exception {
        MergeActivity merge = open(R.id.qib_crop, MergeActivity.class,
                tone(folder.getRoot(), "one.mp3", 3), tone(folder.getRoot(), "two.mp3", 4));
        ViewGroup rows = merge.findViewById(R.id.mergeContainer);
        assertEquals(2, rows.getChildCount());
        // Row one's 3 s tone is cut to 1.5 s by moving its end to 0.5; joined with the untouched 4
        // s row, this gives the 5.5 s expected.
        drag(rows.getChildAt(0).findViewById(R.id.cropView), 1f, 0.5f);
        merge.findViewById(R.id.mergeButton).performClick();
        assertEquals(5.5, AudioTestSupport.duration(savedFile(merge)), 0.15);
        assertClosingReleasesThePlayers("mModel_List");
        // The per-row temporary files in the cache folder must be deleted once the merge is saved.
        assertFalse(new File(App.getInstance().getCachePath(), "temp0.mp3").exists());
        assertFalse(new File(App.getInstance().getCachePath(), "temp1.mp3").exists());
    }

    @Test
    public void mergeRefusesARowUnderOneSecond() throws Exception {
        MergeActivity merge = open(R.id.qib_crop, MergeActivity.class,
                tone(folder.getRoot(), "one.mp3", 3), tone(folder.getRoot(), "two.mp3", 4));
        ViewGroup rows = merge.findViewById(R.id.mergeContainer);
        // Row two's end at 0.1 of its 4 s leaves 0.4 s, so the whole merge is refused even though
        // row one is valid.
        drag(rows.getChildAt(1).findViewById(R.id.cropView), 1f, 0.1f);
        merge.findViewById(R.id.mergeButton).performClick();
        assertTrue(latestDialogText().contains("裁剪时长最短1秒钟"));
        assertNothingSaved();
    }

    @Test
    public void mixLastsTheLongestOrTheShortestSpan() throws Exception {
        File two = tone(folder.getRoot(), "two.mp3", 2);
        File four = tone(folder.getRoot(), "four.mp3", 4);
        MixActivity mix = open(R.id.qib_mix, MixActivity.class, two, four);
        ViewGroup rows = mix.findViewById(R.id.container);
        // Row two's 4 s tone is cut to 3.5 s with its end at 0.875; with no option tapped, the mix
        // lasts 3.5 s, the longest span, not the 2 s of the other row.
        drag(rows.getChildAt(1).findViewById(R.id.cropView), 1f, 0.875f);
        mix.findViewById(R.id.tvMix).performClick();
        assertEquals(3.5, AudioTestSupport.duration(savedFile(mix)), 0.15);
        assertClosingReleasesThePlayers("mergeList");

        // Rebuilding home takes a new save-folder snapshot that includes the first mix, so
        // savedFile again finds exactly one new file.
        startHome();
        mix = open(R.id.qib_mix, MixActivity.class, two, four);
        // Taps the option after rbLongest in its group; the mix then lasts as long as the shortest
        // span, the 2 s file.
        ViewGroup group = (ViewGroup) mix.findViewById(R.id.rbLongest).getParent();
        group.getChildAt(1).performClick();
        mix.findViewById(R.id.tvMix).performClick();
        assertEquals(2.0, AudioTestSupport.duration(savedFile(mix)), 0.15);
        // The temp folder must be empty once the mix is saved.
        assertEquals(0, new File(App.getInstance().getTempPath()).list().length);
    }
}
