/*
 * Runs the update path against a local HTTP server. Any path ending in _version.txt gets the text
 * in versionFile, a URL of a zip; other paths get the matching file under stubs/update-server, cut
 * in half when halfArchives is set, or a 404. Each test sets versionFile, launches, and lets the
 * app run until the download overlay shows a given message, then checks the stored version and the
 * page.
 */
package cn.zenralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Relative, so it resolves against the working directory the tests run in.
     */
    private static final Path SERVED = Path.of("stubs/update-server");
    /**
     * Filled on the server's thread and read by the test thread, hence a thread-safe list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String versionFile;
    /** When set, the server sends only the first half of each zip: an archive cut short. */
    private boolean halfArchives;

    @Before
    public void serveUpdates() throws Exception {
        // Port 0 lets the system pick a free port; url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // substring(1) drops the leading slash: /download/x.zip maps to
            // stubs/update-server/download/x.zip, while an absolute path would replace the base.
            Path file = SERVED.resolve(path.substring(1));
            byte[] body = path.endsWith("_version.txt") ? versionFile.getBytes()
                    : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (halfArchives && body != null && path.endsWith(".zip")) {
                // A 1000-byte zip is sent as its first 500 bytes.
                body = Arrays.copyOf(body, body.length / 2);
            }
            // A length of -1 sends headers with no body, which goes with the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("updateUrl", url("zenralio_app_version.txt"));
        Host.bindDownloadService();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/download/" + name;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Launches with a version file naming that zip, and lets the app run until the download overlay says so. */
    private Activity launchUntil(String zip, String message) throws Exception {
        versionFile = url(zip);
        Activity screen = Host.start(Host.launchIntent());
        // Polls for up to 20 s of wall time and stops once the message matches.
        Host.run(20_000, () -> message.equals(text(screen, R.id.view_download_msg)));
        return screen;
    }

    @Test
    public void newerVersionIsInstalledAndShownAfterRestart() throws Exception {
        String installed = "新版本安装完成，请重新启动软件";
        Activity screen = launchUntil("zenralio_app_1.6.zip", installed);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_download).getVisibility());
        assertEquals("1.6", text(screen, R.id.view_new_version));
        assertEquals(installed, text(screen, R.id.view_download_msg));
        assertEquals(1.6f, MMKV.defaultMMKV().getFloat("app_version", 0f), 0f);
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "h5/index.html");
        assertTrue(Files.readString(page.toPath()).contains("zenralio 1.6"));

        ((MainActivity) screen).mainActivityThread.downloadApk(versionFile);
        assertEquals("正在下载，请等待", ShadowToast.getTextOfLatestToast());

        // The click records a start of the launcher screen, which the test then carries out.
        screen.findViewById(R.id.view_inapp).performClick();
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertEquals(Host.launchIntent().getComponent(), relaunch.getComponent());
        Activity next = Host.start(relaunch);
        // After the restart the page comes from the unpacked files, not the built-in asset.
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(LaunchTest.webView(next)).getLastLoadedUrl());
    }

    @Test
    public void versionNotAboveStoredShowsNothing() throws Exception {
        versionFile = url("zenralio_app_1.5.zip");
        Activity screen = Host.start(Host.launchIntent());
        // Waits for the first request, the version file, then one more second so a zip request
        // would have time to arrive.
        Host.run(5_000, () -> !requests.isEmpty());
        Host.run(1_000, () -> false);

        // Version 1.5 is not above the stored 1.5, so no archive is fetched.
        assertTrue(requests.stream().noneMatch(path -> path.endsWith(".zip")));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_download).getVisibility());
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        String failed = "更新下载失败，请重新打开软件下载";
        Activity screen = launchUntil("zenralio_app_1.7.zip", failed);

        assertEquals(failed, text(screen, R.id.view_download_msg));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "h5/index.html").exists());

        // an archive cut short does not unzip: the same message, and the stored version stays for the next try
        halfArchives = true;
        screen = launchUntil("zenralio_app_1.6.zip", failed);
        assertEquals(failed, text(screen, R.id.view_download_msg));
        // Still the 1.5 stored by the first launch of this test.
        assertEquals(1.5f, MMKV.defaultMMKV().getFloat("app_version", 0f), 0f);
    }
}
