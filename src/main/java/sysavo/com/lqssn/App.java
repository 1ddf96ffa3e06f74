package sysavo.com.lqssn;

import android.app.Application;
import android.os.Environment;

import org.litepal.LitePal;

import java.io.File;

import app.ads.AdSdkHelper;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        AdSdkHelper.init(null);
    }

    /** Where results are saved: the app's music folder on external storage. */
    public String getSavePath() {
        return folder(getExternalFilesDir(Environment.DIRECTORY_MUSIC));
    }

    public String getCachePath() {
        return folder(getExternalCacheDir());
    }

    /** Temp folder for the segments ffmpeg cuts before a mix. */
    public String getTempPath() {
        return folder(new File(getCacheDir(), "temp"));
    }

    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
