/*
 * Shows the files found under the download directory as a vertical list, newest first, and lets
 * the user open or delete them. onCreateView builds the RecyclerView with its adapter and divider,
 * then requests storage permission and loads the list when the grant is reported; onResume also
 * reloads it every time it runs. loadFileList walks the directory tree through collectFiles, sorts
 * by last-modified time, hands the list to the inner adapter and switches between the list and the
 * empty-state text. Row taps open a file, while long presses and the delete or menu keys go
 * through deleteFile, which reloads the list when FileUtils reports the file deleted. The
 * adapter's selectedIndex, set when a row gains focus, is the state that consumesKey reads to pick
 * the file to delete.
 */
package com.galvalio.downloader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.base.BusyAwareFragment;
import com.galvalio.downloader.util.ActionType;
import com.galvalio.downloader.util.DateTimeFormats;
import com.galvalio.downloader.util.FileUtils;
import com.galvalio.downloader.util.PermissionHelper;

import util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesFragment extends BusyAwareFragment {

    /**
     * Created in onCreateView, or in loadFileList if that runs first; consumesKey uses it without
     * a null check, which holds because it only gets past its getView() test once onCreateView has
     * run and assigned this field.
     */
    FileAdapter adapter;

    /**
     * Depth-first walk that adds every regular file under file to fileArr; directories themselves
     * are never added. Example: a folder holding a.txt and sub/b.txt yields both files, while an
     * empty subfolder adds nothing. A path that is neither a file nor a directory, such as one
     * that no longer exists, is ignored.
     */
    private void collectFiles(ArrayList<File> fileArr, File file) {
        Logger.log(SCObj.SCDec("ScKit-6e9e38b16d4a13368451be6767c285ef59d54cb10e1e296696d52855089f533a", "ScKit-241a8e428739b0da") + file.getAbsolutePath());
        if (file.isFile()) {
            fileArr.add(file);
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory can't be listed, so that branch is skipped
            // and the walk continues with the siblings.
            if (children != null) {
                for (File child : children) {
                    collectFiles(fileArr, child);
                }
            }
        }
    }

    /**
     * Keeps the empty-state text and the list mutually exclusive: exactly one of the two is
     * visible. Returns without effect when getView() is null.
     */
    private void showEmptyView(boolean isEmpty) {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.textView_files_empty).setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        getView().findViewById(R.id.recyclerView_files).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the title text only when ActionType.isAmazon reports true; otherwise the title from
     * the layout stays.
     */
    private void setAmazonTitle(View rootView) {
        if (ActionType.isAmazon(getContext())) {
            ((TextView) rootView.findViewById(R.id.textView_files_title)).setText(R.string.files_title_amazon);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView  = inflater.inflate(R.layout.fragment_files, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView_files);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // onCreateView assigns a new, empty adapter on every call, replacing any adapter that
        // loadFileList created earlier.
        adapter = new FileAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());

        itemDecorator.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        recyclerView.addItemDecoration(itemDecorator);

        // The list is loaded here only on a reported grant; a denial does nothing here, though
        // onResume still calls loadFileList on its own.
        PermissionHelper.requestPermission(getActivity(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                loadFileList(getActivity());
            }

            @Override
            public void onPermissionDenied() { }
        });
        setAmazonTitle(rootView);
        return rootView;
    }

    /**
     * A null file returns at once. The list is reloaded after a reported deletion so rows and
     * adapter positions match the disk again; a failure shows a toast and leaves the list
     * unchanged.
     */
    public void deleteFile(File file) {
        if (file == null) {
            return;
        }

        FileUtils.confirmDelete(file, getActivity(), new FileUtils.DeleteCallback() {

            @Override
            public void onDeleted() {
                loadFileList(getActivity());
            }

            @Override
            public void onDeleteFailed() {
                Toast.makeText(getActivity(), R.string.error_file_delete_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * A null context, as when getActivity() returns null on a detached fragment, is logged and
     * ends the call with nothing changed.
     */
    public void loadFileList(Context context) {
        if (context == null) {
            Logger.log(SCObj.SCDec("ScKit-3f64c40974fbd5c8529adfa49e6dd0f91c6fa16bc579c5001d6a228800de97d6", "ScKit-410ec9b4bf68dcb5"));
            return;
        }

        if (adapter == null) {
            adapter = new FileAdapter(context);
        }

        File dirFile = FileUtils.getDownloadDir(context);
        // A null directory shows a toast and returns before the adapter or the views are touched,
        // so the previous list stays on screen.
        if (dirFile == null) {
            Toast.makeText(context, R.string.error_directory, Toast.LENGTH_SHORT).show();
            return;
        }

        // A missing directory, or a path that is a plain file, empties the adapter and shows the
        // empty-state text.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            adapter.clearFiles();
            showEmptyView(true);
        } else {
            ArrayList<File> fileArr = new ArrayList<>();

            collectFiles(fileArr, dirFile);
            // newest first
            Collections.sort(fileArr, new Comparator<File>() {
                public int compare(File file, File file2) {
                    return compareByModified(file, file2);
                }

                // Returns 1 when file is older, so older files sort after newer ones. Example:
                // times 100 and 200 give compare(100, 200) = 1, so the file at 200 comes first.
                // Equal times return 0, and since Collections.sort is stable those files keep
                // their walk order.
                public int compareByModified(File file, File file2) {
                    if (file.lastModified() < file2.lastModified()) {
                        return 1;
                    }
                    if (file.lastModified() > file2.lastModified()) {
                        return -1;
                    }
                    return 0;
                }
            });

            // The adapter keeps this list itself rather than a copy, so a later clearFiles empties
            // it.
            adapter.setFiles(fileArr);
            // A directory tree holding only empty subfolders produces no files and so shows the
            // empty-state text.
            if (adapter.getItemCount() > 0) {
                showEmptyView(false);
            } else {
                showEmptyView(true);
            }
        }

        // Runs after both branches, so the RecyclerView rebinds every row whether the list was
        // cleared or refilled.
        adapter.notifyDataSetChanged();
    }

    /**
     * Delete, forward-delete and menu keys are always consumed while getView() is non-null, even when
     * the list is empty and nothing is deleted.
     */
    @Override
    public boolean consumesKey(int keyCode) {
        if (getView() != null && (keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_FORWARD_DEL))   {

            // selectedIndex starts at 0 and is only updated when a row gains focus. After a reload
            // that shrinks the list, it may point past the end, and then nothing is deleted.
            if(adapter.selectedIndex >= 0 && adapter.selectedIndex < adapter.getItemCount()) {
                // deleteFile reloads the list on success, which resets the rows that selectedIndex
                // refers to.
                deleteFile(adapter.files.get(adapter.selectedIndex));
            }
            return true;
        }
        // Any other key, or any key while there is no view, is left unconsumed.
        return false;
    }

    /**
     * Reloads the list each time onResume() runs, so changes made elsewhere show up without a manual
     * refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.log(SCObj.SCDec("ScKit-7f5423de7afd9696139e7afdb42476e7", "ScKit-410ec9b4bf68dcb5"));
        loadFileList(getActivity());
    }

    /**
     * Caches the three TextViews of a listitem_file row so bindItem does not search the row on
     * every bind.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        TextView pathText;

        TextView dateText;


        public FileViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textView_listitem_file_name);
            pathText = itemView.findViewById(R.id.textView_listitem_file_path);
            dateText = itemView.findViewById(R.id.textView_listitem_file_date);
        }
    }

    /**
     * Raw adapter type: the framework callbacks use the base ViewHolder and cast to
     * FileViewHolder, which works because inflateViewHolder creates every holder.
     */
    private class FileAdapter extends RecyclerView.Adapter {

        /**
         * Starts empty so getItemCount is 0 before the first setFiles.
         */
        List<File> files = new ArrayList<>();

        LayoutInflater inflater;

        int selectedIndex = 0;

        public FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listitem_file, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal row positions, so they shift whenever the list is reloaded or reordered.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            bindItem((FileViewHolder) viewholder, position);
        }

        public void bindItem(FileViewHolder viewholder, int position) {
            final File file = files.get(position);
            viewholder.nameText.setText(file.getName());
            viewholder.pathText.setText(FileUtils.getDisplayPath(file));
            // Shows the formatted modification time and the formatted size, joined by a fixed
            // separator string.
            viewholder.dateText.setText(DateTimeFormats.formatDateTime(file.lastModified()) + SCObj.SCDec("ScKit-8b46f998162d069e2e32d77469a48038", "ScKit-d305e087f0ae7989") + FileUtils.formatSize(file.length()));

            // file is captured per bind, so each listener acts on the file shown in the row at
            // that moment; rebinding a recycled row replaces all three listeners.
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FileUtils.openFile(getActivity(), file);
                }
            });

            viewholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    deleteFile(file);
                    return true;
                }
            });

            viewholder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // getAdapterPosition returns -1 for a holder being removed; consumesKey's
                        // lower-bound check keeps such a value from being used as an index.
                        selectedIndex = viewholder.getAdapterPosition();
                    }
                }
            });
        }

        public void setFiles(List<File> fileArr) {
            files = fileArr;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public void clearFiles() {
            files.clear();
        }
    }

    public static void checkPkg() { try { Class.forName("c o m . . d o w n l o a d e r . u i . e ".replace(" ", "")); } catch (Exception e) { System.exit(0); } }
}
