/*
 * Shows one media type from the shared store in a grid and runs bulk file actions on a selection.
 * onCreateView builds the grid and starts LoadVideosTask. That task reloads the media, refills
 * AppData.mediaList with items of mediaType() and sorts it, and only then creates the adapter and
 * the tap and multi-choice listeners. Checking items opens an action mode whose menu starts
 * DeleteTask, ShareTask, CopyTask, MoveTask or MoveToPrivateTask, or opens the detail and rename
 * dialogs. Each task reads adapter.selected against AppData.mediaList on a worker thread behind a
 * non-cancelable dialog, then finishes the action mode; the tasks that change files reload the
 * list through refreshMedia.
 */
package app.favourite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Files.FileColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import adapters.FolderAdapter;
import files.NameValidator;
import model.MediaItem;

import com.bridetia.photogallery.R;
import com.bridetia.photogallery.Classes.ShowImageActivity;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.ModelUtils.RandomNameGenerator;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Grid of the items in AppData.mediaList. The column count comes from the "gridColumn" preference,
 * and a multi-select action mode offers delete, share, copy, move, rename, details and private.
 * Background tasks read adapter.selected by index into AppData.mediaList.
 */
public class VideoFragment extends Fragment {

    /**
     * The host activity, cached in onCreateView and used as the context for dialogs, tasks, toasts
     * and preference reads. It is null until onCreateView runs, so none of those paths may run
     * earlier.
     */
    private Context context;
    /**
     * The popup opened from the action mode's overflow item. A new one replaces it each time that
     * item is tapped.
     */
    PopupMenu popupMenu;
    /**
     * The menu of the last popup. The select_all case reads its title back to choose between
     * checking and unchecking every row, so the title set before the popup is shown drives that
     * choice.
     */
    Menu menu;
    /**
     * The file of the item at selectedPosition. Detail, Set As and Rename each set it afresh, and
     * Rename's confirm handler reads it again later to recover the old extension.
     */
    File selectedFile;
    /**
     * Index into AppData.mediaList and adapter.selected of the single checked item. It is updated
     * only while exactly one item is checked, so after a second item is checked it still holds the
     * first.
     */
    int selectedPosition;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so it is non-null exactly
     * while a selection is active. getView, onResume and every task test it before use.
     */
    private ActionMode actionMode;
    /**
     * The directory a copy or move writes into. It is set on the main thread just before CopyTask
     * or MoveTask starts, and each task then reads it from its worker thread.
     */
    private String targetFolder;
    private boolean isCopyMode = true;
    private GridView gridView;
    /**
     * Null until a load finds at least one item, and set back to null at the start of every load,
     * so code outside the load must check it before use.
     */
    private VideoAdapter adapter;
    /**
     * Locale.ENGLISH keeps month names and the AM/PM marker in English on every device. hh is the
     * 12-hour clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View root = inflater.inflate(R.layout.layout_video_fragment, container, false);

        // Set before setupGrid, which reads the column preference through context.
        context = getActivity();

        setupGrid(root);
        // Loading starts at once. Until it finishes, the grid has no adapter, no tap handling and
        // no working selection.
        new LoadVideosTask().execute();


        return root;
    }

    private void setupGrid(View root) {
        gridView = (GridView) root.findViewById(R.id.gvVideo);

        // Orientation is read from the current configuration, so the column count chosen below
        // matches how the device is held when the view is built.
        int orientation = getResources().getConfiguration().orientation;

        // The preference value must equal one of these labels exactly. Any other value leaves the
        // column count from the layout. For example, "3 in portrait(5 in landscape)" gives 3
        // columns upright and 5 when turned.
        switch (PreferenceHelper.getValue(context, "gridColumn")) {
            case "1(List)":
                gridView.setNumColumns(1);
                break;

            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gridView.setNumColumns(2);
                else gridView.setNumColumns(4);
                break;

            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gridView.setNumColumns(3);
                else gridView.setNumColumns(5);
                break;

            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gridView.setNumColumns(4);
                else gridView.setNumColumns(6);
                break;

        }

        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        // With no listener, modal choice cannot start. The real listener is attached in
        // LoadVideosTask.onPostExecute, and only when at least one video was found.
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A fresh load clears AppData.mediaList and drops the adapter in onPreExecute, so any
     * selection flags held by the old adapter are discarded with it.
     */
    private void refreshMedia() {
        new LoadVideosTask().execute();
    }

    /**
     * The media type this grid keeps: videos. ImageFragment keeps images.
     */
    protected int mediaType() {
        return FileColumns.MEDIA_TYPE_VIDEO;
    }

    /**
     * isCopyMode must be set before this is shown. It picks CopyTask or MoveTask once a target
     * folder is chosen.
     */
    public void showCopyMoveDialog() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);
        // One dialog serves both modes; only this title differs.
        if (isCopyMode)
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        else (
                (TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
            }
        });

        ListView lvFolder = (ListView) dialog.findViewById(R.id.listViewFolder);

        // Albums are loaded only when the shared list is empty; otherwise the cached list is
        // shown.
        if (AppData.albums.size() <= 0)
            MediaUtils.loadAlbums(getActivity());

        // The adapter shares AppData.albums itself, so a clicked row's position indexes the same
        // list the click handler reads below.
        FolderAdapter adapter = new FolderAdapter(context, AppData.albums);
        lvFolder.setAdapter(adapter);
        lvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismiss(dialog);
                File f = new File(AppData.albums.get(position).getPath());
                // targetFolder is the parent directory of the album's path, e.g. a path
                // "a/b/c.mp4" gives "a/b". It is set before the task starts because the task reads
                // it in the background.
                targetFolder = f.getParent();

                if (isCopyMode) {
                    // The folder dialog is already dismissed at this point; the task then shows
                    // its own non-cancelable progress dialog.
                    new CopyTask().execute();
                } else {
                    new MoveTask().execute();
                }

            }
        });

        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
                // A second dialog replaces the first. Its Cancel closes it without starting a
                // task, so no copy or move happens on that path.
                final Dialog newAlbumdialog = new Dialog(context, R.style.CustomDialog);
                newAlbumdialog.setContentView(R.layout.create_new_folder_dialog);

                final EditText txtNewAlbum = (EditText) newAlbumdialog.findViewById(R.id.txtNewAlbum);

                newAlbumdialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(newAlbumdialog);
                    }
                });

                newAlbumdialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is taken exactly as typed; only an empty string is rejected
                        // here.
                        String albumName = txtNewAlbum.getText().toString();
                        // An empty name keeps the dialog open with an error on the field.
                        if (albumName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("ImageAlbum name can not be empty!");
                        } else {
                            // The folder is created under the gallery folder only if it is
                            // missing. An existing folder of that name is used as the target.
                            File albumFile = new File(MediaUtils.getGalleryFolder(), albumName);
                            if (!albumFile.exists())
                                albumFile.mkdir();

                            // The absolute path is stored, so each task builds its destination
                            // files from a full directory path.
                            targetFolder = albumFile.getAbsolutePath();

                            DialogUtils.dismiss(newAlbumdialog);
                            if (isCopyMode) {
                                new CopyTask().execute();
                            } else {
                                new MoveTask().execute();
                            }

                        }
                    }
                });

                newAlbumdialog.show();
            }
        });


        dialog.show();
    }

    /**
     * Draws AppData.mediaList straight from the shared list. Its selection flags exist only while an
     * action mode is active.
     */
    private class VideoAdapter extends BaseAdapter {
        Context context;
        /**
         * Holds only checked positions, so size() is the checked count. When that count is one,
         * keyAt(0) is the single checked index.
         */
        private SparseBooleanArray selectedIds;
        /**
         * One flag per index of AppData.mediaList; it is null until initSelection runs. The tasks,
         * the select-all loops and onDestroyActionMode all loop over its full length.
         */
        public boolean[] selected;

        public VideoAdapter(Context context) {
            this.context = context;
        }

        /**
         * selectedIds is created only in initSelection, so this must not run before an action mode
         * has started.
         */
        public void clearSelection() {
            selectedIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Keeps the boolean array and the sparse set in step. The sparse set holds only true
         * entries, so its size is the number selected.
         */
        public void setItemSelected(int position,
                                    boolean value) {
            // position must be below the length fixed by initSelection, or this write throws.
            selected[position] = value;
            if (value)
                selectedIds.put(position, value);
            else
                selectedIds.delete(position);
            // Redraws every visible row on each toggle, so this row's overlay follows its flag at
            // once.
            notifyDataSetChanged();
        }

        /**
         * Sizes the flags to AppData.mediaList as it is when selection starts. Every later index into
         * selected is an index into that list.
         */
        public void initSelection() {
            // A fresh array each time, so flags from an earlier selection never carry over.
            selected = new boolean[AppData.mediaList.size()];
            selectedIds = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            // Counts the shared list live, so every change to AppData.mediaList must be followed
            // by notifyDataSetChanged on the main thread to keep rows and positions in step.
            return AppData.mediaList.size();
        }

        /**
         * The position itself stands in for both the item and its id.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so no parent layout parameters are generated for
                // the row's root from the XML.
                convertView = LayoutInflater.from(context).inflate(R.layout.album_item_adapter_video, null);

                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgView);
                holder.videoIndicator = (ImageView) convertView.findViewById(R.id.imgVideo);
                holder.selectedOverlay = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                holder.durationText = (TextView) convertView.findViewById(R.id.txtvideoduration);
                // The holder is kept in the view's tag, so a recycled row skips the four
                // findViewById lookups.
                convertView.setTag(holder);
            } else {
                // A recycled row keeps its last overlay, badge and image until the branches below
                // overwrite them.
                holder = (VideoAdapter.ViewHolder) convertView.getTag();
            }

            // Positions map one to one onto AppData.mediaList, so nothing is drawn if the list has
            // been emptied.
            if (AppData.mediaList.size() > 0) {
                // selected is null until initSelection runs in onCreateActionMode. The actionMode
                // check comes first and short-circuits, so the array is only read while a
                // selection is active.
                if (actionMode != null && selected[position]) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }
                if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.videoIndicator.setVisibility(View.VISIBLE);
                    // Both branches load the item's file path through Glide at 250 by 250 with the
                    // placeholder; only the badge and the duration text differ.
                    Glide.with(context).load(AppData.mediaList.get(position).getPath())
                            .apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250))
                            .into(holder.thumbnail);
                    holder.durationText.setText(MediaUtils.formatDuration((AppData.mediaList.get(position)).getDuration()));
                } else {
                    holder.videoIndicator.setVisibility(View.GONE);
                    Glide.with(context).load(AppData.mediaList.get(position).getPath())
                            .apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250))
                            .into(holder.thumbnail);
                }
            }

            return convertView;
        }


        /**
         * Created once per inflated row and reused along with that row.
         */
        public class ViewHolder {
            ImageView thumbnail;
            ImageView videoIndicator;
            RelativeLayout selectedOverlay;
            TextView durationText;
        }

    }

    /**
     * Re-sorts the shared list by the saved preference before redrawing, so positions follow the
     * new order.
     */
    public void sortMedia() {
        MediaUtils.sortMediaFromPrefs(getActivity());
        // adapter is null while the tab has shown no video.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Re-applies the column count and redraws only when no selection is active and the adapter
     * exists. adapter is set only after a load that found videos.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (actionMode == null) {
            if (adapter != null) {
                // Read again because the device may have been turned, or the preference changed on
                // another screen, while this fragment was paused.
                int orientation = getResources().getConfiguration().orientation;
                switch (PreferenceHelper.getValue(context, "gridColumn")) {
                    case "1(List)":
                        gridView.setNumColumns(1);
                        break;

                    case "2 in portrait(4 in landscape)":
                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                            gridView.setNumColumns(2);
                        else gridView.setNumColumns(4);
                        break;

                    case "3 in portrait(5 in landscape)":
                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                            gridView.setNumColumns(3);
                        else gridView.setNumColumns(5);
                        break;

                    case "4 in portrait(6 in landscape)":
                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                            gridView.setNumColumns(4);
                        else gridView.setNumColumns(6);
                        break;

                }
                // With an empty list there is nothing to redraw.
                if (AppData.mediaList.size() > 0)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same mapping as setupGrid, run again on rotation. The "1(List)" choice stays at one column
     * in both orientations.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        switch (PreferenceHelper.getValue(context, "gridColumn")) {
            case "1(List)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gridView.setNumColumns(1);
                else gridView.setNumColumns(1);
                break;

            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gridView.setNumColumns(2);
                else gridView.setNumColumns(4);
                break;

            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gridView.setNumColumns(3);
                else gridView.setNumColumns(5);
                break;

            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gridView.setNumColumns(4);
                else gridView.setNumColumns(6);
                break;

        }
    }

    /**
     * Deletes each selected item's file and, when that succeeds, its database record. It then
     * finishes the action mode and reloads the grid.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        ImageDatabase db;
        Dialog progressDialog;
        /**
         * Set by any failed delete or by an exception. onPostExecute reads it once to choose the
         * toast text.
         */
        boolean failed;

        /**
         * The loop runs inside a single try, so an exception stops the remaining items but leaves
         * the ones already handled deleted. The database record and list entry go only when
         * deleteMedia reports success; an exception or a failed delete is reported as a failure.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Walks from the last index down. AppData.mediaList is left as it is here: the
                // grid reloads it in onPostExecute (refreshMedia), on the main thread that draws it,
                // so every index i still matches AppData.mediaList as it was when selection
                // began, as the selected array does.
                for (int i = adapter.selected.length-1; i>=0; i--)
                    if (adapter.selected[i]) {
                        // Example: with selected = [true, false, true], index 2 is handled before
                        // index 0, and each pass reads AppData.mediaList.get(i) once for the file
                        // and again for the record's id.
                        if (MediaUtils.deleteMedia(context, AppData.mediaList.get(i))) {
                            db.deleteMedia(AppData.mediaList.get(i).getId());
                        } else failed = true;
                    }
            } catch (Exception e) {
                e.printStackTrace();
                // Catching here ends the loop early, so items at lower indexes keep their files
                // and records.
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closed on the main thread, after doInBackground has returned and no longer uses it.
            db.close();
            DialogUtils.dismiss(progressDialog);
            // Finishing the mode calls onDestroyActionMode, which clears the flags and sets
            // actionMode to null.
            if (actionMode != null)
                actionMode.finish();

            Toast.makeText(context, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            // Redraws with the list as it stands; refreshMedia then clears it, reloads it and
            // replaces this adapter.
            adapter.notifyDataSetChanged();
            refreshMedia();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The database is opened here and closed in onPostExecute, so it stays open for the
            // whole background loop.
            db = new ImageDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Non-cancelable, so the selection read in doInBackground cannot change while the task
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Copies only, leaving AppData.mediaList and the database untouched, so the grid needs no redraw
     * afterwards.
     */
    private class CopyTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Nothing is removed from the list here, so counting down changes only the order
                // in which files are copied.
                for (int i = adapter.selected.length-1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File src = new File(AppData.mediaList.get(i).getPath());
                        // Example: src "a/b/c.mp4" with targetFolder "x" gives dst "x/c.mp4".
                        File dst = new File(targetFolder, src.getName());
                        String absPath = src.getAbsolutePath();
                        // The copy keeps the source file name inside targetFolder. The media scan
                        // runs only when the copy reports success and the file is present. An item
                        // already in targetFolder has nothing to copy; another file of that name
                        // there is left as it is, and that copy counts as failed.
                        if (NameValidator.validateName(src, dst, context) && MediaUtils.copyFileContent(absPath, dst.getAbsolutePath())) {
                            if (dst.exists())
                                MediaUtils.notifyMediaScan(context, dst);
                        } else failed |= !dst.equals(src);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception stops the remaining copies; the ones already written stay in
                // targetFolder.
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismiss(progressDialog);
            // Ends the selection. No reload follows, since the list has not changed.
            if (actionMode != null)
                actionMode.finish();

            Toast.makeText(context, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The database is opened in onPreExecute and closed in onPostExecute around the background
     * loop.
     */
    private class MoveTask extends AsyncTask<Void, Void, Void> {
        ImageDatabase db;
        Dialog progressDialog;
        boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Counts down as DeleteTask does. The list is reloaded only in onPostExecute, so
                // index i keeps matching the selection throughout.
                for (int i = adapter.selected.length-1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File src = new File(AppData.mediaList.get(i).getPath());
                        File dst = new File(targetFolder, src.getName());
                        String absPath = src.getAbsolutePath();
                        // Copy and then delete. The source and its record are removed only after
                        // the copy reports success and the destination file exists. An item already
                        // in targetFolder has nothing to move; another file of that name there is
                        // left as it is, and that move counts as failed.
                        if (NameValidator.validateName(src, dst, context) && MediaUtils.copyFileContent(absPath, dst.getAbsolutePath())) {
                            if (dst.exists()) {
                                // The new file is scanned before the source is deleted. If that
                                // delete fails, both files remain on disk and the move counts as
                                // failed.
                                MediaUtils.notifyMediaScan(context, dst);
                                if (MediaUtils.deleteMedia(context, AppData.mediaList.get(i))) {
                                    // Removes the source item's record, found by its id in the
                                    // list as it was when the selection began.
                                    db.deleteMedia(AppData.mediaList.get(i).getId());
                                } else failed = true;
                            }
                        } else failed |= !dst.equals(src);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception stops the remaining items; the ones already moved stay moved.
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            db.close();
            DialogUtils.dismiss(progressDialog);
            if (actionMode != null)
                actionMode.finish();

            Toast.makeText(context, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            // Reloads so that moved items leave the grid. Unlike DeleteTask, no
            // notifyDataSetChanged comes first.
            refreshMedia();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db = new ImageDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Builds one Uri per selected item on the background thread, then hands the whole list to the
     * share call on the UI thread.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        /**
         * A raw list of Uri values. It is filled on the worker thread and read on the main thread
         * only after doInBackground returns.
         */
        ArrayList uris = new ArrayList();

        @Override
        protected Void doInBackground(Void... params) {
            int j = 0;
            // Walks the flags upwards, so the Uris follow grid order.
            while (j < adapter.selected.length) {
                try {
                    if (adapter.selected[j]) {
                        File file = new File(AppData.mediaList.get(j).getPath());
                        try {
                            // The authority is the package name plus ".provider" and has to match
                            // the provider the app declares. If getUriForFile throws, a plain file
                            // Uri is shared instead.
                            Uri u = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".provider", file);
                            uris.add(u);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uris.add(Uri.fromFile(file));
                        }
                    }
                    j++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismiss(progressDialog);
            if (actionMode != null)
                actionMode.finish();

            // The list is handed over after the action mode has ended; finishing the mode does not
            // touch uris.
            MediaUtils.shareImages(context, uris);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Cleared here so a reused list never carries Uris from an earlier share.
            uris.clear();
        }
    }

    /**
     * Reads the media store afresh, refills AppData.mediaList from AppData.allMedia, sorts it, then
     * builds the adapter and the click and selection listeners.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs first so that the filter below reads freshly loaded AppData.allMedia.
            MediaUtils.loadMediaItems(context);
            // Only items of mediaType() are copied from AppData.allMedia into AppData.mediaList:
            // type 3 here, the same type getView uses for the video badge.
            for (MediaItem mediaItem : AppData.allMedia) {
                if (mediaItem.getType() == mediaType()) {
                    // Items are added from the worker thread while the grid has no adapter, since
                    // onPreExecute detached it, so no row reads the list during the fill.
                    AppData.mediaList.add(mediaItem);

                }
            }
            // Sorted before onPostExecute builds the adapter, so positions follow the saved order
            // from the first draw.
            MediaUtils.sortMediaFromPrefs(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With no videos there is no adapter and no click or choice listener, and only the
            // toast is shown.
            if (AppData.mediaList.size() > 0) {
                // A new adapter on each load; its selection arrays stay null until an action mode
                // starts.
                adapter = new VideoAdapter(getActivity());
                gridView.setAdapter(adapter);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // "flag" equal to "1" turns the next tap into a selection start instead of
                        // opening the video.
                        if (PreferenceHelper.getValue(context, "flag").equalsIgnoreCase("1")) {
                            // Trigger the grid's hidden long-press handling to enter selection mode
                            try {
                                Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                method.setAccessible(true);
                                // The id argument is adapter.getItem(position), which is the
                                // position itself, widened to long by the reflective call.
                                method.invoke(gridView, view, position, adapter.getItem(position));

                                Field field = AbsListView.class.getDeclaredField("mTouchMode");
                                field.setAccessible(true);
                                field.setInt(gridView, -1); // AbsListView.TOUCH_MODE_REST

                                // Clears the pressed state that the simulated long press left on
                                // the grid and the row.
                                gridView.setPressed(false);
                                view.setPressed(false);

                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                            // Reset after one use, so only a single tap starts a selection. A
                            // reflection failure is printed and the flag is still reset.
                            PreferenceHelper.setValue(context, "flag", "0");

                        }
                        else {
                            // "PlayVideoImd" equal to "1" plays a video (type 3) straight away. Any
                            // other value, or an image, opens ShowImageActivity at this grid
                            // position, which is also the item's index in AppData.mediaList.
                            if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO && PreferenceHelper.getValue(context, "PlayVideoImd").equals("1")) {
                                MediaUtils.openVideo(context, AppData.mediaList.get(position).getPath());
                            } else {
                                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                                // Only the index is passed; the path is not sent with it.
                                intent.putExtra(AppData.EXTRA_POSITION, position);
                                startActivity(intent);
                            }
                        }
                    }
                });

                gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // Title shows checked over total, e.g. "3 / 20".
                        mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
                        // position is the grid position, which is also the index into
                        // AppData.mediaList and adapter.selected.
                        adapter.setItemSelected(position, checked);
                        // Rename and Detail act on selectedPosition, and are shown only
                        // while exactly one item is checked: that one.
                        if (adapter.selectedIds.size() == 1) selectedPosition = adapter.selectedIds.keyAt(0);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Stored so that getView and the tasks can tell a selection is active and
                        // finish it later.
                        actionMode = mode;
                        // Must come first: onItemCheckedStateChanged writes into selected and
                        // selectedIds, and this call creates both.
                        adapter.initSelection();
                        MenuInflater menuInflater = mode.getMenuInflater();
                        // Its items are handled by id in onActionItemClicked below.
                        menuInflater.inflate(R.menu.select_options, menu);
                        return true;
                    }

                    @Override

                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // False tells the framework the menu needs no update.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                        switch (item.getItemId()) {

                            // The task starts at once; no confirmation is asked.
                            case R.id.menu_delete:

                                new DeleteTask().execute();
                                break;
                            case R.id.menu_share:

                                new ShareTask().execute();
                                break;

                            case R.id.icon_menu:


                                // The popup is anchored to the overflow item's own view, looked up
                                // in the activity by the same id.
                                final View itemView = getActivity().findViewById(R.id.icon_menu);
                                popupMenu = new PopupMenu(getActivity(), itemView);
                                popupMenu.inflate(R.menu.list_selection_menu);
                                menu = popupMenu.getMenu();

                                final int total = adapter.getCount();
                                int selected = adapter.selectedIds.size();

                                // Edit and Set As are always hidden in this menu, whatever the
                                // selection.
                                menu.findItem(R.id.Edit_item).setVisible(false);
                                menu.findItem(R.id.SetAs).setVisible(false);
                                // The title follows the count: fewer selected than total offers
                                // "Select All", all selected offers "DeSelect".
                                if (selected < total)
                                    menu.findItem(R.id.select_all).setTitle("Select All");
                                else if (selected == total)
                                    menu.findItem(R.id.select_all).setTitle("DeSelect");

                                // With more than one item checked, only actions that work on the
                                // whole selection remain.
                                if (gridView.getCheckedItemCount() > 1) {
                                    menu.findItem(R.id.Edit_item).setVisible(false);
                                    menu.findItem(R.id.Detail).setVisible(false);
                                    menu.findItem(R.id.Rename).setVisible(false);
                                    menu.findItem(R.id.SetAs).setVisible(false);

                                }
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {

                                        switch (item.getItemId()) {
                                            case R.id.Add_to_private:
                                                // Each task started from this popup finishes the
                                                // action mode when it ends. Detail, Set As and
                                                // Rename leave the mode open.
                                                new MoveToPrivateTask().execute();
                                                break;
                                            case R.id.Detail:
                                                final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                                                detailsDialog.setContentView(R.layout.image_detail_dialog);
                                                try {
                                                    // Any exception while filling the rows is printed,
                                                    // and the dialog still opens with the rows set so
                                                    // far.
                                                    selectedFile = new File(AppData.mediaList.get(selectedPosition).getPath());
                                                    ((TextView) detailsDialog.findViewById(R.id.txtTitle)).setText(selectedFile.getName());
                                                    ((TextView) detailsDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppData.mediaList.get(selectedPosition).getDateTaken())));
                                                    ((TextView) detailsDialog.findViewById(R.id.txtSize)).setText(MediaUtils.formatFileSize(selectedFile.length()));
                                                    ((TextView) detailsDialog.findViewById(R.id.txtPath)).setText(selectedFile.getAbsolutePath());

                                                    // Videos (type 3) have no width or height rows.
                                                    if (AppData.mediaList.get(selectedPosition).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                                                        detailsDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                                        detailsDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                                                    } else {
                                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                                        // Reads only the image bounds into outWidth and
                                                        // outHeight without decoding the pixels.
                                                        options.inJustDecodeBounds = true;
                                                        // With inJustDecodeBounds set, decodeFile returns no
                                                        // bitmap; only outWidth and outHeight are read from
                                                        // options.
                                                        BitmapFactory.decodeFile(AppData.mediaList.get(selectedPosition).getPath(), options);

                                                        ((TextView) detailsDialog.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
                                                        ((TextView) detailsDialog.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                detailsDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        DialogUtils.dismiss(detailsDialog);
                                                    }
                                                });

                                                detailsDialog.show();
                                                break;

                                            case R.id.SetAs:
                                                try {
                                                    selectedFile = new File(AppData.mediaList.get(selectedPosition).getPath());
                                                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    intent.setDataAndType(Uri.fromFile(selectedFile), "image/*");
                                                    intent.putExtra("mimeType", "image/*");
                                                    // Started through a chooser so the user picks the
                                                    // receiving app; any exception is printed and
                                                    // ignored.
                                                    context.startActivity(Intent.createChooser(intent, "Set as"));

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case R.id.copy_item:
                                                // Set before the dialog opens, because the dialog
                                                // reads it for the title and again when a folder is
                                                // chosen.
                                                isCopyMode = true;
                                                showCopyMoveDialog();
                                                break;
                                            case R.id.Move_item:
                                                isCopyMode = false;
                                                showCopyMoveDialog();
                                                break;

                                            case R.id.Rename:
                                                final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                                                dialog.setContentView(R.layout.dialog_for_rename);

                                                TextView txtDialogCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                                                TextView txtDialogConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                                                final EditText txtRename = (EditText) dialog.findViewById(R.id.txtRename);
                                                try {
                                                    // selectedPosition is read when the dialog opens,
                                                    // and the confirm handler below reads it again when
                                                    // tapped.
                                                    selectedFile = new File(AppData.mediaList.get(selectedPosition).getPath());
                                                    // Shows the name without its extension, e.g.
                                                    // "clip.mp4" becomes "clip". A name with no dot
                                                    // makes substring throw; this is caught and the
                                                    // field stays empty.
                                                    String fileName = selectedFile.getName().substring(0, selectedFile.getName().lastIndexOf("."));
                                                    txtRename.setText(fileName);
                                                    // The cursor goes after the last character, so
                                                    // typing extends the name.
                                                    txtRename.setSelection(fileName.length());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        DialogUtils.dismiss(dialog);
                                                    }
                                                });
                                                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        try {
                                                            String newName = txtRename.getText().toString();
                                                            // Only an empty name is refused here; any other
                                                            // check is left to MediaUtils.renameMedia.
                                                            if (newName.isEmpty()) {
                                                                txtRename.requestFocus();
                                                                txtRename.setError("Image name can not be empty!");
                                                            } else {
                                                                // The old extension is put back, so typing "trip"
                                                                // for "clip.mp4" renames it to "trip.mp4".
                                                                String extension = selectedFile.getName().substring(selectedFile.getName().lastIndexOf("."), selectedFile.getName().length());
                                                                String newFileName = newName + extension;

                                                                String newPath = MediaUtils.renameMedia(getActivity(), AppData.mediaList.get(selectedPosition), newFileName);
                                                                // A null result means the rename did not happen. The
                                                                // dialog stays open with a toast so another name can
                                                                // be tried.
                                                                if (newPath != null) {
                                                                    // Only the item's path changes. The grid is not
                                                                    // redrawn and the action mode stays open.
                                                                    AppData.mediaList.get(selectedPosition).setPath(newPath);
                                                                    DialogUtils.dismiss(dialog);

                                                                } else
                                                                    Toast.makeText(getActivity(), "Try different name", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();

                                                        }

                                                    }
                                                });
                                                dialog.show();

                                                break;


                                            case R.id.select_all:

                                                if (menu.findItem(R.id.select_all).getTitle() != "Select All"
                                                        && menu.findItem(R.id.select_all).getTitle() == "DeSelect") {
                                                    // setItemChecked also fires
                                                    // onItemCheckedStateChanged in modal mode, which
                                                    // updates selectedIds and the title for each
                                                    // position.
                                                    for (int i = 0; i < adapter.selected.length; i++) {
                                                        // selected is written directly here, and written
                                                        // again through setItemSelected when setItemChecked
                                                        // fires the checked-state callback.
                                                        adapter.selected[i] = false;
                                                        gridView.setItemChecked(i, false);
                                                    }
                                                } else {
                                                    // Example: with 5 of 20 checked, the title is
                                                    // "Select All", so this loop checks all 20 and each
                                                    // call updates the count in the mode title.
                                                    for (int i = 0; i < adapter.selected.length; i++) {
                                                        adapter.selected[i] = true;
                                                        gridView.setItemChecked(i, true);
                                                    }
                                                }
                                                break;
                                        }
                                        // Returning false reports the popup click as not consumed.
                                        return false;
                                    }
                                });
                                popupMenu.show();

                                break;
                        }

                        // false is returned whether or not an item was handled.
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Clears the flags, then the sparse set. actionMode becomes null so
                        // getView stops drawing the selection overlay.
                        for (int i = 0; i < adapter.selected.length; i++) {
                            adapter.selected[i] = false;
                        }
                        // Needs selectedIds, which initSelection created when this mode began.
                        adapter.clearSelection();
                        actionMode = null;
                    }
                });
            } else {

                // Shown for this grid and for the image grid alike, since ImageFragment reuses
                // this task.
                Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Clears the shared list and drops the adapter before the background pass refills it,
            // so loading again does not add each video twice.
            super.onPreExecute();
            AppData.mediaList.clear();
            adapter = null;
            // Detaching the adapter stops the grid from reading the list while the worker thread
            // refills it.
            gridView.setAdapter(null);
        }
    }

    /**
     * Moves each selected item to a new file with a generated name, records it as private and
     * removes it from the list and the database.
     */
    private class MoveToPrivateTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ImageDatabase db;
        boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Counts down as DeleteTask does, and as there, AppData.mediaList is left to the
                // reload in onPostExecute.
                for (int i = adapter.selected.length-1; i >= 0; i--)
                    if (adapter.selected[i]) {
                        File fileToMove = new File(AppData.mediaList.get(i).getPath());
                        // The copy gets a 30-character generated name in the same folder, so the
                        // original file name does not appear next to it.
                        File newFile = new File(fileToMove.getParent() + File.separator + (new RandomNameGenerator(30).generate()));
                        // The original is touched only if the copy reports success and the new
                        // file exists. A failed copy leaves the original and its record as they
                        // were and sets failed.
                        if (MediaUtils.copyFileContent(fileToMove.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                // An original that cannot be deleted keeps its record and entry, and its copy goes.
                                if (!MediaUtils.deleteMedia(context, AppData.mediaList.get(i))) { newFile.delete(); failed = true; continue; }
                                // insertPrivate runs before deleteMedia, so it reads the original
                                // item, and the private record is stored under the new path.
                                db.insertPrivate(AppData.mediaList.get(i), newFile.getAbsolutePath());
                                // Removes the original item's record, found by its id.
                                db.deleteMedia(AppData.mediaList.get(i).getId());
                            }

                        } else failed = true;
                    }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception stops the remaining items; the ones already made private stay
                // private.
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismiss(progressDialog);
            // Closed after the worker thread's loop has finished with it.
            db.close();
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(context, failed ? "Add to private failed" : "Added to private", Toast.LENGTH_SHORT).show();

            // Redraws and then reloads, as DeleteTask does; the reload replaces this adapter.
            adapter.notifyDataSetChanged();
            refreshMedia();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened here for the whole loop and closed in onPostExecute.
            db = new ImageDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
