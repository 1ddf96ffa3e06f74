package sysavo.com.lqssn.util;

import java.util.Arrays;
import java.util.List;

/** The meme pictures the home banner pages through, shipped in assets/meme. */
public class MemeRepository {
    public static List<String> getMemes() {
        return Arrays.asList(
                "file:///android_asset/meme/meme1.png",
                "file:///android_asset/meme/meme2.png",
                "file:///android_asset/meme/meme3.png");
    }
}
