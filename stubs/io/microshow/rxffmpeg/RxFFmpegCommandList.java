/*
 * Stand-in for RxFFmpeg's command builder (io.microshow.rxffmpeg), which no registry serves. The
 * command starts with "ffmpeg -y", so a result file is overwritten rather than asked about.
 */
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class RxFFmpegCommandList {
    private final List<String> arguments = new ArrayList<>();

    public RxFFmpegCommandList() {
        arguments.add("ffmpeg");
        arguments.add("-y");
    }

    public RxFFmpegCommandList append(String argument) {
        arguments.add(argument);
        return this;
    }

    public String[] build() {
        return arguments.toArray(new String[0]);
    }
}
