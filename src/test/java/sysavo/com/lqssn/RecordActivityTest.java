/*
 * Robolectric tests for the recording screen, reached the way a user reaches it. Each test starts
 * the home screen, clicks its record entry and builds RecordActivity from the intent that click
 * started. recordAndStop grants the recording and storage permissions and registers a fake
 * 3-second media entry for the file named on screen. It then clicks the record button twice, to
 * start and then stop. The tests check button labels, the file on disk, the player panel, dialog
 * text read through AudioTestSupport, and teardown through the activity controller.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sysavo.com.lqssn.AudioTestSupport.idle;
import static sysavo.com.lqssn.AudioTestSupport.latestDialogText;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import sysavo.com.lqssn.activity.RecordActivity;
import sysavo.com.lqssn.util.RecordUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Order matters: the permission test compares the requested array against this one, element by
     * element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityController<RecordActivity> screen;
    private RecordActivity record;

    @Before
    public void openFromHome() {
        // setup() takes the home screen through create, start and resume; idle() then runs what it
        // posted before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.qib_record).performClick();
        idle();
        // getNextStartedActivity returns the intent the click started, so the record screen
        // receives whatever extras the home screen put on it.
        screen = Robolectric.buildActivity(RecordActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        record = screen.get();
    }

    private String text(int id) {
        return ((TextView) record.findViewById(id)).getText().toString();
    }

    private File recordedFile() {
        // The path follows the name currently shown in recordName, so after a reset it points at
        // the new name, not at the old file.
        return new File(new RecordUtils().getRecordDir(), text(R.id.recordName));
    }

    private void recordAndStop() {
        // Granting first makes the record click start at once, instead of showing the rationale
        // dialog seen in the last test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The source must be registered before the screen hands it to ShadowMediaPlayer.
        // MediaInfo(3000, 0) gives a 3000 ms duration with no preparation delay, which the
        // total-time label shows as 00:00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordedFile().getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        record.findViewById(R.id.recordButton).performClick();
        // The label change proves the first click started recording before the second click stops
        // it.
        assertEquals("暂停录制", text(R.id.recordButton));
        record.findViewById(R.id.recordButton).performClick();
        // Advancing the main looper by 500 ms runs tasks the screen posted with a delay after
        // stopping, before the assertions read the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void recordThenStopKeepsTheFileAndShowsThePlayer() throws Exception {
        recordAndStop();
        assertEquals("录制结束", text(R.id.recordButton));
        assertTrue(recordedFile().exists());
        assertEquals(View.VISIBLE, record.findViewById(R.id.playLayout).getVisibility());
        assertEquals("00:00:03", text(R.id.totalTime));
        assertTrue(AudioTestSupport.pausedPosition(record, R.id.playButton) >= 1000);

        record.findViewById(R.id.saveButton).performClick();
        assertTrue(latestDialogText().contains("录音已保存，可在我的作品查看"));
        // The screen is expected to close within 800 ms of the save click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(record.isFinishing());
        AudioTestSupport.assertClosesCleanly(screen, "timerExecutor");
    }

    @Test
    public void refusesSaveBeforeRecordingAndLeavingWhileRecording() {
        record.findViewById(R.id.saveButton).performClick();
        assertTrue(latestDialogText().contains("暂无录音文件"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        record.findViewById(R.id.recordButton).performClick();
        record.findViewById(R.id.saveButton).performClick();
        assertTrue(latestDialogText().contains("当前正在录音，请先停止录音"));
        // Clearing the recorded dialogs makes the next latestDialogText come from the back press,
        // not from the earlier save attempt.
        ShadowDialog.reset();
        record.onBackPressed();
        assertTrue(latestDialogText().contains("当前正在录音，请先停止录音"));
        assertFalse(record.isFinishing());
        screen.pause().stop().destroy();
        // Reads the fields by name, so renaming recordUtils or recorder breaks this check; null
        // means destroying the screen mid-recording cleared the recorder.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(record, "recordUtils"), "recorder"));
    }

    @Test
    public void resetDeletesTheFileAndTakesANewName() {
        recordAndStop();
        // Captured before the reset, because recordedFile() follows the name on screen, which the
        // reset changes.
        File old = recordedFile();
        record.findViewById(R.id.resetButton).performClick();
        assertFalse(old.exists());
        assertNotEquals(old.getName(), text(R.id.recordName));
        assertEquals("开始录制", text(R.id.recordButton));
        assertEquals(View.GONE, record.findViewById(R.id.playLayout).getVisibility());
    }

    @Test
    public void asksWithTheRationaleThenRecordsOnceGranted() {
        // No permission is granted in this test, so the click shows the rationale dialog instead
        // of recording.
        record.findViewById(R.id.recordButton).performClick();
        assertTrue(latestDialogText().contains(record.getString(2131689634)));
        AudioTestSupport.clickInLatestDialog("确定");
        ShadowActivity.PermissionsRequest request = shadowOf(record).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Robolectric records the request but delivers no answer. So the test grants in the shadow
        // application and calls onRequestPermissionsResult itself with the recorded request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        record.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("暂停录制", text(R.id.recordButton));
    }
}
