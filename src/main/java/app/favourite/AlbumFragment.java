/*
 * Shows the albums held in the shared AppData.moments list as a grid. Tapping an album opens
 * MomentImageClass for it, and each cell has a menu to move the album to private storage, delete
 * it, show its detail or rename its folder. onResume runs ScanTask, which reloads media and
 * moments through MediaUtils, unless the static intentFired flag shows the user is returning from
 * an activity this fragment launched. DeleteTask and MoveToPrivateTask change the AppData lists
 * and ImageDatabase on a background thread, then call notifyDataSetChanged so AlbumAdapter copies
 * AppData.moments again. Each task shows a non-cancelable progress dialog from onPreExecute until
 * its post-execute step.
 */
package app.favourite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetia.photogallery.Classes.MomentImageClass;
import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.RandomNameGenerator;
import com.bridetia.photogallery.R;

import java.io.File;
import java.util.ArrayList;

import files.FileMoveTask;
import files.MoveCallback;
import files.NameValidator;
import model.Album2;
import model.MediaItem;

/**
 * Keeps no album list of its own. The grid and every action read the static lists in AppData, so
 * those lists must be filled by ScanTask before a grid position means anything.
 */
public class AlbumFragment extends Fragment {
    /**
     * Static, so the flag is shared by every instance of this fragment. The startActivity override
     * sets it and onResume() clears it.
     */
    private static boolean intentFired = false;
    /**
     * Found in onCreateView. setupGrid dereferences it, so setupGrid has to run after the layout
     * is inflated.
     */
    private GridView gridView;
    /**
     * Cached in onCreateView and used as the Context for the adapter, the databases, MediaUtils
     * calls and toasts inside the tasks.
     */
    private Activity activity;
    /**
     * Written with the grid position on each tap.
     */
    private int selectedPosition = 0;
    /**
     * Moment name of the tapped album, sent to MomentImageClass under AppData.EXTRA_ALBUM_NAME.
     */
    private String selectedAlbum;
    /**
     * Null until setupGrid runs. onResume and ScanTask check for null before notifying it.
     */
    private AlbumAdapter adapter;

    /**
     * Builds a fresh AlbumAdapter, whose snapshot of AppData.moments is taken at construction, and
     * wires taps to open the tapped album.
     */
    private void setupGrid() {
        Log.i("Gallery", "AlbumFragment Loading");
        adapter = new AlbumAdapter(activity);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // position indexes AppData.moments, the list the adapter copies.
                selectedAlbum = AppData.moments.get(position).getMoment();
                // Launching goes through this fragment's startActivity override, which sets
                // intentFired so the next onResume skips the rescan.
                Intent intent = new Intent(getActivity(), MomentImageClass.class);
                intent.putExtra(AppData.EXTRA_ALBUM_NAME, selectedAlbum);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before setupGrid because the adapter is constructed with this Context.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_moment1, container, false);
        gridView = view.findViewById(R.id.gvTimeLineItem);

        // setNestedScrollingEnabled exists only from API 21. Older devices keep the grid's default
        // scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
        setupGrid();
        return view;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call made on this fragment passes through here, including the grid
        // taps.
        Log.i("Gallery", "Fire Intent");
        intentFired = true;
        super.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescan only when not coming back from an activity this fragment started
        if (!intentFired) {
            // Example: on first display intentFired is false, so a full scan runs. After coming
            // back from MomentImageClass it is true, so only the adapter refresh below can happen.
            new ScanTask().execute();
        } else if (AppData.mediaList.size() > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Cleared on every pass, so the next call to onResume() rescans unless another launch from this
        // fragment happens first.
        intentFired = false;
    }

    private class ScanTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the main thread before the scan starts. Because it is not cancelable, back
            // cannot close it, and it stays up until finishScan dismisses it.
            progressDialog = new Dialog(getActivity(), R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the background thread through doInBackground. Items are loaded first, then
         * moments, then the moments are ordered from preferences. Any exception is printed and
         * null is still returned, so finishScan still dismisses the dialog and shows whatever the
         * lists hold.
         */
        protected Void scanMedia(Void... params) {
            try {
                MediaUtils.loadMediaItems(getActivity());
                MediaUtils.loadMoments(getActivity());
                MediaUtils.sortMomentsFromPrefs(activity);
                // mediaList is rebuilt as an in-order copy of allMedia after the loads
                // above.
                AppData.mediaList.clear();
                for (MediaItem item : AppData.allMedia) {
                    AppData.mediaList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. The adapter's override copies the freshly
         * loaded moments before the grid redraws.
         */
        protected void finishScan(Void result) {
            super.onPostExecute(result);
            DialogUtils.dismiss(progressDialog);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return scanMedia(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishScan(aVoid);
        }

    }

    /**
     * Deletes every file in allMedia whose moment matches the given album, then drops
     * the album.
     */
    private class DeleteTask extends AsyncTask<Album2, Void, String> {
        /**
         * Opened on the main thread in onPreExecute and closed in onDeleteFinished.
         */
        ImageDatabase database;
        Dialog progressDialog;
        /**
         * Set when any file delete fails. It picks the toast even when the task result is
         * "success".
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new ImageDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the background thread through doInBackground. Only params[0] is used.
         */
        protected String deleteAlbum(Album2... params) {
            try {
                // Walking from the last index down means remove(i) shifts only entries that were
                // already visited. With five items, removing index 3 moves the old index 4 into 3,
                // and the loop goes on to 2 untouched.
                for (int i = AppData.allMedia.size() - 1; i >= 0; i--) {
                    // A null moment on an item throws here. The catch then returns null, and
                    // the failure is shown.
                    if (AppData.allMedia.get(i).getMoment().equals(params[0].getMoment())) {
                        boolean success = MediaUtils.deleteMedia(activity, AppData.allMedia.get(i));
                        // The database row and the list entry go only when the file delete
                        // succeeds. Files that fail stay listed and the failure is shown, while the
                        // album entry is still removed below.
                        if (success) {
                            database.deleteMedia(AppData.allMedia.get(i).getId());
                            AppData.allMedia.remove(i);
                        } else failed = true;
                    }
                }
                // List.remove(Object) drops the first element equal to params[0]. The menu passes
                // AppData.moments.get(position), so that same element matches.
                AppData.moments.remove(params[0]);
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Three outcomes: "success" with failed false shows "Delete successful", "success" with
         * failed true shows "Delete failed", and null shows "Delete failed".
         */
        protected void onDeleteFinished(String result) {
            super.onPostExecute(result);
            DialogUtils.dismiss(progressDialog);
            try {
                // Closed inside the try, so an exception from close skips both the refresh and the
                // toast.
                database.close();
                if (result != null && result.equals("success")) {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(activity, "Delete failed", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Album2... moments) {
            return deleteAlbum(moments);
        }

        @Override
        protected void onPostExecute(String s) {
            onDeleteFinished(s);
        }
    }

    /**
     * Moves every item in mediaList from the given album to a randomly named copy and updates the
     * database.
     */
    private class MoveToPrivateTask extends AsyncTask<Album2, Void, String> {
        /**
         * Opened in onPreExecute and closed in onMoveFinished, as in DeleteTask.
         */
        com.bridetia.photogallery.ModelUtils.ImageDatabase database;
        Dialog progressDialog;
        /**
         * Set when a copy or an original delete fails. It decides the toast together with the
         * result string.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new com.bridetia.photogallery.ModelUtils.ImageDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        // Copies every file of the album under a random name, then drops the original
        protected String moveAlbum(Album2... params) {
            try {
                // Same backwards walk as the delete, for the same reason, but over mediaList.
                for (int i = AppData.mediaList.size() - 1; i >= 0; i--) {
                    if (AppData.mediaList.get(i).getMoment().equals(params[0].getMoment())) {
                        File original = new File(AppData.mediaList.get(i).getPath());
                        // The copy goes in the same directory as the original, under a
                        // 30-character name from RandomNameGenerator. No extension is added to it.
                        File newFile = new File(original.getParent() + File.separator + new RandomNameGenerator(30).generate());
                        // The copy is made before anything is removed, so a failed copy leaves the
                        // original untouched.
                        boolean copied = MediaUtils.copyFileContent(original.getAbsolutePath(), newFile.getAbsolutePath());
                        // The original is deleted only after the copy reports success and the new
                        // file exists. Otherwise, or when the delete fails, that item stays in place
                        // and its copy goes.
                        if (copied && newFile.exists()) {
                            // When the original cannot be deleted, the copy is removed and
                            // continue skips the database update and the list removal, so the item
                            // stays listed.
                            if (!MediaUtils.deleteMedia(activity, AppData.mediaList.get(i))) { newFile.delete(); failed = true; continue; }
                            // The private row is inserted from the item still at index i, with the
                            // copy's path, before its media row is deleted.
                            database.insertPrivate(AppData.mediaList.get(i), newFile.getAbsolutePath());
                            database.deleteMedia(AppData.mediaList.get(i).getId());
                            // Only mediaList loses the entry. The backward walk keeps the lower
                            // indices valid.
                            AppData.mediaList.remove(i);
                        } else failed = true;
                    }
                }
                // The album is dropped from moments even when some items failed to move.
                AppData.moments.remove(params[0]);
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Same toast logic as onDeleteFinished: "success" without failures shows "Added to
         * private", and anything else shows "Add to private failed".
         */
        protected void onMoveFinished(String result) {
            super.onPostExecute(result);
            DialogUtils.dismiss(progressDialog);
            try {
                database.close();
                if (result != null && result.equals("success")) {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity, failed ? "Add to private failed" : "Added to private", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(activity, "Add to private failed", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Album2... moments) {
            return moveAlbum(moments);
        }

        @Override
        protected void onPostExecute(String s) {
            onMoveFinished(s);
        }
    }

    /**
     * Draws a copy of AppData.moments taken at each notifyDataSetChanged: the scan and the tasks
     * change the shared list off the main thread, while the grid may lay out.
     */
    private class AlbumAdapter extends BaseAdapter {
        /**
         * Used for Glide, the popup menu and the dialogs built from each cell.
         */
        Context context;
        /**
         * First snapshot, taken when the adapter is constructed in setupGrid.
         */
        ArrayList<Album2> moments = new ArrayList<>(AppData.moments);

        public AlbumAdapter(Context context) {
            this.context = context;
        }

        /**
         * The reference is replaced before super.notifyDataSetChanged, so the grid's next getCount
         * and getView calls read the new copy.
         */
        @Override
        public void notifyDataSetChanged() {
            moments = new ArrayList<>(AppData.moments);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return moments.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the album. Callers read AppData.moments directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on each call. convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.moment_album_adapter, parent, false);

            final TextView txtAlbum = view.findViewById(R.id.txtAlbum);
            final TextView txtCount = view.findViewById(R.id.txtCount);

            // Glide loads the album's cover path into imgCover at 250 by 250, showing the
            // placeholder until the image arrives.
            com.bumptech.glide.Glide.with(context).load(moments.get(position).getPath()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.placeholder).override(250, 250)).into((ImageView) view.findViewById(R.id.imgCover));
            txtAlbum.setText(moments.get(position).getMoment());
            // The count is wrapped in parentheses. A count of 12 shows "(12)".
            txtCount.setText("(" + moments.get(position).getCount() + ")");

            view.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popup.PopupItem item1 = new popup.PopupItem(1, "Add to private", null);
                    popup.PopupItem item2 = new popup.PopupItem(2, "Delete", null);
                    popup.PopupItem item3 = new popup.PopupItem(3, "Detail", null);
                    popup.PopupItem item4 = new popup.PopupItem(4, "Rename", null);
                    // The action ids 1 to 4 given to the items above are the cases handled in the
                    // switch below.
                    final popup.PopupMenu2 menu = new popup.PopupMenu2(context, LinearLayout.VERTICAL);
                    menu.addItem(item1);
                    menu.addItem(item2);
                    menu.addItem(item3);
                    menu.addItem(item4);

                    menu.show(v);
                    // Set synchronously right after show, so the listener is in place before any
                    // item can be tapped.
                    menu.setItemClickListener(new popup.PopupMenu2.ItemClickListener() {
                        @Override
                        public void onItemClick(popup.PopupMenu2 source, int pos, int actionId) {

                            // Every case reads AppData.moments.get(position) at tap time, not the
                            // adapter's snapshot, so the position indexes the shared list as it is
                            // at that moment.
                            switch (actionId) {
                                case 1:
                                    MoveToPrivateTask moveToPrivateTask = new MoveToPrivateTask();
                                    // Starts at once, with no confirmation dialog.
                                    moveToPrivateTask.execute(AppData.moments.get(position));
                                    break;
                                case 2:
                                    final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                                    dialog.setContentView(R.layout.delete_dialog);
                                    final TextView txtDialogCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                                    final TextView txtDialogConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                                    TextView txtWarning = (TextView) dialog.findViewById(R.id.txtWarning);
                                    // The warning uses the album's count, not the number of files
                                    // actually found by DeleteTask.
                                    txtWarning.setText("Are you sure to delete " + AppData.moments.get(position).getCount() + " files?");
                                    txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismiss(dialog);
                                        }
                                    });
                                    txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // This dialog is dismissed before DeleteTask shows its
                                            // own progress dialog.
                                            DialogUtils.dismiss(dialog);
                                            DeleteTask deleteTask = new DeleteTask();
                                            deleteTask.execute(AppData.moments.get(position));
                                        }
                                    });
                                    dialog.show();
                                    break;
                                case 3:
                                    // Only shows information. No list or file is changed.
                                    MediaUtils.showMomentDetail(context, AppData.moments.get(position));
                                    break;
                                case 4:
                                    final Dialog renameDialog = new Dialog(context, R.style.CustomDialog);
                                    renameDialog.setContentView(R.layout.dialog_for_rename);
                                    final TextView txtRenameDialogCancel = (TextView) renameDialog.findViewById(R.id.txtDialogCancel);
                                    final TextView txtRenameDialogConfirm = (TextView) renameDialog.findViewById(R.id.txtDialogConfirm);
                                    final EditText txtRename = (EditText) renameDialog.findViewById(R.id.txtRename);
                                    // The field is prefilled with the full path of the month's cover
                                    // item, and the cursor is placed at its end.
                                    String path = AppData.moments.get(position).getPath();
                                    txtRename.setText(path);
                                    txtRename.setSelection(path.length());

                                    txtRenameDialogCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismiss(renameDialog);
                                        }
                                    });
                                    txtRenameDialogConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            try {
                                                // The text is used as the new folder's name under
                                                // the album folder's parent. For a cover at
                                                // /a/b/Album/x.jpg, albumFolder is /a/b/Album and
                                                // newFolder is /a/b/ followed by the text.
                                                String newName = txtRename.getText().toString();
                                                if (!newName.isEmpty()) {
                                                    File coverFile = new File(AppData.moments.get(position).getPath());
                                                    File albumFolder = coverFile.getParentFile();
                                                    File newFolder = new File(albumFolder.getParentFile(), newName);
                                                    // NameValidator gives the verdict. When it returns
                                                    // false, a toast is shown and the dialog stays open
                                                    // for another try.
                                                    boolean nameValid = NameValidator.validateName(albumFolder, newFolder, context);
                                                    if (nameValid) {
                                                        // Constructs a FileMoveTask with the old and new
                                                        // folder paths and a MoveCallback whose Handler is
                                                        // bound to the main looper. The dialog closes right
                                                        // after.
                                                        new FileMoveTask(albumFolder.getAbsolutePath(), newFolder.getAbsolutePath(), new MoveCallback(context, new Handler(context.getMainLooper())));
                                                        DialogUtils.dismiss(renameDialog);
                                                    } else {
                                                        Toast.makeText(context, "Try different name", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    // An empty name keeps the dialog open and puts an
                                                    // error on the field.
                                                    txtRename.requestFocus();
                                                    txtRename.setError("ImageAlbum name can not be empty!");
                                                }
                                            } catch (Exception e) {
                                                // An exception, such as a path whose getParentFile
                                                // returns null, is printed and the dialog stays
                                                // open.
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    renameDialog.show();
                                    break;
                            }

                        }
                    });
                    // The dismiss listener does nothing.
                    menu.setDismissListener(new popup.PopupMenu2.DismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                }
            });

            return view;
        }
    }
}
