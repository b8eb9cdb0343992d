package com.galvalio.downloader;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalio.downloader.history.HistoryManager;
import com.galvalio.downloader.storage.StringPair;
import com.galvalio.downloader.ui.BrowserFragment;
import com.galvalio.downloader.ui.navigation.NavigationItem;
import com.galvalio.downloader.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTestBase {
    private MockWebServer server;
    /**
     * Body for /fav; the dispatcher reads it per request, so tests assign it before each import to
     * change what the next import receives.
     */
    private byte[] served;

    @Before
    public void serve() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String p = request.getPath();
                if (p.equals("/page.html"))
                    return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html>page</html>");
                if (p.equals("/fav"))
                    return new MockResponse().setBody(new Buffer().write(served));
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system choose a free port, which url() reads back through getPort().
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        start();
        // Dismissed here so it does not stay in front of the dialogs the tests open.
        clickInDialog(R.id.btn_dialog_left); // welcome
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** By IP: the app's URL check refuses "localhost". */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.listView_favorites);
    }

    /** Names in order: saved, and as the list shows them. */
    private static String rows() {
        StringBuilder s = new StringBuilder();
        // Concatenates the names, so seeded a, b and c read as "abc" and an empty list reads as
        // "".
        for (StringPair p : HistoryManager.getInstance().getEntries()) s.append(p.getFirst());
        return s.toString();
    }

    private String shownRows() {
        StringBuilder s = new StringBuilder();
        // Reads items from the adapter by position, so the result does not depend on which rows
        // are laid out as children.
        for (int i = 0; i < list().getCount(); i++) s.append(((StringPair) list().getItemAtPosition(i)).getFirst());
        return s.toString();
    }

    /** Opens the menu by its button and clicks a row. */
    private void menu(String row) {
        activity.findViewById(R.id.button_favorites_menu).performClick();
        idle();
        RecyclerView rows = (RecyclerView) dialog().findViewById(R.id.recyclerView_menu);
        // Searches only the menu rows laid out as children; the first whose title matches is
        // clicked, and if none matches the test fails with the row name.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.text1);
            if (row.equals(text(title))) {
                title.performClick();
                idle();
                return;
            }
        }
        fail("no menu row " + row);
    }

    /** Selects a row with the list focused, as the D-pad does. */
    private void pick(int position) {
        // moveWithNothingSelectedLeavesTheList shows that a selection only counts while the list
        // has focus, so focus is requested before the position is set.
        list().requestFocus();
        list().setSelection(position);
        idle();
        assertTrue(list().hasFocus());
    }

    private void save(String name, String url) {
        ((EditText) dialog().findViewById(R.id.editText_favorite_name)).setText(name);
        ((EditText) dialog().findViewById(R.id.editText_favorite_url)).setText(url);
        // The left button confirms; on a duplicate the dialog stays open, which assertDuplicate
        // checks.
        clickInDialog(R.id.btn_dialog_left);
    }

    private static void assertDuplicate() {
        assertTrue(dialog().isShowing());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.textView_dialog_add_favorites_duplicate).getVisibility());
    }

    private static void seed(String... names) {
        for (String n : names) HistoryManager.addAndSave(new StringPair(n, "http://" + n + ".example.com/"));
    }

    @Test
    public void addEditDeleteThroughMenu() {
        select(NavigationItem.FAVORITES);
        menu("Add favorite");
        save("A", "http://a.example.com/");
        assertFalse(dialog().isShowing());
        menu("Add favorite");
        save("B", "http://b.example.com/");
        menu("Add favorite");
        save("A", "http://a.example.com/");
        assertDuplicate();
        // The right button dismisses the refused duplicate, so only A and B remain.
        clickInDialog(R.id.btn_dialog_right);
        assertEquals("AB", shownRows());

        // Edit B: a copy of A is refused, a new name is saved in place.
        pick(1);
        menu("Edit");
        assertEquals("http://b.example.com/", text(dialog().findViewById(R.id.editText_favorite_url)));
        save("A", "http://a.example.com/");
        assertDuplicate();
        save("B2", "http://b.example.com/");
        assertFalse(dialog().isShowing());
        // B2 replaces B at index 1 instead of being appended, so the order stays A then B2.
        assertEquals("AB2", rows());
        // Checks the row view as well as the saved list, so the list on screen shows the new name.
        assertEquals("B2", text(list().getChildAt(1).findViewById(R.id.textView_listitem_favorite_title)));

        pick(1);
        menu("Delete");
        assertEquals("Delete B2?", dialogText(R.id.textView_dialog_message));
        clickInDialog(R.id.btn_dialog_left);
        assertEquals("A", shownRows());

        menu("Delete all");
        clickInDialog(R.id.btn_dialog_left);
        // Both the saved and the shown lists are empty after Delete all.
        assertEquals("", rows() + shownRows());
        // The title goes invisible once no favorite is left.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView_favorites_title).getVisibility());
    }

    @Test
    public void moveModeReordersAndOrderSurvivesRestart() {
        seed("a", "b", "c");
        select(NavigationItem.FAVORITES);
        pick(0);
        // The menu key opens the menu too.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        idle();
        RecyclerView rows = (RecyclerView) dialog().findViewById(R.id.recyclerView_menu);
        // The third menu row is Move, chosen by position because this menu was opened by key.
        rows.getChildAt(2).findViewById(R.id.text1).performClick(); // Move
        idle();
        assertEquals(activity.getString(R.string.favorites_title_move), text(activity.findViewById(R.id.textView_favorites_title)));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down)); // past the end: no-op
        idle();
        // Starting with a selected at index 0, each press moves it one place down: abc becomes
        // bac, then bca; the third press has no place to go.
        assertEquals("bca", shownRows());
        assertEquals("abc", rows()); // not saved yet

        // Back only leaves move mode; D-pad is then list navigation again.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Favorites", text(activity.findViewById(R.id.textView_favorites_title)));
        // Outside move mode the favorites screen no longer consumes D-pad down, so onKeyDown
        // returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down));

        select(NavigationItem.HOME);
        // Leaving the screen is the step that saves the moved order.
        assertEquals("bca", rows());

        // Application restart: the saved list is read again.
        HistoryManager.init(activity);
        assertEquals("bca", rows());
        start();
        select(NavigationItem.FAVORITES);
        assertEquals("bca", shownRows());
    }

    @Test
    public void moveWithNothingSelectedLeavesTheList() {
        seed("a", "b");
        select(NavigationItem.FAVORITES);
        pick(0);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        // Focus leaves the list before Move is chosen, so no row is selected then.
        activity.findViewById(R.id.button_favorites_menu).requestFocus();
        RecyclerView rows = (RecyclerView) dialog().findViewById(R.id.recyclerView_menu);
        // With no row selected, Move is still chosen and the key below is still consumed, but
        // nothing moves and the saved order stays ab.
        rows.getChildAt(2).findViewById(R.id.text1).performClick(); // Move
        idle();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        idle();
        assertEquals("ab", shownRows());
        select(NavigationItem.HOME);
        assertEquals("ab", rows());
    }

    private String importFrom(String url) throws Exception {
        menu("Import");
        ((EditText) dialog().findViewById(R.id.editText_import_url)).setText(url);
        // Keeps the input dialog so the wait ends once a different dialog, the result, has
        // replaced it.
        final Dialog input = dialog();
        clickInDialog(R.id.btn_dialog_left);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog() != input;
            }
        });
        // The result reads as title and message joined by ": ", the form every import assertion
        // compares against.
        String result = dialogText(R.id.textView_dialog_title) + ": " + dialogText(R.id.textView_dialog_message);
        clickInDialog(R.id.btn_dialog_left);
        return result;
    }

    @Test
    public void exportThenImportWithCounts() throws Exception {
        seed("a", "b");
        select(NavigationItem.FAVORITES);
        File dir = FileUtils.getDownloadDir(activity);
        menu("Export");
        String message = dialogText(R.id.textView_dialog_message);
        clickInDialog(R.id.btn_dialog_left);
        assertEquals("Favorites exported", ShadowToast.getTextOfLatestToast());
        // After the first export the directory holds one file, as the count of 2 after the second
        // export confirms, so index 0 is that export.
        File file = dir.listFiles()[0];
        assertTrue(file.getName().startsWith("favorites-"));
        assertTrue(message.contains(file.getName()));
        // A second export does not overwrite the first.
        menu("Export");
        clickInDialog(R.id.btn_dialog_left);
        // Two files after two exports shows the second export got a name of its own.
        assertEquals(2, dir.list().length);

        menu("Delete all");
        clickInDialog(R.id.btn_dialog_left);
        // The exported file becomes the /fav body, so the import reads back exactly what export
        // wrote.
        served = Okio.buffer(Okio.source(file)).readByteArray();
        assertEquals("Import finished: 2 favorites imported, 0 entries skipped", importFrom(url("/fav")));
        assertEquals("ab", shownRows());
        // Importing the same two entries again skips both because they are already present, and
        // the list stays at two.
        assertEquals("Import finished: 0 favorites imported, 2 entries skipped", importFrom(url("/fav")));
        assertEquals(2, list().getCount());
    }

    @Test
    public void importRefusesBadInput() throws Exception {
        select(NavigationItem.FAVORITES);
        menu("Import");
        ((EditText) dialog().findViewById(R.id.editText_import_url)).setText("not a url");
        clickInDialog(R.id.btn_dialog_left);
        assertTrue(dialog().isShowing());
        assertEquals("Please enter a valid URL", ShadowToast.getTextOfLatestToast());
        clickInDialog(R.id.btn_dialog_right);

        String url = url("/fav");
        // Exactly 1 MiB is read; one byte more is refused.
        char[] spaces = new char[1048574];
        Arrays.fill(spaces, ' ');
        // 1048574 spaces plus the two brackets make 1048576 bytes, 1 MiB; the extra space in the
        // next body makes 1048577.
        served = ("[" + new String(spaces) + "]").getBytes();
        assertEquals("Import finished: 0 favorites imported, 0 entries skipped", importFrom(url));
        served = ("[" + new String(spaces) + " ]").getBytes();
        assertEquals("Import failed: The file is too large to import", importFrom(url));

        // Of the three entries only the last, with both title and http URL, is imported; the first
        // has no title and an ftp URL, the second no URL, giving 1 imported and 2 skipped.
        served = "[{\"url\":\"ftp://x.example.com/\"},{\"title\":\"y\"},{\"title\":\"z\",\"url\":\"http://z.example.com/\"}]".getBytes();
        assertEquals("Import finished: 1 favorites imported, 2 entries skipped", importFrom(url));
        served = "not json".getBytes();
        String failed = "Import failed: The favorites could not be loaded from this address";
        assertEquals(failed, importFrom(url));
        // A 404 response fails with the same message as a body that is not JSON.
        assertEquals(failed, importFrom(url("/missing")));
        // The failed imports left the list as it was, with z from the earlier import as the only
        // entry.
        assertEquals("z", rows());

        // A full list takes no more: Add only warns.
        for (int i = 1; i < HistoryManager.MAX_ENTRIES; i++) seed("n" + i);
        // z plus the MAX_ENTRIES - 1 seeds from the loop fill the list exactly, so Add only shows
        // the limit toast.
        menu("Add favorite");
        assertEquals(activity.getString(R.string.toast_maximum_favorites_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadingAPageFavoriteOpensTheBrowser() throws Exception {
        final String page = url("/page.html");
        HistoryManager.addAndSave(new StringPair("page", page));
        select(NavigationItem.FAVORITES);
        pick(0);
        menu("Download");
        // The result comes in asynchronously, so the test polls until the HTML response has
        // switched the screen to the browser.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown() instanceof BrowserFragment;
            }
        });
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // The browser loads the favorite's own URL.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The switch to the browser leaves no dialog showing.
        assertFalse(dialog().isShowing());
    }
}
