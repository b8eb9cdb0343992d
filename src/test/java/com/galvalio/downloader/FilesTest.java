/*
 * Checks the files screen against real files in the download directory: ordering by last-modified
 * time, the delete confirmation reached by long-press and by the delete key, and the empty state.
 * Files are written before the screen is selected, so the list shows them when it appears.
 */
package com.galvalio.downloader;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.galvalio.downloader.ui.navigation.NavigationItem;
import com.galvalio.downloader.util.FileUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FilesTest extends AppTestBase {

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recyclerView_files);
    }

    private String nameAt(int position) {
        return text(list().getChildAt(position).findViewById(R.id.textView_listitem_file_name));
    }

    /**
     * Writes size zero bytes and sets the modification time in epoch milliseconds; the assertion
     * fails the test if the file system refuses the timestamp.
     */
    private static File write(File dir, String name, int size, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void listsNewestFirstAndDeletesWhenConfirmed() throws Exception {
        start();
        File dir = FileUtils.getDownloadDir(activity);
        File older = write(dir, "older.zip", 1500, 1000000000000L);
        write(dir, "newer.apk", 20, 1700000000000L);
        select(NavigationItem.FILES);

        assertEquals(2, list().getAdapter().getItemCount());
        // 1700000000000 is later than 1000000000000, so newer.apk comes first even though it is
        // smaller and sorts after older.zip by name.
        assertEquals("newer.apk", nameAt(0));
        assertEquals("older.zip", nameAt(1));

        // Long-press asks first; cancel keeps the file.
        list().getChildAt(1).performLongClick();
        idle();
        // The right button cancels the confirmation.
        clickInDialog(R.id.btn_dialog_right);
        assertTrue(older.exists());

        // The delete key asks for the focused row; confirming deletes file and row.
        list().getChildAt(1).requestFocus();
        // The delete key acts on the row that holds focus, here the older file.
        activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        idle();
        assertEquals(activity.getString(R.string.files_dialog_delete_title), dialogText(R.id.textView_dialog_title));
        // The left button confirms, removing both the file and its row.
        clickInDialog(R.id.btn_dialog_left);
        assertFalse(older.exists());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void showsEmptyTextWithoutFiles() {
        start();
        // Empties the directory so the screen opens with no files.
        for (File file : FileUtils.getDownloadDir(activity).listFiles()) {
            file.delete();
        }
        select(NavigationItem.FILES);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_files_empty).getVisibility());
        // The list is hidden, not just empty, while the empty text shows.
        assertEquals(View.GONE, list().getVisibility());
    }
}
