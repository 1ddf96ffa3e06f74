/*
 * Fetches a URL on a new thread and writes the body to a file named after the title in the app's
 * save folder. It then posts the file path, or a failure, to the main thread.
 */
package sysavo.com.lqssn.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import sysavo.com.lqssn.App
import kotlin.concurrent.thread

/**
 * Downloads a URL into the save folder off the main thread and reports on the main thread.
 */
object FileDownloader {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(context: Context, url: String, title: String, callback: DownloadCallback) {
        thread {
            val path = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    // Any status but 200 is reported as a failure, and no file is written.
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) null
                    else {
                        // The extension comes from the last path segment with any query removed.
                        // .../song.m4a?x=1 gives m4a, while .../file?id=3 has no dot and falls
                        // back to mp3.
                        val extension = url.substringAfterLast('/').substringAfterLast('.', "mp3").substringBefore('?')
                        // A file with the same name is overwritten.
                        val file = File(App.getInstance().savePath, "$title.$extension")
                        connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                        file.absolutePath
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            mainHandler.post { if (path != null) callback.onSuccess(path) else callback.onFailure() }
        }
    }
}
