/*
 * Checks the downloader against a local HTTP server that serves five fixed bytes at /song.mp3,
 * once for the path it serves and once for a path it does not. The callback writes its outcome
 * into result, and download blocks until that field is set.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static sysavo.com.lqssn.AudioTestSupport.waitUntil;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import sysavo.com.lqssn.util.DownloadCallback;
import sysavo.com.lqssn.util.FileDownloader;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private static final byte[] BODY = {1, 2, 3, 4, 5};

    private HttpServer server;
    private String result;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; download reads the port back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void download(String path) throws InterruptedException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The third argument becomes the file name: on success the file is saved into the save
        // folder with .mp3 appended.
        FileDownloader.INSTANCE.download(RuntimeEnvironment.getApplication(), url, "歌曲", new DownloadCallback() {
            @Override
            public void onSuccess(String saved) {
                result = saved;
            }

            @Override
            public void onFailure() {
                // A marker distinct from any path, so waitUntil also ends on failure.
                result = "failed";
            }
        });
        waitUntil(() -> result != null);
    }

    @Test
    public void savesTheServedFileIntoTheSaveFolder() throws Exception {
        download("/song.mp3");
        assertEquals(App.getInstance().getSavePath() + "/歌曲.mp3", result);
        assertArrayEquals(BODY, Files.readAllBytes(Paths.get(result)));
    }

    @Test
    public void reportsFailureForAMissingFile() throws Exception {
        // No context handles this path, so the server answers with an error status and the
        // downloader must call onFailure.
        download("/missing.mp3");
        assertEquals("failed", result);
    }
}
