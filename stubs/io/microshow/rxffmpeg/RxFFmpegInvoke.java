/*
 * Stand-in for RxFFmpeg's runner (io.microshow.rxffmpeg), which no registry serves: it runs the
 * machine's ffmpeg with the given arguments on an I/O thread and delivers to the main thread.
 * Progress comes from ffmpeg's "Duration:" and "time=" output; a failed run ends in an error
 * holding ffmpeg's last message; cancelling stops the process.
 */
package io.microshow.rxffmpeg;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            // Spawns an external ffmpeg process found on the path, unlike RxFFmpeg, which runs its
            // bundled native ffmpeg inside the app's process. When no ffmpeg is on the path,
            // start() throws and the Flowable ends in that IOException.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            emitter.setCancellable(process::destroy);
            process.getOutputStream().close();
            long duration = 0;
            String last = "";
            StringBuilder line = new StringBuilder();
            try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                int c;
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    last = line.toString();
                    line.setLength(0);
                    Matcher d = DURATION.matcher(last);
                    if (duration == 0 && d.find()) {
                        duration = millis(d);
                    }
                    Matcher t = TIME.matcher(last);
                    if (t.find()) {
                        long time = millis(t);
                        int percent = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
                        emitter.onNext(new RxFFmpegProgress(percent, time));
                    }
                }
            }
            if (process.waitFor() == 0) {
                emitter.onComplete();
            } else if (!emitter.isCancelled()) {
                emitter.tryOnError(new RuntimeException(line.length() > 0 ? line.toString() : last));
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static long millis(Matcher m) {
        String fraction = (m.group(4) + "00").substring(0, 3);
        return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                + Long.parseLong(fraction);
    }
}
