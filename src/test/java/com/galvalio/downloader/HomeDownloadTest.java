/*
 * Tests downloads started from the home screen against a local MockWebServer that serves a
 * 50000-byte file, a 400000-byte file sent slowly, an HTML page, and 404 for any other path. Each
 * test types a URL, presses the download button, then polls the download dialog's status text
 * through waitFor until it matches a string resource. The downloaded file is found by joining the
 * download directory with the name shown in that dialog, which lets the cancel and shutdown tests
 * watch the partial file disappear.
 */
package com.galvalio.downloader;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.galvalio.downloader.download.DownloadTask;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.BrowserFragment;
import com.galvalio.downloader.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeDownloadTest extends AppTestBase {
    private MockWebServer server;

    @Before
    public void serve() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/file.bin"))
                    return new MockResponse().setBody(new Buffer().write(new byte[50000]));
                if (path.equals("/slow.bin"))
                    return new MockResponse().setBody(new Buffer().write(new byte[400000])).throttleBody(8192, 100, TimeUnit.MILLISECONDS);
                if (path.equals("/page.html"))
                    return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html>page</html>");
                return new MockResponse().setResponseCode(404);
            }
        });
        // Bound to the loopback address with port 0, so the system picks a free port that
        // server.url() includes.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The activity starts only after the server is up.
        start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void download(String url) {
        ((EditText) activity.findViewById(R.id.urlText)).setText(url);
        activity.findViewById(R.id.downloadButton).performClick();
        idle();
    }

    private Callable<Boolean> status(final int resId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the resolved string, so the poll keeps waiting while the status
                // shows any other text.
                return dialogText(R.id.textView_download_status).equals(activity.getString(resId));
            }
        };
    }

    private File downloadedFile() {
        // Uses the file name the dialog shows instead of the last part of the URL.
        return new File(FileUtils.getDownloadDir(activity), dialogText(R.id.textView_download_name));
    }

    @Test
    public void fileLandsInDownloadFolder() throws Exception {
        download(server.url("/file.bin").toString());
        waitFor(status(R.string.download_status_done));
        assertEquals(50000, downloadedFile().length());
        // The progress bar ends at 100 once the 50000 bytes are written.
        assertEquals(100, ((ProgressBar) dialog().findViewById(R.id.progressBar_download)).getProgress());
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        download(server.url("/missing.bin").toString());
        waitFor(status(R.string.error_download_404));
        // The right button closes the dialog before the next download starts.
        clickInDialog(R.id.btn_dialog_right);
        // The .invalid top-level name is reserved and never resolves, so the lookup fails with an
        // unknown host.
        download("http://nonexistent.invalid/file.bin");
        waitFor(status(R.string.error_download_unknown_host));
        // An address that fails to resolve is an error, not a web page to browse.
        clickInDialog(R.id.btn_dialog_right);
        download("http://nonexistent.invalid/page");
        waitFor(status(R.string.error_download_unknown_host));
    }

    @Test
    public void resolveSendsTheSessionCookieAndUserAgent() throws Exception {
        String url = server.url("/file.bin").toString();
        CookieManager.getInstance().setCookie(url, "session=abc");
        download(url);
        // takeRequest returns the first request the server recorded, whose headers must carry both
        // the cookie set above and the WebView's default user agent.
        String sent = server.takeRequest().getHeaders().toString();
        assertTrue(sent.contains("session=abc"));
        assertTrue(sent.contains(WebSettings.getDefaultUserAgent(activity)));
    }

    @Test
    public void badUrlPutsFocusBackAndStartsNothing() {
        EditText field = (EditText) activity.findViewById(R.id.urlText);
        download("not a url");
        // Focus goes back to the URL field, and the dialog still showing is the welcome one, so no
        // download dialog opened.
        assertTrue(field.hasFocus());
        assertEquals("Welcome", dialogText(R.id.textView_dialog_title));
    }

    @Test
    public void webPageOffersBrowserUnlessToldNotToAsk() throws Exception {
        final String page = server.url("/page.html").toString();
        download(page);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogText(R.id.textView_dialog_title).equals(activity.getString(R.string.dialog_browser_confirm_title));
            }
        });
        // Ticking the box before confirming stores the skip flag that AppPrefs reads back below.
        clickInDialog(R.id.checkbox_dialog_browser_confirm);
        clickInDialog(R.id.btn_dialog_left);
        assertTrue(shown() instanceof BrowserFragment);
        assertTrue(AppPrefs.isBrowserConfirmSkipped(activity));

        // Told not to ask again: the next page opens in the browser straight away.
        select(com.galvalio.downloader.ui.navigation.NavigationItem.HOME);
        download(page);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown() instanceof BrowserFragment;
            }
        });
        // No confirmation dialog is left showing on the second visit.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        download(server.url("/slow.bin").toString());
        waitFor(status(R.string.download_status_running));
        final File file = downloadedFile();
        // The partial file is already on disk while the download runs.
        assertTrue(file.exists());
        // The right button cancels the running download and closes its dialog.
        clickInDialog(R.id.btn_dialog_right);
        assertFalse(dialog().isShowing());
        // The engine stops and drops the partial file.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !file.exists();
            }
        });
    }

    @Test
    public void closingTheAppStopsItsDownloads() throws Exception {
        download(server.url("/slow.bin").toString());
        waitFor(status(R.string.download_status_running));
        final File file = downloadedFile();
        // Tears the activity down without cancelling, so only the lifecycle can be what stops the
        // download.
        controller.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !file.exists();
            }
        });
    }

    @Test
    public void lateProgressKeepsCancelledTask() {
        DownloadTask task = new DownloadTask("http://example.com/a.bin");
        task.cancel(activity);
        // Progress arriving after cancel must not bring the task back to running.
        task.updateProgress(10, 100);
        assertTrue(task.isCancelled());
    }
}
