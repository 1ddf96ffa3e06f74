package sysavo.com.lqssn.util;

/** The end of a FileDownloader download, on the main thread. */
public interface DownloadCallback {
    void onSuccess(String path);

    void onFailure();
}
