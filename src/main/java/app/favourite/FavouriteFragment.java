/*
 * Shows the media items held in the image database as a grid, with a selection mode for batch
 * copy, move, delete, share and add-to-private, plus details, rename and set-as for a single item.
 * LoadFilesTask fills the shared AppData.mediaList and installs a fresh GridAdapter and the grid's
 * listeners; the adapter and every task then read that shared list by position. The selection
 * lives in the adapter's checkedState array and checkedPositions map, which are rebuilt when a
 * selection mode starts and read by the background tasks. Those tasks only collect their changes
 * and apply them to the list in onPostExecute, then end the selection mode. The static intentFired
 * flag, set by the startActivity override, makes onResume redraw instead of reloading after a
 * launched screen returns.
 */
package app.favourite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Files.FileColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import adapters.FolderAdapter;
import com.bumptech.glide.request.RequestOptions;
import com.bridetia.photogallery.R;
import com.bridetia.photogallery.Classes.ShowImageActivity;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.ModelUtils.RandomNameGenerator;
import com.bridetia.photogallery.viewInternal.SquareImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import files.NameValidator;
import model.MediaItem;

public class FavouriteFragment extends Fragment
{
    /**
     * Index into AppData.mediaList of the single checked item, used by the details, rename and
     * set-as actions. It changes only when exactly one item is checked, so at other times it keeps
     * its last value.
     */
    int selectedPosition;
    private GridView gridView;
    /**
     * Replaced on every load and sort. The listeners and tasks reach it through this field, so
     * they always see the current instance, and each task reads its checkedState when it runs.
     */
    private GridAdapter adapter;
    /**
     * Captured in onCreateView and used by the dialogs, the tasks and the adapter as their
     * context.
     */
    private Activity activity;
    LinearLayout noMediaLayout;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView reads it to decide
     * whether the selection overlay can show, and each task finishes it once its work is done.
     */
    private ActionMode actionMode;
    private boolean actionModeActive;
    /**
     * Chooses between CopyFilesTask and MoveFilesTask once a folder is picked. The popup's copy
     * and move items set it just before they open the folder dialog.
     */
    private boolean isCopyMode = true;
    /**
     * Written on the main thread by the folder dialog before a copy or move task starts, and read
     * by that task's background loop as the destination directory.
     */
    private String targetFolder;
    /**
     * Formats the item's date taken for the details dialog with English month names and a 12-hour
     * clock with an AM or PM marker, whatever the device locale. It is only used from main-thread
     * menu handlers.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Set by the details, rename and set-as actions. The rename confirm button reads it again to
     * recover the original extension.
     */
    File selectedFile;
    /**
     * Static, so the flag outlives a single fragment instance. It is set by this fragment's
     * startActivity and cleared at the end of onResume().
     */
    private static boolean intentFired;
    /**
     * The most recent popup and its menu. The select-all handler reads back the title that
     * initPopupMenu put on its item to decide between selecting and clearing.
     */
    PopupMenu popupMenu;
    Menu menu;
    boolean pendingLongPress = false;

    /**
     * Launches made through this override tell onResume() to skip the database reload on return. Calls
     * made straight on the activity, as in the set-as action, do not set the flag.
     */
    @Override
    public void startActivity(Intent intent) {
        Log.i("Gallery","Fire Intent");
        intentFired = true;
        super.startActivity(intent);
    }

    /**
     * Re-sorts the shared list by the saved sort preference and redraws the visible cells. A
     * selection in progress ends first, as its positions no longer name the same items.
     */
    public void sortMedia()
    {
        // The sort order comes from saved preferences. After this call, positions in the grid and
        // in any selection no longer match the items they named.
        MediaUtils.sortMediaFromPrefs(getActivity());
        if (actionMode != null) {
            actionMode.finish();
        }
        // The new adapter has no selection arrays yet; they are created by resetSelection when a
        // selection mode next starts.
        adapter = new FavouriteFragment.GridAdapter(getActivity());
        if(adapter !=null)
        {
            // The click and multi-choice listeners belong to the grid, not the adapter, so they
            // keep working after this swap and reach the new adapter through the field.
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    private View rootView;

    public void initState() {
    }

    /**
     * Shows the empty-state layout when the shared list has no items and hides it otherwise, then
     * redraws the grid. For example, a move that takes out the last item leaves the size at 0, so
     * the layout becomes visible.
     */
    private void refreshList() {
        noMediaLayout.setVisibility(AppData.mediaList.size() > 0 ? View.GONE : View.VISIBLE);
        if (adapter != null) adapter.notifyDataSetChanged();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_fragment_favourite, container, false);
        activity = getActivity();
        // The instance is not kept; each task opens and closes its own database.
        new ImageDatabase(activity);

        // Needs the activity field set first, since the adapter it builds keeps that activity for
        // inflating and loading thumbnails.
        setupGridView(rootView);
        initState();

        // Loading runs asynchronously, so the view is returned before any data arrives, and the
        // grid has no adapter or listeners until the task's onPostExecute.
        new LoadFilesTask().execute();
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        // This mapping must stay in step with the one in setupGridView. A preference value that
        // matches no case leaves the current column count unchanged.
        switch (PreferenceHelper.getValue(getActivity(), "gridColumn")) {
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "1(List)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(1);
                }
                break;
        }

    }

    /**
     * Finds the grid and empty-state views, sets the column count from the "gridColumn" preference
     * and the current orientation, and turns on modal multi-choice.
     */
    private void setupGridView(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gvFavourite);
        noMediaLayout = (LinearLayout) rootView.findViewById(R.id.rlNoMedia);
        int orientation = getResources().getConfiguration().orientation;
        // Mapping from preference text to portrait and landscape column counts; the list option
        // uses a single column in both orientations.
        switch (PreferenceHelper.getValue(getActivity(), "gridColumn")) {
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "1(List)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(1);
                }
                break;
        }
        // In modal multiple choice, a long press starts an action mode driven by the multi-choice
        // listener. No listener is set here; LoadFilesTask installs the real one.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);
        // Built here but not attached to the grid. LoadFilesTask replaces it with the instance it
        // attaches.
        adapter = new FavouriteFragment.GridAdapter(activity);

    }

    /**
     * Lets the user pick a destination for the checked items, either an existing album from
     * AppData.albums or a new folder. The choice goes into targetFolder and starts a copy or move
     * task according to isCopyMode.
     */
    public void showCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        // Not cancelable, so the dialog closes only through its cancel button, a folder pick, or
        // the create-new button.
        dialog.setCancelable(false);


        if (isCopyMode) {
            (((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)))
                    .setText("Copy To");
        } else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet))
                    .setText("Move To");
        }

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DialogUtils.dismiss(dialog);
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        // Lists the shared AppData.albums, so a list position here is also an index into that
        // list.
        FolderAdapter adapter = new FolderAdapter(activity, AppData.albums);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the task starts, so only the task's progress dialog is on
                // screen.
                DialogUtils.dismiss(dialog);
                // The destination is the directory containing the album's path, not the path
                // itself; for example, a path /x/y/z gives /x/y.
                targetFolder = new File(AppData.albums.get(position).getPath()).getParent();
                if (isCopyMode) {
                    new FavouriteFragment.CopyFilesTask().execute();
                } else {
                    new FavouriteFragment.MoveFilesTask().execute();
                }
            }
        });


        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder list closes first, and a second dialog asks for the new album's name.
                DialogUtils.dismiss(dialog);
                final Dialog createNewDialog = new Dialog(activity, R.style.CustomDialog);
                createNewDialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText txtNewAlbum = (EditText) createNewDialog.findViewById(R.id.txtNewAlbum);

                createNewDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(createNewDialog);
                    }
                });

                createNewDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newAlbumName = txtNewAlbum.getText().toString();

                        // An empty name keeps the dialog open with an error on the field, and no
                        // task starts.
                        if (newAlbumName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("ImageAlbum name can not be empty!");
                        } else {
                            // The new folder sits directly under the gallery folder. An existing
                            // folder of the same name is reused rather than rejected.
                            File newFolder = new File(MediaUtils.getGalleryFolder(), newAlbumName);
                            if (!newFolder.exists()) {
                                newFolder.mkdir();
                            }
                            // An absolute path, which the tasks join with each file's name.
                            targetFolder = newFolder.getAbsolutePath();
                            DialogUtils.dismiss(createNewDialog);
                            if (isCopyMode) {
                                new FavouriteFragment.CopyFilesTask().execute();
                            } else {
                                new FavouriteFragment.MoveFilesTask().execute();
                            }
                        }
                    }
                });
                createNewDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Replaces AppData.mediaList with the database contents and sorts them off the UI thread. It
     * then attaches a new adapter and the click and selection listeners, which exist only after
     * this runs. The database is opened in onPreExecute and closed in onPostExecute.
     */
    private class LoadFilesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Opened on the main thread in onPreExecute and closed in onPostExecute once the list has
         * been read.
         */
        ImageDatabase database;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new ImageDatabase(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the list reference itself. The adapter reads AppData.mediaList on every
            // call, so it sees the new list without being given it.
            AppData.mediaList = database.getAllMedia();
            // A null result skips the sort; onPostExecute then swaps in an empty list.
            if (AppData.mediaList != null) {
                MediaUtils.sortMediaFromPrefs(activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Closed before the result is used; the list already holds everything the grid needs.
            database.close();

            if (AppData.mediaList != null)
            {
                // A selection still open (for example after the set-as chooser) ends before its
                // adapter is replaced, since the new one has no selection arrays.
                if (actionMode != null) {
                    actionMode.finish();
                }
                // Empty-state layout shows for an empty list and hides otherwise.
                noMediaLayout.setVisibility(AppData.mediaList.size() > 0 ? View.GONE : View.VISIBLE);
                adapter = new FavouriteFragment.GridAdapter(activity);
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
                // A tap either starts selection mode or opens the item, depending on the "flag"
                // preference.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // When the "flag" preference is "1", the next tap starts selection mode
                        // instead of opening the item. The flag returns to "0" after that one tap,
                        // even if the reflective call failed.
                        if (PreferenceHelper.getValue(activity, "flag").equals("1")) {
                            // Triggers the grid's hidden long-press handling to start selection mode
                            try {
                                // These are private AbsListView members reached by reflection. If
                                // a platform version lacks them, the exception is only printed and
                                // the tap does nothing else.
                                Method performLongPress = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                performLongPress.setAccessible(true);
                                // getItem returns the position as an Integer, which Method.invoke
                                // unboxes and widens to the long id parameter.
                                performLongPress.invoke(gridView, view, position, adapter.getItem(position));
                                Field field = AbsListView.class.getDeclaredField("mTouchMode");
                                field.setAccessible(true);
                                // -1 is AbsListView's TOUCH_MODE_REST.
                                field.setInt(gridView, -1);

                                // Clears the pressed state so the tapped cell does not stay
                                // highlighted after the simulated long press.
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
                            PreferenceHelper.setValue(activity, "flag", "0");
                        } else {
                            // Images open in ShowImageActivity with EXTRA_TYPE 1. Videos open
                            // there without that extra, or play at once through MediaUtils when
                            // "PlayVideoImd" is "1".
                            Intent intent = null;
                            if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_IMAGE) {
                                intent = new Intent(activity, ShowImageActivity.class);
                                intent.putExtra(AppData.EXTRA_POSITION, position);
                                intent.putExtra(AppData.EXTRA_TYPE, 1);
                            } else if(AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO){
                                if (PreferenceHelper.getValue(activity,"PlayVideoImd").equals("1"))
                                {
                                    MediaUtils.openVideo(activity,AppData.mediaList.get(position).getPath());
                                    return;
                                }
                                else
                                {
                                    intent = new Intent(activity, ShowImageActivity.class);
                                    intent.putExtra(AppData.EXTRA_POSITION, position);
                                }
                            } else {
                                // Items that are neither image nor video do nothing on a tap.
                                return;
                            }

                            // Goes through the override above, so intentFired is set and onResume() only
                            // refreshes the current list afterwards.
                            startActivity(intent);
                        }
                    }
                });

                gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                        // Share and delete act on every checked item at once. The icon_menu item
                        // opens a popup with the remaining actions, and the method returns false
                        // for each item.
                        switch (item.getItemId()) {
                            case R.id.icon_menu:
                                initPopupMenu();
                                break;

                            case R.id.menu_share:
                                new FavouriteFragment.ShareFilesTask().execute();
                                break;

                            case R.id.menu_delete:
                                new FavouriteFragment.DeleteFilesTask().execute();
                                break;
                        }
                        return false;
                    }

                    // Builds the overflow popup, anchored to the icon_menu view found in the
                    // activity. It sets the select-all title from the current selection and hides
                    // the single-item actions when more than one item is checked.
                    private void initPopupMenu() {
                        View view = activity.findViewById(R.id.icon_menu);
                        popupMenu = new PopupMenu(getActivity(),view);
                        popupMenu.inflate(R.menu.list_selection_menu);
                        menu=popupMenu.getMenu();

                        // Compares the number of checked items with the list size. For example, 10
                        // items with 10 checked gives "DeSelect", and 10 items with 4 checked
                        // gives "Select All".
                        int count  = adapter.getCount();
                        int size = adapter.checkedPositions.size();
                        if (size < count) {
                            menu.findItem(R.id.select_all).setTitle("Select All");

                        } else if (size == count) {
                            menu.findItem(R.id.select_all).setTitle("DeSelect");
                        }

                        // Details, rename, set-as and edit are offered only for a single checked
                        // item, since they act on selectedPosition.
                        if(gridView.getCheckedItemCount()>1)
                        {
                           menu.findItem(R.id.Edit_item).setVisible(false);
                            menu.findItem(R.id.Detail).setVisible(false);
                            menu.findItem(R.id.Rename).setVisible(false);
                            menu.findItem(R.id.SetAs).setVisible(false);
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                Dialog dialog;


                                // Every choice here returns false. The batch actions run as tasks
                                // over checkedState, while the single-item actions use
                                // selectedPosition.
                                switch (item.getItemId()) {
                                    case R.id.Add_to_private:
                                        new HideFilesTask().execute();
                                        break;

                                    case R.id.copy_item:
                                        isCopyMode = true;
                                        showCopyMoveDialog();
                                        break;

                                    case R.id.Move_item:
                                        isCopyMode = false;
                                        showCopyMoveDialog();
                                        break;

                                    // A "DeSelect" title clears every position and leaves this
                                    // case early; any other title checks every position.
                                    case R.id.select_all:

                                        if (menu.findItem(R.id.select_all).getTitle() != "Select All") {
                                            if (menu.findItem(R.id.select_all).getTitle() == "DeSelect") {
                                                for (int i = 0; i < adapter.checkedState.length; i++)
                                                {
                                                    adapter.checkedState[i] = false;
                                                    // setItemChecked also calls
                                                    // onItemCheckedStateChanged, which keeps
                                                    // checkedPositions and the mode title in step with
                                                    // the array.
                                                    gridView.setItemChecked(i, false);
                                                }
                                                break;
                                            }
                                        }
                                        for (int i = 0; i < adapter.checkedState.length; i++)
                                        {
                                            adapter.checkedState[i] = true;
                                            // Indices run over checkedState, which was sized to
                                            // the list when the selection mode started.
                                            gridView.setItemChecked(i, true);
                                        }
                                        break;

                                    case R.id.Detail:
                                        // Shows name, date taken, size and path for
                                        // selectedPosition. Width and height appear for images
                                        // only, and any exception leaves the remaining fields at
                                        // their layout defaults.
                                        dialog = new Dialog(getActivity(), R.style.CustomDialog);
                                        dialog.setContentView(R.layout.image_detail_dialog);
                                        try
                                        {
                                            // java.util.Date takes milliseconds since the epoch,
                                            // so getDateTaken is used in that unit here.
                                            selectedFile = new File(AppData.mediaList.get(selectedPosition).getPath());
                                            ((TextView) dialog.findViewById(R.id.txtTitle)).setText(selectedFile.getName());
                                            ((TextView) dialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppData.mediaList.get(selectedPosition).getDateTaken())));
                                            ((TextView) dialog.findViewById(R.id.txtSize)).setText(MediaUtils.formatFileSize(selectedFile.length()));
                                            ((TextView) dialog.findViewById(R.id.txtPath)).setText(selectedFile.getAbsolutePath());

                                            if (AppData.mediaList.get(selectedPosition).getType() == FileColumns.MEDIA_TYPE_VIDEO)
                                            {
                                                dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                                dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);

                                            } else
                                            {
                                                // inJustDecodeBounds reads only the image header for
                                                // its size without allocating pixels. If decoding
                                                // fails, BitmapFactory sets outWidth and outHeight
                                                // to -1.
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inJustDecodeBounds = true;
                                                BitmapFactory.decodeFile(AppData.mediaList.get(selectedPosition).getPath(), options);
                                                ((TextView) dialog.findViewById(R.id.txtWidth)).setText("" + options.outWidth);
                                                ((TextView) dialog.findViewById(R.id.txtHeight)).setText("" + options.outHeight);
                                            }
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        // A final copy, so the anonymous listener can refer to the
                                        // dialog.
                                        final Dialog detailDialog = dialog;
                                        dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogUtils.dismiss(detailDialog);
                                            }
                                        });
                                        dialog.show();
                                        break;

                                    case R.id.Rename:
                                        // The field starts with the current name without its
                                        // extension; for example, "beach.jpg" shows "beach". A
                                        // name with no dot makes substring throw, which is caught
                                        // and leaves the field empty.
                                        dialog = new Dialog(getActivity(), R.style.CustomDialog);
                                        dialog.setContentView(R.layout.dialog_for_rename);
                                        TextView btnCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                                        TextView btnConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                                        final EditText etRename = (EditText) dialog.findViewById(R.id.txtRename);

                                        try {
                                            selectedFile = new File(AppData.mediaList.get(selectedPosition).getPath());
                                            String name = selectedFile.getName().substring(0, selectedFile.getName().lastIndexOf("."));
                                            etRename.setText(name);
                                            etRename.setSelection(name.length());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        final Dialog renameDialog = dialog;
                                        btnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogUtils.dismiss(renameDialog);
                                            }
                                        });

                                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // The original extension is appended back; for
                                                    // example, "sunset" with an original "beach.jpg"
                                                    // becomes "sunset.jpg".
                                                    String name = etRename.getText().toString();
                                                    if (name.isEmpty()) {
                                                        etRename.requestFocus();
                                                        etRename.setError("Image name can not be empty!");
                                                    } else {
                                                        name = name + selectedFile.getName().substring(selectedFile.getName().lastIndexOf("."), selectedFile.getName().length());
                                                        // renameMedia returns the new path on success and
                                                        // null otherwise. On success only the in-memory
                                                        // item's path changes; on null the dialog stays open
                                                        // with a toast.
                                                        String path = MediaUtils.renameMedia(getActivity(), AppData.mediaList.get(selectedPosition), name);
                                                        if (path != null) {
                                                            AppData.mediaList.get(selectedPosition).setPath(path);
                                                           DialogUtils.dismiss(renameDialog);

                                                        } else {
                                                            Toast.makeText(getActivity(), "Try different name", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        dialog.show();
                                        break;

                                    case  R.id.SetAs: try {
                                        // Sends an ACTION_ATTACH_DATA chooser with an image type
                                        // and a file Uri for the single selected item.
                                        selectedFile = new File(AppData.mediaList.get(selectedPosition).getPath());
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(Uri.fromFile(selectedFile), "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        activity.startActivity(Intent.createChooser(intent, "Set as"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });

                        popupMenu.show();
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // The mode is saved for getView and the tasks, and the selection arrays
                        // are rebuilt at the current list size.
                        actionMode = mode;
                        actionModeActive = true;
                        // Sized to the list at this moment, so later positions must stay within
                        // this length until the mode ends.
                        adapter.resetSelection();
                        mode.getMenuInflater().inflate(R.menu.select_options, menu);
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // This clears the arrays that the tasks read. Each task therefore finishes
                        // the mode only in onPostExecute, after its background loop has finished.
                        for (int i = 0; i < adapter.checkedState.length; i++) {
                            adapter.checkedState[i] = false;
                        }
                        // Redraws the grid. With every checkedState entry now false, no overlay
                        // stays visible.
                        adapter.clearChecked();
                        actionMode = null;
                    }

                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // Once one item is left checked, selectedPosition is that item, even when
                        // another was just unchecked. The single-item actions (details, rename,
                        // set-as) act on it.
                        mode.setTitle(gridView.getCheckedItemCount() + " Selected");
                        // Updates both selection structures for this position, then redraws.
                        adapter.setChecked(position, checked);
                        if (adapter.checkedPositions.size() == 1) selectedPosition = adapter.checkedPositions.keyAt(0);
                    }

                    // Returning false tells the framework the action menu was not changed.
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                });
            } else {
                // Listeners are not installed on this path; the null list becomes an empty one so
                // later size() calls work.
                noMediaLayout.setVisibility(View.VISIBLE);
                AppData.mediaList = new ArrayList<>();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a launch through the override, including the first display, the list reloads
        // from the database. After such a launch it only redraws or shows the empty layout.
        if (!intentFired)
        {
            new FavouriteFragment.LoadFilesTask().execute();
        }
        else
        {
            if((AppData.mediaList.size()<=0))
            {
                noMediaLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                if(adapter !=null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
        // Cleared on every resume, so the next resume that follows no launch reloads.
        intentFired = false;
    }

    /**
     * Reads AppData.mediaList directly instead of holding a copy. checkedState is indexed by
     * position, while checkedPositions holds only checked positions, because setChecked deletes
     * entries on uncheck.
     */
    private class GridAdapter extends BaseAdapter {

        /**
         * Context for inflating cells and for Glide loads.
         */
        Activity activity;
        private SparseBooleanArray checkedPositions;
        public boolean[] checkedState;

        /**
         * Both selection structures stay null until resetSelection runs at the start of a
         * selection mode.
         */
        public GridAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Empties the checked-position map and redraws; checkedState is cleared separately by the
         * caller.
         */
        public void clearChecked() {
            checkedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * position must be below checkedState.length. For example, checking 2, then 5, then
         * unchecking 2 leaves only 5 in checkedPositions, so its size is 1 and keyAt(0) is 5.
         */
        public void setChecked(int position, boolean state) {
            checkedState[position] = state;
            if (state)
                checkedPositions.put(position, state);
            else
                checkedPositions.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Allocates a false entry for every current list position and an empty checked-position
         * map.
         */
        public void resetSelection() {
            checkedState = new boolean[AppData.mediaList.size()];
            checkedPositions = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return AppData.mediaList.size();
        }

        /**
         * Returns the position itself, boxed, not the MediaItem.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled cells through the ViewHolder stored as the view's tag, then sets the
         * overlay, video markers and thumbnail for the item at this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            if (convertView == null) {
                // Inflated without a parent, so layout parameters from the item's root are not
                // applied.
                convertView = LayoutInflater.from(activity).inflate(R.layout.album_item_image_adapter, null);
                vh = new ViewHolder();
                vh.thumbnail = (SquareImageView) convertView.findViewById(R.id.imgView);
                vh.videoIcon = (ImageView) convertView.findViewById(R.id.imgVideo);
                vh.selectedOverlay = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                vh.durationText = (TextView) convertView.findViewById(R.id.txtvideoduration);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // With an empty list nothing is bound and the cell is returned as it is.
            if (AppData.mediaList.size() > 0) {

                // checkedState is read only while a mode is open, that is, after resetSelection
                // has created it.
                if ((actionMode != null) && checkedState[position]) {
                    vh.selectedOverlay.setVisibility(View.VISIBLE);
                }
                else
                {
                    vh.selectedOverlay.setVisibility(View.GONE);
                }

                // Videos show the video icon and duration text, and images hide them. Both load a
                // 250 by 250 thumbnail from the file path with a placeholder while it loads.
                if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO)
                {

                    vh.videoIcon.setVisibility(View.VISIBLE);
                    vh.durationText.setVisibility(View.VISIBLE);
                    Glide
                            .with(activity)
                            .load(AppData.mediaList.get(position).getPath())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.placeholder)
                                    .override(250, 250))
                            .into(vh.thumbnail);
                    vh.durationText.setText(MediaUtils.formatDuration(AppData.mediaList.get(position).getDuration()));
                } else
                {
                    vh.videoIcon.setVisibility(View.GONE);
                    vh.durationText.setVisibility(View.GONE);
                    Glide
                            .with(activity)
                            .load(AppData.mediaList.get(position).getPath())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.placeholder)
                                    .override(250, 250))
                            .into(vh.thumbnail);
                }

            }
            return convertView;
        }

        /**
         * Holds a cell's child views so getView does not look them up again on each reuse.
         */
        public class ViewHolder {
            SquareImageView thumbnail;
            RelativeLayout selectedOverlay;
            ImageView videoIcon;
            TextView durationText;
        }
    }

    /**
     * Moves each checked item into targetFolder by copying it, then deleting the original and its
     * database record. Items that moved are gathered in removed and leave the shared list on the
     * main thread.
     */
    private class MoveFilesTask extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;
        ImageDatabase database;
        ArrayList<MediaItem> removed = new ArrayList<>();
        /**
         * Set when any checked item fails, so the toast reports failure even if other items moved.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new ImageDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so the progress dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The loop runs from the highest index down. The moved items are only collected
                // here and leave AppData.mediaList in onPostExecute, on the main thread that the
                // grid reads it on, so every index i still names the item it named at the start.
                // For example, with 2 and 5 checked, both stay at 2 and 5 while the loop runs.
                for (int i = adapter.checkedState.length - 1; i >= 0; i--) {
                    if (adapter.checkedState[i]) {
                        // i is a list index; checkedState was sized to the list when the selection
                        // started.
                        File file = new File(AppData.mediaList.get(i).getPath());
                        File target = new File(targetFolder, file.getName());
                        // An item already in the chosen folder has nothing to move (a copy onto
                        // itself would empty it); a different file of that name is not overwritten.
                        if (target.equals(file)) {
                            continue;
                        }

                        // && short-circuits, so no copy is made when validateName rejects the
                        // target.
                        if (NameValidator.validateName(file, target, activity) && MediaUtils.copyFileContent(file.getAbsolutePath(), target.getAbsolutePath())) {
                            if (target.exists()) {
                                // Asks the media scanner to index the new file so other apps can
                                // see it.
                                MediaUtils.notifyMediaScan(activity, target);
                                // The source record and list entry are dropped only when the copy
                                // reports success, the target exists and deleteMedia succeeds;
                                // otherwise the source stays listed and the move is reported failed.
                                if (MediaUtils.deleteMedia(activity, AppData.mediaList.get(i))) {
                                    database.deleteMedia(AppData.mediaList.get(i).getId());
                                    removed.add(AppData.mediaList.get(i));
                                    continue;
                                }
                            }
                        }
                        // Reached when validation, copying or deleting fails for this item.
                        failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            database.close();
            DialogUtils.dismiss(progressDialog);
            // Drops the moved items from the shared list now, on the main thread, after the
            // background loop has finished with its indices.
            AppData.mediaList.removeAll(removed);

            if (actionMode != null) {
                // Finishing the mode clears checkedState, which the background loop no longer
                // needs.
                actionMode.finish();
            }

            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            refreshList();
        }
    }

    /**
     * Copies each checked item into targetFolder. The copies are not added to the database or
     * AppData.mediaList, so the grid does not change.
     */
    private class CopyFilesTask extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs from the highest index down, like the move; each failing item sets failed.
                for (int i = adapter.checkedState.length - 1; i >= 0; i--) {
                    if (adapter.checkedState[i]) {
                        File file = new File(AppData.mediaList.get(i).getPath());
                        File target = new File(targetFolder, file.getName());
                        // As in the move: nothing to copy onto the item itself, and no other file
                        // of that name is overwritten.
                        if (target.equals(file)) {
                            continue;
                        }

                        if (NameValidator.validateName(file, target, activity) && MediaUtils.copyFileContent(file.getAbsolutePath(), target.getAbsolutePath())) {
                            if (target.exists()) {
                                MediaUtils.notifyMediaScan(activity, target);
                                // Success for this item is a completed copy whose target exists.
                                continue;
                            }
                        }
                        failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismiss(progressDialog);

            if (actionMode != null) {
                actionMode.finish();
            }
            // One toast for the whole batch, reporting failure if any item failed.
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the checked items, going from the highest index down and leaving the list to
     * onPostExecute, as the move loop does. The no-media layout is shown if the list ends up empty.
     */
    private class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;
        ImageDatabase database;
        ArrayList<MediaItem> removed = new ArrayList<>();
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

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = adapter.checkedState.length - 1; i >= 0; i--) {
                    if (adapter.checkedState[i]) {
                        // The database record and list entry are dropped only when deleteMedia
                        // succeeds; otherwise the item stays listed and failed is set.
                        if (MediaUtils.deleteMedia(activity, AppData.mediaList.get(i))) {
                            database.deleteMedia(AppData.mediaList.get(i).getId());
                            removed.add(AppData.mediaList.get(i));
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            database.close();
            DialogUtils.dismiss(progressDialog);
            // Removes the deleted items from the shared list on the main thread.
            AppData.mediaList.removeAll(removed);

            if (actionMode != null)
            {
                actionMode.finish();
            }

            try
            {
                DialogUtils.dismiss(progressDialog);
                // An emptied list shows the empty-state layout, and any other result redraws the
                // grid.
                if((AppData.mediaList.size()<=0))
                {
                    noMediaLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(adapter !=null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                Toast.makeText(getActivity(), failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a Uri for each checked item and hands them to MediaUtils.shareImages after the
     * selection mode ends.
     */
    private class ShareFilesTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ArrayList<Uri> uris = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Starts with an empty list of Uris.
            uris.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            // Visits positions in ascending order, so the Uris follow grid order.
            while (i < adapter.checkedState.length) {
                try {
                    if (adapter.checkedState[i]) {
                        File file = new File(AppData.mediaList.get(i).getPath());
                        try {
                            // FileProvider gives a content Uri under the authority made of the
                            // package name followed by ".provider". It throws for a file outside
                            // the provider's configured paths, and that case falls back to a file
                            // Uri.
                            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            uris.add(Uri.fromFile(file));
                        }
                    }
                    i++;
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
            {
                actionMode.finish();
            }

            // Called after the mode ends; an empty Uri list is passed on unchanged.
            MediaUtils.shareImages(activity, uris);
        }
    }

    /**
     * Moves each checked item to a private copy in its own directory. The copy takes a generated
     * name, the original is deleted, and the database record is swapped for a private one.
     */
    private class HideFilesTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ImageDatabase database;
        ArrayList<MediaItem> removed = new ArrayList<>();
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

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = adapter.checkedState.length - 1; i >= 0; i--) {
                    if (adapter.checkedState[i]) {
                        File file = new File(AppData.mediaList.get(i).getPath());
                        // The copy stays in the same directory. Its name is whatever
                        // RandomNameGenerator returns, with nothing appended, so the original
                        // extension is not kept.
                        File target = new File(file.getParent() + File.separator + new RandomNameGenerator(30).generate());

                        // A copy that fails or leaves no target file marks the batch failed, and
                        // the original is left untouched.
                        if (MediaUtils.copyFileContent(file.getAbsolutePath(), target.getAbsolutePath())) {
                            if (target.exists()) {
                                // An original that cannot be deleted keeps its record and entry, and its copy goes.
                                if (!MediaUtils.deleteMedia(activity, AppData.mediaList.get(i))) { target.delete(); failed = true; continue; }

                                // The new record is inserted from the item before its old id is
                                // removed; the item leaves AppData.mediaList in onPostExecute, on
                                // the main thread, as in the move.
                                database.insertPrivate(AppData.mediaList.get(i), target.getAbsolutePath());
                                // The old record is removed only after insertPrivate has recorded
                                // the item with its new path.
                                database.deleteMedia(AppData.mediaList.get(i).getId());
                                removed.add(AppData.mediaList.get(i));
                                continue;
                            }

                        }
                        failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismiss(progressDialog);
            database.close();
            // Removes the hidden items from the shared list on the main thread, then ends the mode
            // and refreshes the grid.
            AppData.mediaList.removeAll(removed);
            if (actionMode != null)
            {
                actionMode.finish();
            }
            Toast.makeText(activity, failed ? "Add to private failed" : "Added to private", Toast.LENGTH_SHORT).show();
            refreshList();
        }
    }
}
