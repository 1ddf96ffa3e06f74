package sysavo.com.lqssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Tones made with ffmpeg, the picker's answer, and waits for ffmpeg's worker thread. */
final class AudioTestSupport {
    private AudioTestSupport() {
    }

    /** Makes a sine tone of the given length and tells Robolectric's players how long it is. */
    static File tone(File dir, String name, int seconds) throws Exception {
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
        String out = scanner.hasNext() ? scanner.next() : "";
        if (process.waitFor() != 0) throw new IOException(out);
        return out;
    }

    /** Answers the activity's last picker request with the given files. */
    static void pick(Activity activity, File... files) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /** Runs the main looper over one frame, so posted work and layout passes happen. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Runs the main looper until the condition holds, for ffmpeg's worker thread; 30 s at most. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Starts the activity with its player set to answer calls in a wrong state as Android does (an
     * error, not a queued seek).
     */
    static <T extends Activity> ActivityController<T> startWithPlayer(Class<T> type, Intent intent, String field) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        shadowOf((MediaPlayer) ReflectionHelpers.getField(controller.get(), field)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        return controller.start().resume().visible();
    }

    /** Plays 1.5 s from the button, pauses, lets a late timer tick arrive: where the player then is. */
    static int pausedPosition(Activity screen, int button) throws InterruptedException {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen.findViewById(button).performClick();
        Thread.sleep(200);
        idle();
        return ((MediaPlayer) ReflectionHelpers.getField(screen, "player")).getCurrentPosition();
    }

    /** Closes the screen: its player is released and its timer executor shut down. */
    static void assertClosesCleanly(ActivityController<?> screen, String executor) {
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(screen.get(), "player")).getState());
        assertNull(ReflectionHelpers.getField(screen.get(), executor));
    }

    /** Drags a crop handle from one fraction of the view's width to another. */
    static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to * view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to * view.getWidth(), y, 0));
    }

    /** All the text the latest dialog shows. */
    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Taps the view of the latest dialog that reads the given label. */
    static void clickInLatestDialog(String label) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
