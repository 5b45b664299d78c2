/*
 * Shows the media of one album in a grid, opens the tapped item, and runs bulk actions on a
 * selection made in the grid's modal multi-choice mode. onCreate reads the album index, name and
 * path from the intent, sets up the toolbar and grid, then starts LoadAlbumTask. That task fills
 * the shared AppData.mediaList and installs AlbumAdapter along with the tap and selection
 * listeners. Selection lives in the adapter's checkedItems array and checkedPositions map, which
 * are rebuilt each time action mode starts. The delete, move, copy, private and share tasks walk
 * checkedItems by index against mediaList; those that remove items drop them from mediaList and
 * allMedia on the UI thread and then refresh the grid.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Files.FileColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapters.FolderAdapter;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.ModelUtils.RandomNameGenerator;
import com.bridetia.photogallery.R;
import com.bridetia.photogallery.viewInternal.SquareImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import files.NameValidator;
import model.MediaItem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImageALbumClass extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Kept as an explicit Activity reference so anonymous listeners and the inner AsyncTasks,
     * where this would be the inner object, can pass the activity as the Context for dialogs,
     * intents and preferences.
     */
    private Activity activity = this;
    private GridView gridView;
    /**
     * Stays null until LoadAlbumTask finds at least one item, and is nulled again at the start of
     * each load; onBackPressed and onResume both test it before use.
     */
    private ImageALbumClass.AlbumAdapter adapter;
    private Toolbar toolbar;
    private String albumName;
    private String albumPath;
    /**
     * Formats the date-taken value in the Detail dialog as full English month name, day, year and
     * 12-hour time with AM/PM; the fixed locale keeps month names in English whatever the device
     * language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode. While it is non-null, getView
     * draws selection overlays and onResume skips its refresh; each task's onPostExecute finishes
     * it.
     */
    private ActionMode actionMode;
    /**
     * The last tapped cell and its position, recorded on every grid tap before the edit-mode or
     * open branch runs.
     */
    View clickedView;
    int clickedPosition;
    /**
     * The menu of the popup opened from the action-mode overflow; the select_all handler reads the
     * title that was set on it when the popup opened.
     */
    Menu selectionMenu;
    PopupMenu selectionPopup;
    /**
     * Both are filled when the selection popup opens: totalCount is the adapter's item count and
     * checkedCount is the size of checkedPositions. Comparing them picks the Select All or
     * DeSelect title.
     */
    int totalCount, checkedCount;
    /**
     * Directory that CopyTask and MoveTask write into. It is set from the chosen album or from a
     * newly created folder just before the task starts, so the task reads the value that was set
     * for it.
     */
    private String targetFolder;
    /**
     * settingsPopup is created each time the overflow icon is tapped. onClick runs only for views
     * inside that popup, so it can dismiss settingsPopup without a null check; sortPopup replaces
     * it when Sort is picked.
     */
    private PopupWindow sortPopup, settingsPopup;
    /**
     * Position of this album in AppData.albums, taken from the intent; onBackPressed removes that
     * entry when the album has become empty.
     */
    private int albumIndex;
    /**
     * Set by the edit menu item. The next grid tap starts selection on the tapped cell instead of
     * opening it, and then the flag is cleared again.
     */
    boolean editMode = false;
    /**
     * File of the single selected item, refreshed by Rename, Detail and SetAs. The rename confirm
     * button reads the original extension from it.
     */
    private File currentFile;
    /**
     * True for copy and false for move. It picks both the dialog title and which task starts once
     * a destination is chosen, and each menu entry sets it before showCopyMoveDialog runs.
     */
    private boolean copyMode = true;
    /**
     * The position left checked while exactly one is. Single-item actions read it.
     */
    int selectedIndex;

    /**
     * Installs the layout's Toolbar as the action bar with a back arrow and writes albumName into
     * the custom title view, so onCreate must read albumName from the intent first.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText(albumName);
    }

    /**
     * Maps the gridColumn preference to a column count: "1(List)" gives one column, and each other
     * value gives N columns in portrait and N+2 in landscape. For example, "3 in portrait(5 in
     * landscape)" gives 5 columns in landscape. A value matching no case leaves the layout's own
     * count.
     */
    private void setupGrid() {
        gridView = (GridView) findViewById(R.id.gvAlbumItem);

        int orientation = getResources().getConfiguration().orientation;
        switch (PreferenceHelper.getValue(activity, "gridColumn")) {
            case "1(List)":
                gridView.setNumColumns(1);
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
        }
        // Modal multiple choice makes a long press open an action mode with checkable items; the
        // real listener is installed only after the album has loaded.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);
    }

    /**
     * Called at the end of each task that removes items. Once mediaList is empty it goes through
     * onBackPressed, which also drops the now empty album from AppData.albums before finishing.
     */
    private void finishIfEmpty() {
        if (AppData.mediaList.size() <= 0) {
            onBackPressed();
        }
    }

    /**
     * Builds a non-cancelable dialog listing AppData.albums through FolderAdapter. Picking an
     * album, or creating a new folder, sets targetFolder and starts CopyTask or MoveTask according
     * to copyMode. Cancel only closes the dialog.
     */
    public void showCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);

        // The same dialog serves both actions, so only its title tells copy from move.
        if (copyMode) {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        listView.setAdapter(new FolderAdapter(activity, AppData.albums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the task starts so the task's own progress dialog
                // is the only one left on screen.
                DialogUtils.dismiss(dialog);
                // An album entry's path is treated as a file inside the folder, so its parent
                // becomes the target; for a path /a/b/x.jpg the target is /a/b.
                targetFolder = new File(AppData.albums.get(position).getPath()).getParent();
                if (copyMode) {
                    new CopyTask().execute();
                } else {
                    new MoveTask().execute();
                }
            }
        });

        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser closes first, and the naming dialog then takes over the rest of the
                // flow.
                DialogUtils.dismiss(dialog);
                final Dialog newFolderDialog = new Dialog(activity, R.style.CustomDialog);
                newFolderDialog.setContentView(R.layout.create_new_folder_dialog);

                final EditText nameInput = (EditText) newFolderDialog.findViewById(R.id.txtNewAlbum);
                newFolderDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(newFolderDialog);
                    }
                });

                newFolderDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an empty name is rejected; any other text is used as is for the
                        // folder name.
                        String albumName = nameInput.getText().toString();
                        if (albumName.isEmpty()) {
                            nameInput.requestFocus();
                            nameInput.setError("ImageAlbum name can not be empty!");
                            return;
                        }
                        // The new folder is made directly under MediaUtils.getGalleryFolder(); if
                        // a folder of that name exists it is reused as the target.
                        File albumFolder = new File(MediaUtils.getGalleryFolder(), albumName);
                        if (!albumFolder.exists()) {
                            albumFolder.mkdir();
                        }
                        // The absolute path is stored, so the task resolves targets the same way
                        // whether the folder is new or picked from the list.
                        targetFolder = albumFolder.getAbsolutePath();
                        DialogUtils.dismiss(newFolderDialog);
                        if (copyMode) {
                            new CopyTask().execute();
                        } else {
                            new MoveTask().execute();
                        }
                    }
                });

                newFolderDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * When the album was loaded and now shows no items, its entry at albumIndex is removed from
     * AppData.albums so the album list does not keep an empty album. If nothing ever loaded,
     * adapter is null and the entry stays. Either way the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.getCount() == 0) {
            AppData.albums.remove(albumIndex);
            adapter.notifyDataSetChanged();
        }
        finish();
    }

    /**
     * Handles the two rows of the settings popup that onOptionsItemSelected wires to this
     * listener. Sort swaps that popup for a sort popup, and Setting opens the settings screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.Sort:
                // The overflow action view carries the same id as its menu item, so it can be
                // found in the activity layout to anchor the popup.
                View menuItemView = activity.findViewById(R.id.icon_menu); // SAME ID AS MENU ID
                View popUpView = LayoutInflater.from(activity).inflate(R.layout.menu_sorting_popup_dialog, null);
                // Closed first so only one popup is on screen; its dismiss listener restores full
                // window alpha, and the window is then dimmed again for the sort popup.
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                final Window window = activity.getWindow();
                sortPopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sortPopup.setFocusable(true);
                sortPopup.setOutsideTouchable(true);
                sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Dropped down under the overflow icon, shifted 5 pixels to the left.
                sortPopup.showAsDropDown(menuItemView, -5, 0);
                // Undoes the 0.7 dimming below whenever the popup closes, whether by a choice or
                // by an outside touch.
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.alpha = 1.0f;
                        window.setAttributes(lp);
                    }
                });
                // Dims the whole window to 70% while the popup is open.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.7f;
                window.setAttributes(lp);

                // Pre-checks the button matching the saved sortType, compared without case. A
                // value that matches none leaves all buttons unchecked.
                RadioGroup radioGroupSort = (RadioGroup) popUpView.findViewById(R.id.rgSortType);
                String sortType = PreferenceHelper.getValue(activity, "sortType");
                if (sortType.equalsIgnoreCase("Name asc (A-Z)")) {
                    radioGroupSort.check(R.id.rbTitleasc);
                } else if (sortType.equalsIgnoreCase("Name desc (Z-A)")) {
                    radioGroupSort.check(R.id.rbTitledesc);
                } else if (sortType.equalsIgnoreCase("Time asc (A-Z)")) {
                    radioGroupSort.check(R.id.rbTimeasc);
                } else if (sortType.equalsIgnoreCase("Time desc(Z-A)")) {
                    radioGroupSort.check(R.id.rbTimedesc);
                } else if (sortType.equalsIgnoreCase("Size asc (A-Z)")) {
                    radioGroupSort.check(R.id.rbsizeasc);
                } else if (sortType.equalsIgnoreCase("Size desc (Z-A)")) {
                    radioGroupSort.check(R.id.rbsizedesc);
                }

                final RadioButton rbTitlesc = (RadioButton) popUpView.findViewById(R.id.rbTitleasc);
                final RadioButton rbTitledesc = (RadioButton) popUpView.findViewById(R.id.rbTitledesc);
                final RadioButton rbTimeasc = (RadioButton) popUpView.findViewById(R.id.rbTimeasc);
                final RadioButton rbTimedesc = (RadioButton) popUpView.findViewById(R.id.rbTimedesc);
                final RadioButton rbsizeasc = (RadioButton) popUpView.findViewById(R.id.rbsizeasc);
                final RadioButton rbsizedesc = (RadioButton) popUpView.findViewById(R.id.rbsizedesc);

                rbTitlesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's label text is stored as the sortType value, so button
                        // labels must stay equal to the strings compared above or the saved choice
                        // will not be pre-checked next time. The preference is written before
                        // sortMediaFromPrefs runs, then the grid is redrawn in the new order.
                        PreferenceHelper.setValue(activity, "sortType", rbTitlesc.getText() + "");
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbTitledesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps as the first button: save the label, re-sort, close the
                        // popup, refresh.
                        PreferenceHelper.setValue(activity, "sortType", rbTitledesc.getText() + "");
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbTimeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps for ascending time.
                        PreferenceHelper.setValue(activity, "sortType", rbTimeasc.getText() + "");
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbTimedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps for descending time.
                        PreferenceHelper.setValue(activity, "sortType", rbTimedesc.getText() + "");
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbsizeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps for ascending size.
                        PreferenceHelper.setValue(activity, "sortType", rbsizeasc.getText() + "");
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();

                    }
                });
                rbsizedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps for descending size.
                        PreferenceHelper.setValue(activity, "sortType", rbsizedesc.getText() + "");
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.Setting:
                // Settings may change gridColumn; onResume reapplies the column mapping when this
                // activity comes back.
                activity.startActivity(new Intent(activity, SettingsClass.class));
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                break;
        }

    }

    /**
     * Runs when the activity handles a configuration change itself. It reapplies the gridColumn
     * mapping for the new orientation without reloading the album; the list case uses one column
     * in both orientations.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        switch (PreferenceHelper.getValue(activity, "gridColumn")) {
            case "1(List)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(1);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras with the album index, name and path; getExtras is used
        // without a null check.
        setContentView(R.layout.item_layout_layout);

        albumIndex = getIntent().getExtras().getInt(AppData.KEY_ALBUM_INDEX);
        albumName = getIntent().getExtras().getString(AppData.KEY_ALBUM_NAME);
        albumPath = getIntent().getExtras().getString(AppData.KEY_ALBUM_PATH);

        // Order matters: the toolbar needs albumName, and LoadAlbumTask filters by albumPath, so
        // both are read first.
        setupToolbar();
        setupGrid();
        new ImageALbumClass.LoadAlbumTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the ids handled in onOptionsItemSelected, including the
        // overflow icon whose view anchors the popups.
        getMenuInflater().inflate(R.menu.sort_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after the activity is torn down.
        System.gc();
    }

    /**
     * Handles the popup opened from the action-mode overflow. Every branch works on the current
     * selection: move and copy go through the folder dialog, select_all toggles all items, and
     * Rename, Detail and SetAs act on selectedIndex alone. It always returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Move_item:
                copyMode = false;
                showCopyMoveDialog();
                break;
            case R.id.copy_item:
                copyMode = true;
                showCopyMoveDialog();
                break;
            case R.id.select_all:
                // The title was set when the popup opened: "DeSelect" when every item was checked,
                // "Select All" otherwise. DeSelect unchecks every position; any other title checks
                // them all.
                if (selectionMenu.findItem(R.id.select_all).getTitle() != "Select All"
                        && selectionMenu.findItem(R.id.select_all).getTitle() == "DeSelect") {
                    for (int i = 0; i < adapter.checkedItems.length; i++) {
                        adapter.checkedItems[i] = false;
                        // Checking through the grid also fires onItemCheckedStateChanged, which
                        // updates checkedPositions, redraws the overlays and retitles the action
                        // mode.
                        gridView.setItemChecked(i, false);
                    }
                } else {
                    for (int i = 0; i < adapter.checkedItems.length; i++) {
                        adapter.checkedItems[i] = true;
                        gridView.setItemChecked(i, true);
                    }
                }

                break;
            case R.id.Add_to_private:
                new ImageALbumClass.AddToPrivateTask().execute();
                break;

            case R.id.Rename:
                final Dialog dialogRename = new Dialog(activity, R.style.CustomDialog);
                dialogRename.setContentView(R.layout.dialog_for_rename);
                final TextView txtCancelRename = (TextView) dialogRename.findViewById(R.id.txtDialogCancel);
                final TextView txtConfirmRename = (TextView) dialogRename.findViewById(R.id.txtDialogConfirm);
                final EditText txtRename = (EditText) dialogRename.findViewById(R.id.txtRename);
                try {
                    // Prefills the field with the name without its extension, for example
                    // "IMG_1.jpg" becomes "IMG_1". A name with no dot makes substring throw; this
                    // is caught, and the field is left empty.
                    currentFile = new File(AppData.mediaList.get(selectedIndex).getPath());
                    String currentName = currentFile.getName().substring(0, currentFile.getName().lastIndexOf("."));
                    txtRename.setText(currentName);
                    txtRename.setSelection(currentName.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                txtCancelRename.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialogRename);
                    }
                });
                txtConfirmRename.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Only an empty name is refused here; MediaUtils.renameMedia decides
                            // whether the new name is accepted.
                            String newName = txtRename.getText().toString();
                            if (newName.isEmpty()) {
                                txtRename.requestFocus();
                                txtRename.setError("Image name can not be empty!");
                                return;
                            }
                            // The original extension, dot included, is put back on, so typing
                            // "trip" for "IMG_1.jpg" asks for "trip.jpg".
                            String extension = currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length());

                            // A null result keeps the dialog open with a toast so another name can
                            // be tried. On success the item's path is updated in place, and the
                            // grid keeps its position.
                            String newPath = MediaUtils.renameMedia(activity, AppData.mediaList.get(selectedIndex), newName + extension);
                            if (newPath != null) {
                                AppData.mediaList.get(selectedIndex).setPath(newPath);
                                DialogUtils.dismiss(dialogRename);

                            } else {
                                Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialogRename.show();
                break;


            case R.id.Detail:
                final Dialog dialogDetail = new Dialog(activity, R.style.CustomDialog);
                dialogDetail.setContentView(R.layout.image_detail_dialog);
                try {
                    // Fills name, date taken, size and absolute path. Any failure is printed and
                    // the dialog still opens with whatever was filled.
                    currentFile = new File(AppData.mediaList.get(selectedIndex).getPath());
                    ((TextView) dialogDetail.findViewById(R.id.txtTitle)).setText(currentFile.getName());
                    ((TextView) dialogDetail.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppData.mediaList.get(selectedIndex).getDateTaken())));
                    ((TextView) dialogDetail.findViewById(R.id.txtSize)).setText(MediaUtils.formatFileSize(currentFile.length()));
                    ((TextView) dialogDetail.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());

                    // Videos hide the width and height rows.
                    if (AppData.mediaList.get(selectedIndex).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                        dialogDetail.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialogDetail.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeFile reads only the image header into
                        // outWidth and outHeight and allocates no pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(AppData.mediaList.get(selectedIndex).getPath(), options);
                        ((TextView) dialogDetail.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
                        ((TextView) dialogDetail.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogDetail.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialogDetail);
                    }
                });
                dialogDetail.show();
                break;


            case R.id.SetAs:
                try {
                    currentFile = new File(AppData.mediaList.get(selectedIndex).getPath());
                    // ACTION_ATTACH_DATA through a chooser lets another app use the image, for
                    // example as wallpaper or a contact photo. The mimeType extra repeats the type
                    // set on the intent.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(currentFile), "image/*");
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared by the settings and slide show branches, each of which builds its own intent.
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's back arrow follows the same path as the back key, including
                // removal of an empty album.
                onBackPressed();
                break;
            case R.id.menu_edit:
                // Only arms the flag; the grid's tap listener reads it and starts selection on the
                // next tap.
                editMode = true;
                break;
            case R.id.icon_menu:
                // The overflow action view shares its menu item's id, so the popup can be anchored
                // to it.
                View menuItemView = activity.findViewById(R.id.icon_menu); // SAME ID AS MENU ID
                View popUpView = LayoutInflater.from(activity).inflate(R.layout.menu_setting_dialog, null);
                // Both rows send clicks to this activity's onClick, which tells them apart by view
                // id.
                popUpView.findViewById(R.id.Sort).setOnClickListener(this);
                popUpView.findViewById(R.id.Setting).setOnClickListener(this);

                final Window window = activity.getWindow();
                // A focusable, outside-touchable popup on a transparent background, so a touch
                // outside closes it and runs the dismiss listener.
                settingsPopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                settingsPopup.setFocusable(true);
                settingsPopup.setOutsideTouchable(true);
                settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // CLOSE GRAYED OUT POPUP
                settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.alpha = 1.0f;
                        window.setAttributes(lp);
                    }
                });
                // GET LOCATION ON MENU

                int[] location = MediaUtils.calculatePopupPosition(menuItemView.findViewById(R.id.icon_menu), popUpView);

                // GRAY OUT BACKGROUND
                WindowManager.LayoutParams lp = window.getAttributes();
                // Dims the window to 70% while the popup shows; the dismiss listener sets alpha
                // back to 1.
                lp.alpha = 0.7f;
                window.setAttributes(lp);
                // Shown at the x and y that MediaUtils.calculatePopupPosition computed from the
                // anchor and the popup view, measured from the top-start corner.
                settingsPopup.showAtLocation(popUpView, Gravity.TOP | Gravity.START, location[0], location[1]);
                break;


            case R.id.menu_setting:
                // Opens settings directly; column changes take effect in onResume on return.
                intent = new Intent(activity, SettingsClass.class);
                startActivity(intent);
                break;
            case R.id.menu_slide_show:
                intent = new Intent(activity, ImageSlideShowActivity.class);
                // The slide show always starts at position 0 of mediaList.
                intent.putExtra(AppData.EXTRA_POSITION, 0);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reapplies the column mapping, since settings may have changed it, and redraws. It is skipped
     * while a selection is open or before the album has loaded. If mediaList was emptied while
     * away, the activity leaves through onBackPressed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (actionMode != null || adapter == null) return;

        int orientation = getResources().getConfiguration().orientation;
        switch (PreferenceHelper.getValue(activity, "gridColumn")) {
            case "1(List)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(1);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
        }

        if (AppData.mediaList.size() > 0)
            adapter.notifyDataSetChanged();
        else onBackPressed();
    }

    // asynctask to share selected images
    private class ShareTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shown with setCancelable(false) for the whole task and dismissed in onPostExecute.
         */
        Dialog progressDialog;
        /**
         * Uris collected off the UI thread and handed to the share sheet on completion.
         */
        ArrayList<Uri> uris = new ArrayList<Uri>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            uris.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Indexes mediaList by the checkedItems positions, so the list must not shrink while
            // this runs. A failure on one item is printed and the walk goes on.
            for (int i = 0; i < adapter.checkedItems.length; i++) {
                try {
                    if (adapter.checkedItems[i]) {
                        File f = new File(AppData.mediaList.get(i).getPath());
                        Uri uri;
                        try {
                            // Content Uri from the FileProvider whose authority is the package
                            // name plus ".provider". If that fails, a plain file Uri is used so
                            // the item is still shared.
                            uri = FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider",
                                    f);
                            uris.add(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uri = Uri.fromFile(f);
                            uris.add(uri);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogUtils.dismiss(progressDialog);
            // Finishing the action mode runs onDestroyActionMode, which clears checkedItems; the
            // uris were already collected, so the share is not affected.
            if (actionMode != null) actionMode.finish();
            MediaUtils.shareImages(activity, uris);
        }
    }

    // async task to move selected images
    private class MoveTask extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;
        /**
         * Opened in onPreExecute and closed in onPostExecute, so it is open for the whole
         * background walk.
         */
        ImageDatabase db;
        ArrayList<MediaItem> removed = new ArrayList<>();
        /**
         * Set by any item that fails; items before and after it are still processed. It picks the
         * toast text.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db = new ImageDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Moved items are only collected here and leave the lists in onPostExecute, on the
                // thread the grid reads them on, so no index shifts during the walk. checkedItems
                // was sized when selection started, so it still lines up with mediaList.
                for (int i = adapter.checkedItems.length - 1; i >= 0; i--) {
                    if (adapter.checkedItems[i]) {
                        // The target keeps the source file name inside targetFolder.
                        File sourceFile = new File(AppData.mediaList.get(i).getPath());
                        File targetFile = new File(targetFolder, sourceFile.getName());
                        // A file already there (the item itself, or another of that name) is kept.
                        if (NameValidator.validateName(sourceFile, targetFile, activity) && MediaUtils.copyFileContent(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
                            // The original is deleted only when the copy exists after a successful
                            // copy; the new file is scanned into the media store first.
                            if (targetFile.exists()) {
                                MediaUtils.notifyMediaScan(activity, targetFile);

                                if (MediaUtils.deleteMedia(activity, AppData.mediaList.get(i)))

                                {
                                    // The database row is deleted by the item's id; the item
                                    // leaves the lists in onPostExecute.
                                    db.deleteMedia(AppData.mediaList.get(i).getId());

                                    removed.add(AppData.mediaList.get(i));
                                } else {
                                    // The original could not be deleted, so the item stays in the
                                    // lists while its copy remains in the target folder.
                                    failed = true;
                                }
                            }

                        } else if (!targetFile.equals(sourceFile)) {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception stops the walk at that item; items already moved are still
                // collected and removed in onPostExecute.
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            db.close();
            DialogUtils.dismiss(progressDialog);
            // Finishing the action mode resets the selection before the lists shrink.
            if (actionMode != null) actionMode.finish();
            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            // Removes the moved items from the album list and from the all-media list, then
            // redraws; an album left empty closes.
            AppData.mediaList.removeAll(removed);
            AppData.allMedia.removeAll(removed);
            adapter.notifyDataSetChanged();
            finishIfEmpty();
        }
    }

    // asynctask to load image data
    private class LoadAlbumTask extends AsyncTask<Void, Void, Void> {

        /**
         * Opened in onPreExecute and closed in onPostExecute.
         */
        ImageDatabase db;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared list and drops any adapter, so onResume and onBackPressed see no
            // adapter until a new one is built.
            AppData.mediaList.clear();
            adapter = null;
            db = new ImageDatabase(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With useDatabase, mediaList is replaced by what db.getAllMedia returns; this branch
            // does not filter by albumPath and does not sort. Otherwise, items of allMedia whose
            // folder path equals albumPath exactly are copied in, then sorted by the saved
            // preference.
            if (AppData.useDatabase) {
                AppData.mediaList = db.getAllMedia();
            } else {
                for (MediaItem item : AppData.allMedia) {
                    if (item.getFolderPath().equals(albumPath)) {
                        AppData.mediaList.add(item);
                    }
                }
                MediaUtils.sortMediaFromPrefs(activity);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            db.close();
            // A null list, possible only from the database branch, closes the activity.
            if (AppData.mediaList == null) {
                finish();
            } else {

                // With items, the adapter and both listeners are installed. With none, a "No
                // Image" toast shows, the adapter stays null and the activity stays open.
                if (AppData.mediaList.size() > 0) {
                    adapter = new ImageALbumClass.AlbumAdapter(activity);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            clickedView = view;
                            clickedPosition = position;
                            if (editMode) {
                                try {
                                    // In edit mode, AbsListView's non-public performLongPress is
                                    // called by reflection on the tapped cell, which opens the
                                    // selection action mode as a real long press would. Resetting
                                    // the touch mode and pressed states afterwards keeps the cell
                                    // from staying highlighted.
                                    Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                    method.setAccessible(true);
                                    method.invoke(gridView, view, position, adapter.getItem(position));
                                    Field fieldMTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
                                    fieldMTouchMode.setAccessible(true);
                                    fieldMTouchMode.setInt(gridView, -1 /* AbsListView.TOUCH_MODE_REST */);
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
                                // Cleared on every path, so edit mode covers one tap even if the
                                // reflection call failed.
                                editMode = false;
                            } else {
                                Intent intent;
                                // Images open in ShowImageActivity at their position. A video
                                // opens in an external player when the "PlayVideoImd" preference
                                // is "1", and in ShowImageActivity otherwise. Any other media type
                                // ignores the tap.
                                if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_IMAGE) {
                                    intent = new Intent(activity, ShowImageActivity.class);
                                } else if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                                    if (PreferenceHelper.getValue(activity, "PlayVideoImd").equals("1")) {
                                        MediaUtils.openVideo(activity, AppData.mediaList.get(position).getPath());
                                        return;
                                    } else {
                                        intent = new Intent(activity, ShowImageActivity.class);
                                    }
                                } else {
                                    return;
                                }
                                intent.putExtra(AppData.EXTRA_POSITION, position);
                                startActivity(intent);
                            }
                        }
                    });

                    gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                            // Titles the action bar with the live count, for example "3 Selected".
                            mode.setTitle(gridView.getCheckedItemCount() + " Selected");
                            // Mirrors the grid's check state into the adapter so getView can draw
                            // the overlay and the tasks can walk checkedItems.
                            adapter.setItemChecked(position, checked);
                            // selectedIndex holds the one position left checked. Rename, Detail
                            // and SetAs act on it, which is why they are hidden once more than one
                            // item is checked.
                            if (adapter.checkedPositions.size() == 1) selectedIndex = adapter.checkedPositions.keyAt(0);
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            // resetSelection sizes checkedItems to the current mediaList; it must
                            // run before the first onItemCheckedStateChanged, which indexes that
                            // array.
                            actionMode = mode;
                            adapter.resetSelection();
                            mode.getMenuInflater().inflate(R.menu.select_options, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Returning false tells the framework the menu was not changed.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.menu_delete:
                                    // Delete and share run on every checked item; the action mode
                                    // ends in each task's onPostExecute, not here.
                                    new ImageALbumClass.DeleteTask().execute();
                                    break;
                                case R.id.menu_share:
                                    new ImageALbumClass.ShareTask().execute();
                                    break;
                                case R.id.icon_menu:
                                    View menuItemView = findViewById(R.id.icon_menu); // SAME ID AS MENU ID
                                    // Builds the overflow popup with this activity as its
                                    // listener, so its choices land in onMenuItemClick.
                                    selectionPopup = new PopupMenu(activity, menuItemView);
                                    selectionPopup.setOnMenuItemClickListener(ImageALbumClass.this);
                                    selectionPopup.inflate(R.menu.list_selection_menu);
                                    totalCount = adapter.getCount();

                                    checkedCount = adapter.checkedPositions.size();
                                    selectionMenu = selectionPopup.getMenu();
                                    // For example, 3 checked of 5 gives "Select All", and 5 of 5
                                    // gives "DeSelect".
                                    if (checkedCount < totalCount) {
                                        selectionMenu.findItem(R.id.select_all).setTitle("Select All");
                                    } else if (checkedCount == totalCount) {
                                        selectionMenu.findItem(R.id.select_all).setTitle("DeSelect");
                                    }
                                    if (gridView.getCheckedItemCount() > 1) {
                                        selectionMenu.findItem(R.id.Edit_item).setVisible(false);
                                        selectionMenu.findItem(R.id.Detail).setVisible(false);
                                        selectionMenu.findItem(R.id.Rename).setVisible(false);
                                        selectionMenu.findItem(R.id.SetAs).setVisible(false);
                                    }

                                    selectionPopup.show();
                                    break;
                            }
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            for (int i = 0; i < adapter.checkedItems.length; i++) {
                                adapter.checkedItems[i] = false;
                            }
                            adapter.clearSelection();
                            actionMode = null;
                        }
                    });
                } else {
                    Toast.makeText(activity, "No Image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // asynctask to delete selected photos
    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shown with setCancelable(false) while files are deleted.
         */
        Dialog progressDialog;
        ImageDatabase db;
        ArrayList<MediaItem> removed = new ArrayList<>();
        /**
         * Set when an item fails to delete or an exception stops the walk; it picks the toast
         * text.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db = new ImageDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same walk as the move task: deleted items leave the lists in onPostExecute.
                for (int i = adapter.checkedItems.length - 1; i >= 0; i--) {
                    if (adapter.checkedItems[i]) {
                        // Only items whose file deletion succeeds lose their database row and
                        // leave the lists; failed ones stay visible.
                        if (MediaUtils.deleteMedia(activity, AppData.mediaList.get(i))) {
                            db.deleteMedia(AppData.mediaList.get(i).getId());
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
            db.close();
            DialogUtils.dismiss(progressDialog);
            if (actionMode != null) actionMode.finish();
            Toast.makeText(activity, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            // The items are removed from both shared lists on the UI thread, after the walk has
            // finished, and the grid is then redrawn.
            AppData.mediaList.removeAll(removed);
            AppData.allMedia.removeAll(removed);
            adapter.notifyDataSetChanged();
            finishIfEmpty();
        }
    }

    // asynctask to copy selected images
    private class CopyTask extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;
        /**
         * Set when a copy fails for any reason other than the target being the source itself.
         */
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
                for (int i = adapter.checkedItems.length - 1; i >= 0; i--) {
                    // The copy keeps the source file name inside targetFolder. It is scanned only
                    // when the target exists after a successful copy. A file already there (the
                    // item itself, or another of that name) is kept.
                    if (adapter.checkedItems[i]) {
                        File sourceFile = new File(AppData.mediaList.get(i).getPath());
                        File targetFile = new File(targetFolder, sourceFile.getName());
                        if (NameValidator.validateName(sourceFile, targetFile, activity) && MediaUtils.copyFileContent(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
                            if (targetFile.exists()) {
                                MediaUtils.notifyMediaScan(activity, targetFile);
                            }
                        } else if (!targetFile.equals(sourceFile)) {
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
            // Sources stay where they are, so no list, database or grid change follows a copy;
            // only the selection ends.
            DialogUtils.dismiss(progressDialog);
            if (actionMode != null) actionMode.finish();
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    // async task to add images to private media
    private class AddToPrivateTask extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;
        /**
         * Opened in onPreExecute and closed in onPostExecute; it records each hidden item and
         * drops its public row.
         */
        ImageDatabase db;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db = new ImageDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same walk as the move task: hidden items leave the lists in onPostExecute.
                for (int i = adapter.checkedItems.length - 1; i >= 0; i--) {
                    if (adapter.checkedItems[i]) {
                        File sourceFile = new File(AppData.mediaList.get(i).getPath());
                        // The private copy goes into the same folder under a name from
                        // RandomNameGenerator(30), with no extension added.
                        File targetFile = new File(sourceFile.getParent() + File.separator + new RandomNameGenerator(30).generate());
                        if (MediaUtils.copyFileContent(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
                            // If the copy reports success but the new file is not found, the item
                            // is left as it is and not counted as a failure.
                            if (targetFile.exists()) {
                                // An original that stays public is not hidden: its copy goes.
                                if (!MediaUtils.deleteMedia(activity, AppData.mediaList.get(i))) {
                                    targetFile.delete();
                                    failed = true;
                                    continue;
                                }
                                // The item is recorded as private together with the new file's
                                // path, and its public database row is then removed.
                                db.insertPrivate(AppData.mediaList.get(i), targetFile.getAbsolutePath());
                                db.deleteMedia(AppData.mediaList.get(i).getId());
                                removed.add(AppData.mediaList.get(i));
                            }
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
            DialogUtils.dismiss(progressDialog);
            db.close();
            if (actionMode != null) actionMode.finish();
            // A longer toast than the other tasks use reports the result.
            Toast.makeText(activity, failed ? "Add to private failed" : "Added to private", Toast.LENGTH_LONG).show();
            AppData.mediaList.removeAll(removed);
            AppData.allMedia.removeAll(removed);
            adapter.notifyDataSetChanged();
            finishIfEmpty();
        }
    }

    /**
     * Adapter reading AppData.mediaList directly, so count and contents follow that shared list.
     * checkedItems holds one flag per position, sized when action mode starts; checkedPositions
     * holds only the checked positions. checkedItems is null before the first selection, and
     * getView indexes it only while actionMode is set.
     */
    private class AlbumAdapter extends BaseAdapter {

        Context context;
        public SparseBooleanArray checkedPositions;
        public boolean[] checkedItems;

        public AlbumAdapter(Context ctx) {
            this.context = ctx;
        }

        /**
         * Empties only the map; onDestroyActionMode clears the array itself before calling this.
         */
        public void clearSelection() {
            checkedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Keeps both structures in step: checking 4 stores 4 in the map, and unchecking 4 removes
         * it. The redraw shows or hides the overlay.
         */
        public void setItemChecked(int pos, boolean value) {
            checkedItems[pos] = value;
            if (value)
                checkedPositions.put(pos, value);
            else
                checkedPositions.delete(pos);

            notifyDataSetChanged();
        }

        public void resetSelection() {
            // A fresh array matching the current list length, so positions checked earlier do not
            // carry over.
            checkedItems = new boolean[AppData.mediaList.size()];
            checkedPositions = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return AppData.mediaList.size();
        }

        /**
         * Returns the position itself, not the MediaItem. The edit-mode tap passes this value on
         * as the long-press id.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            // Ids equal positions.
            return i;
        }

        /**
         * Reuses recycled cells through the ViewHolder tag and inflates only when no view is
         * given.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.album_item_image_adapter, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (SquareImageView) view.findViewById(R.id.imgView);
                viewHolder.videoIcon = (ImageView) view.findViewById(R.id.imgVideo);
                viewHolder.selectedOverlay = (RelativeLayout) view.findViewById(R.id.llSelected);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.grid_item_checkbox);
                viewHolder.durationText = (TextView) view.findViewById(R.id.txtvideoduration);
                viewHolder.checkBox.setTag(selectedIndex);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }


            // Every field is set in both branches because a recycled cell may still show the
            // previous item's overlay, video icon or duration.
            if (AppData.mediaList.size() > 0) {
                // The overlay shows only while a selection is open and this position is checked.
                if (actionMode != null && checkedItems[position]) {
                    viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedOverlay.setVisibility(View.GONE);
                }

                if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                    viewHolder.videoIcon.setVisibility(View.VISIBLE);
                    viewHolder.durationText.setVisibility(View.VISIBLE);
                    // Glide loads the file at its path with a placeholder and resizes it to 250 by
                    // 250; videos also show the icon and their formatted duration.
                    Glide.with(context).load(AppData.mediaList.get(position).getPath())
                            .apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250))
                            .into(viewHolder.imageView);
                    viewHolder.durationText.setText(MediaUtils.formatDuration(AppData.mediaList.get(position).getDuration()));

                } else {
                    viewHolder.videoIcon.setVisibility(View.GONE);
                    viewHolder.durationText.setVisibility(View.GONE);
                    Glide.with(context).load(AppData.mediaList.get(position).getPath())
                            .apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250))
                            .into(viewHolder.imageView);
                }
            }
            return view;
        }

        /**
         * Holds a cell's child views, found once when the cell is inflated and then read from the
         * tag on reuse.
         */
        public class ViewHolder {
            SquareImageView imageView;
            ImageView videoIcon;
            RelativeLayout selectedOverlay;
            CheckBox checkBox;
            TextView durationText;
        }
    }
}
