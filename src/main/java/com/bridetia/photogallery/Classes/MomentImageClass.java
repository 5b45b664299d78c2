/*
 * Shows the media items of one moment in a grid and lets the user open, sort, share, delete, copy,
 * move, rename, hide or inspect them. A background task fills the shared static AppData.mediaList
 * with the entries of AppData.allMedia whose moment matches the name passed in the intent, then
 * sorts it from preferences. The adapter and every action address items by their index in that
 * list. A multi-choice action mode tracks the selection in the adapter's selectedFlags array and
 * selectedPositions map, and the AsyncTasks read that selection. The tasks that remove items prune
 * AppData.mediaList and AppData.allMedia on the UI thread, refresh the grid and leave the screen
 * once nothing is left. The column count is taken from a preference in onCreate,
 * onConfigurationChanged and onResume.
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
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import adapters.FolderAdapter;
import files.NameValidator;
import model.MediaItem;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.ModelUtils.RandomNameGenerator;
import com.bridetia.photogallery.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own click listener for the rows of the settings popup and its own menu
 * listener for the overflow popup shown during selection, so onClick and onMenuItemClick switch on
 * view and item ids.
 */
public class MomentImageClass extends AppCompatActivity implements View.OnClickListener,PopupMenu.OnMenuItemClickListener{


    /* All variables are deaclared here*/

    private Toolbar toolbar;
    /**
     * Its adapter is detached and reattached around every load, and its checked state drives the
     * action mode callbacks below.
     */
    private GridView gridView;
    /**
     * Created anew each time the toolbar menu icon is tapped; onClick dismisses it before opening
     * settings or the sort popup.
     */
    private PopupWindow settingsPopup;
    /**
     * Created by the Sort row; each radio button dismisses it after storing and applying its
     * choice.
     */
    private PopupWindow sortPopup;
    /**
     * Created once in setupGridView; tasks and popups call notifyDataSetChanged on it after
     * changing AppData.mediaList.
     */
    private ImageAdapter adapter;
    private Activity activity = this;
    private int defaultAlpha = 255;
    /**
     * Formats the date-taken value in the Detail dialog; the English locale keeps month and AM/PM
     * names the same on every device.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Set by the Edit menu item; the next grid tap is turned into a long press that starts
     * selection, and the flag is then cleared.
     */
    boolean longPressMode = false;
    private ActionMode actionMode;
    /**
     * Refreshed each time the selection overflow popup opens; comparing them picks the title of
     * the select_all item.
     */
    int totalCount, selectedCount;
    /**
     * Menu of the most recent selection popup; the select_all branch of onMenuItemClick reads its
     * title to decide between selecting and clearing.
     */
    Menu selectionMenu;
    /**
     * Rebuilt on every tap of the overflow icon during action mode, so its menu reflects the
     * selection at that moment.
     */
    PopupMenu selectionPopup;
    /**
     * File of the item at checkedPosition, set again by SetAs, Detail and Rename; the rename save
     * handler reads it later to recover the extension.
     */
    File currentFile;
    /**
     * clickedPosition is written on every tap. checkedPosition is written only while exactly one
     * item is selected, and the single-item actions (SetAs, Detail, Rename) use it as their
     * target.
     */
    int clickedPosition, checkedPosition;
    /**
     * Destination directory for CopyTask and MoveTask, set by the folder picker just before either
     * task is started.
     */
    private String targetFolder;
    /**
     * Set by the Copy and Move menu items before showFolderPicker; both the picker title and the
     * task it starts depend on it.
     */
    private boolean isCopy = true;
    /**
     * Set on every tap together with clickedPosition.
     */
    View clickedView;
    /**
     * Filter key for LoadImagesTask, read from the intent extras.
     */
    private String momentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the grid must be bound before setupGridView configures it, and the
        // adapter must exist before LoadImagesTask reattaches it in onPostExecute.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.moment_item2_layout);

        // The activity must be started with extras, because getExtras() returns null otherwise and
        // this line throws.
        momentName = getIntent().getExtras().getString(AppData.EXTRA_ALBUM_NAME);

        // Toolbar first so the options menu has an action bar to inflate into.
        setupToolbar();
        bindGridView();
        setupGridView();
        // Loading runs off the UI thread; until it finishes the grid has no adapter.
        new LoadImagesTask().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the slide show, edit and menu-icon items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.sort_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The slide show starts at index 0 of AppData.mediaList, which at this point holds
            // only this moment's items in the sorted order.
            case R.id.menu_slide_show:
                Intent intent= new Intent(activity, ImageSlideShowActivity.class);
                intent.putExtra(AppData.EXTRA_POSITION, 0);
                startActivity(intent);
                break;
            case R.id.menu_edit:
                // Selection does not start here; the next tap in onItemClick turns into a long
                // press.
                longPressMode = true;
                break;
            case R.id.icon_menu:
                // The popup is anchored to the toolbar's menu-icon view, and its rows (Sort,
                // Setting) call back into onClick.
                View anchorView = activity.findViewById(R.id.icon_menu);
                LayoutInflater layoutInflater = LayoutInflater.from(activity);

                View popupView;

                popupView = layoutInflater.inflate(R.layout.menu_setting_dialog, null);

                popupView.findViewById(R.id.Sort).setOnClickListener(this);
                popupView.findViewById(R.id.Setting).setOnClickListener(this);

                // The window is dimmed to 0.7 alpha while the popup shows, and the dismiss
                // listener restores 1.0. The listener is attached before showAtLocation, so every
                // way of closing the popup undoes the dimming.
                final Window window = activity.getWindow();
                settingsPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Focusable plus outside-touchable with a transparent background lets a tap
                // outside the popup dismiss it.
                settingsPopup.setFocusable(true);
                settingsPopup.setOutsideTouchable(true);
                settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });

                // MediaUtils.calculatePopupPosition returns the x offset in [0] and the y offset
                // in [1], measured from the top-start corner as the gravity below requires.
                final int[] offsets = MediaUtils.calculatePopupPosition(anchorView.findViewById(R.id.icon_menu), popupView);
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);
                settingsPopup.showAtLocation(popupView, Gravity.START | Gravity.TOP, offsets[0], offsets[1]);

                break;
            case android.R.id.home:
                onBackPressed();
                break;

        }
        // Every item, handled or not, still reaches the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }


    /**
     * The title is written into a custom TextView inside the toolbar, not into the action bar's
     * own title.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Enables the home button; onOptionsItemSelected maps android.R.id.home to onBackPressed.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txtTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        txtTitle.setText("Moment");
    }

    private void bindGridView() {
        gridView = (GridView) findViewById(R.id.gvMomentItem);
    }

    /**
     * Attaches the adapter, sets the column count from preferences, and installs the tap listener
     * and the multi-choice selection listener.
     */
    private void setupGridView() {
        Log.i("Gallery", "DefaultAlbumFragment Loading");
        adapter = new ImageAdapter(activity);
        gridView.setAdapter(adapter);
        // Setting grid view column as defined in settings page
        int configOrientation = getResources().getConfiguration().orientation;
        // A switch on a String throws NullPointerException when the value is null, so the
        // preference must hold a value. A value matching no case leaves the column count
        // unchanged. Example: "3 in portrait(5 in landscape)" gives 3 columns in portrait and 5 in
        // landscape.
        switch (PreferenceHelper.getValue(activity, "gridColumn")) {
            case "1(List)":
                gridView.setNumColumns(1);
                break;
            case "2 in portrait(4 in landscape)":
                if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
        }
        // In modal multi-choice mode a long press checks the item and starts the action mode
        // through the listener set below.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int i, long id) {
                MomentImageClass.this.clickedView = clickedView;
                clickedPosition = i;
                if (longPressMode) {
                    try {
                        // The private AbsListView.performLongPress is called through reflection,
                        // so a plain tap behaves like a long press and starts the modal action
                        // mode with this item checked. The id argument is the position, because
                        // getItem returns the position and Method.invoke widens it to long.
                        Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                        method.setAccessible(true);
                        method.invoke(gridView, clickedView, i, adapter.getItem(i));
                        // Enable simple click again
                        Field f = AbsListView.class.getDeclaredField("mTouchMode");
                        f.setAccessible(true);
                        f.setInt(gridView, -1); // AbsListView.TOUCH_MODE_REST
                        gridView.setPressed(false);
                        clickedView.setPressed(false);
                    } catch (NoSuchMethodException nsme) {
                        nsme.printStackTrace();
                    } catch (InvocationTargetException ite) {
                        ite.printStackTrace();
                    } catch (IllegalAccessException ime) {
                        ime.printStackTrace();
                    } catch (NoSuchFieldException nfe) {
                        nfe.printStackTrace();
                    }
                    // Cleared on every path, so only one tap per Edit selection is converted.
                    longPressMode = false;
                } else {
                    // Continuing with regular click
                    Intent viewImageIntent;
                    // Only image and video types open anything; any other media type makes the tap
                    // do nothing.
                    if (AppData.mediaList.get(i).getType() == FileColumns.MEDIA_TYPE_IMAGE) {
                        viewImageIntent = new Intent(activity, ShowImageActivity.class);
                    } else if (AppData.mediaList.get(i).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                        // When the PlayVideoImd preference is "1", videos go straight to an
                        // external player and the viewer activity is skipped.
                        if (PreferenceHelper.getValue(activity, "PlayVideoImd").equals("1")) {
                            // Open video in default player
                            MediaUtils.openVideo(activity, AppData.mediaList.get(i).getPath());
                            return;
                        }
                        // Otherwise videos open in ShowImageActivity just like images.
                        viewImageIntent = new Intent(activity, ShowImageActivity.class);
                    } else {
                        return;
                    }
                    // Launch ShowImageActivity at the clicked position
                    viewImageIntent.putExtra(AppData.EXTRA_POSITION, i);
                    // The position passed is an index into AppData.mediaList in its current sorted
                    // order.
                    startActivity(viewImageIntent);
                }
            }
        });
        // Drives the contextual selection bar: it sets up and clears the adapter's selection state
        // and dispatches the bar's actions.
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // Share and Delete act on every set entry of adapter.selectedFlags; the menu icon
                // opens a popup of further actions.
                switch (item.getItemId()) {
                    case R.id.menu_share:
                        new ShareTask().execute();
                        break;
                    case R.id.menu_delete:
                        new DeleteTask().execute();
                        break;
                    case R.id.icon_menu:
                        View anchorView = activity.findViewById(R.id.icon_menu);
                        // A new popup is built each time, with this activity as its listener, so
                        // onMenuItemClick receives its items.
                        selectionPopup = new PopupMenu(activity, anchorView);
                        selectionPopup.setOnMenuItemClickListener(MomentImageClass.this);
                        selectionPopup.inflate(R.menu.list_selection_menu);
                        // Example: with 3 of 5 items selected the title is "Select All"; with 5 of
                        // 5 it becomes "DeSelect", and onMenuItemClick reads that title back.
                        totalCount = adapter.getCount();
                        selectedCount = adapter.selectedPositions.size();
                        selectionMenu = selectionPopup.getMenu();
                        if (selectedCount < totalCount) {
                            selectionMenu.findItem(R.id.select_all).setTitle("Select All");
                        } else if (selectedCount == totalCount) {
                            selectionMenu.findItem(R.id.select_all).setTitle("DeSelect");
                        }
                        // Edit, Detail, Rename and SetAs work on checkedPosition alone, so they
                        // are hidden once more than one item is checked.
                        if (gridView.getCheckedItemCount() > 1) {
                            selectionMenu.findItem(R.id.Edit_item).setVisible(false);
                            selectionMenu.findItem(R.id.Detail).setVisible(false);
                            selectionMenu.findItem(R.id.Rename).setVisible(false);
                            selectionMenu.findItem(R.id.SetAs).setVisible(false);
                        }
                        selectionPopup.show();
                        break;

                }
                // Returning false leaves the action mode open; the tasks finish it themselves in
                // onPostExecute.
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // actionMode being non-null shows the selection overlays in getView. Tasks finish
                // it, and onResume skips its refresh while it is set.
                actionMode = mode;
                // Must run before the first onItemCheckedStateChanged, because it allocates the
                // flag array and map that setItemSelected writes into. The array is sized to
                // AppData.mediaList at this moment.
                adapter.initSelection();
                mode.getMenuInflater().inflate(R.menu.select_options, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The flag array is cleared by hand here because clearSelection empties only the
                // sparse map.
                int len = adapter.selectedFlags.length;
                for (int i = 0 ; i < len ; i ++ ) {
                    adapter.selectedFlags[i] = false;
                }
                // clearSelection requests a redraw; actionMode is nulled right after, so getView
                // hides every overlay.
                adapter.clearSelection();
                actionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int i, long id, boolean checked) {
                // Example: 2 checked items in a grid of 10 set the title to "2 / 10".
                mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
                // Mirrors the grid's checked state into both adapter structures, which the tasks
                // and the overflow popup read.
                adapter.setItemSelected(i, checked);
                // Single-item actions act on the one position left checked
                if (adapter.selectedPositions.size() == 1) checkedPosition = adapter.selectedPositions.keyAt(0);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }
        });
    }
    // Check if folder has any images or not
    private void checkEmptyAlbum() {
        // Runs after the removal tasks have pruned the list; once no item is left the screen
        // closes.
        if (AppData.mediaList.size() <= 0) {
            onBackPressed();
        }
    }

    /**
     * Picks the destination for CopyTask or MoveTask, either an existing album or a new folder,
     * stores it in targetFolder and starts the task chosen by isCopy.
     */
    public void showFolderPicker() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        // Not cancelable, so only the Cancel button, a list pick or Create New closes it.
        dialog.setCancelable(false);
        if(isCopy){
            ((TextView)dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        }else{
            ((TextView)dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
            }
        });
        ListView listViewFolder = (ListView) dialog.findViewById(R.id.listViewFolder);
        // When AppData.albums is empty, MediaUtils.loadAlbums is called before the list adapter is
        // built from AppData.albums.
        if (AppData.albums.size() <= 0) {
            MediaUtils.loadAlbums(activity);
        }
        listViewFolder.setAdapter(new FolderAdapter(activity, AppData.albums));
        listViewFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the task starts. The destination is the parent
                // directory of the chosen album entry's path.
                DialogUtils.dismiss(dialog);
                final File file = new File(AppData.albums.get(position).getPath());
                targetFolder = file.getParent();
                if(isCopy){
                    new CopyTask().execute();
                }else{
                    new MoveTask().execute();
                }
            }
        });

        // Create New swaps the picker for a name prompt; confirming it creates the folder if
        // needed and then runs the same task as a list pick.
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
                // This new dialog shadows the outer one, which has already been dismissed.
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText txtAlbumName = (EditText) dialog.findViewById(R.id.txtNewAlbum);
                dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                dialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String albumName = txtAlbumName.getText().toString();
                        // An empty name keeps the prompt open with an error; any other text, even
                        // only spaces, is accepted.
                        if (albumName.isEmpty()) {
                            txtAlbumName.requestFocus();
                            txtAlbumName.setError("ImageAlbum name can not be empty!");
                            return;
                        }
                        // The folder is created under MediaUtils.getGalleryFolder(); an existing
                        // folder of that name is reused rather than reported.
                        File newFolder = new File(MediaUtils.getGalleryFolder(), albumName);
                        if (!newFolder.exists()) {
                            newFolder.mkdir();
                        }
                        // Set before the task starts, because the task reads targetFolder in the
                        // background.
                        targetFolder = newFolder.getAbsolutePath();
                        DialogUtils.dismiss(dialog);
                        if(isCopy){
                            new CopyTask().execute();
                        }else{
                            new MoveTask().execute();
                        }
                    }
                });

                dialog.show();
            }
        });
        dialog.show();

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles the Sort and Setting rows of the popup opened from the toolbar menu icon.
        switch (v.getId()) {
            case R.id.Setting:

                // The settings popup is dismissed only after the settings screen has been
                // launched; onResume reapplies the column preference on return.
                Intent intent=new Intent(activity, SettingsClass.class);
                startActivity(intent);
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                break;

            case R.id.Sort:

                View anchorView = activity.findViewById(R.id.icon_menu);
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View popupView = layoutInflater.inflate(R.layout.menu_sorting_popup_dialog, null);

                // Dismissing the settings popup fires its listener, which restores full alpha. The
                // sort popup then dims the window to 0.7 again, and its own listener restores it.
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                final Window window = activity.getWindow();
                sortPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sortPopup.setFocusable(true);
                sortPopup.setOutsideTouchable(true);
                sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Shown as a drop-down under the menu icon, shifted 5 pixels toward the start.
                sortPopup.showAsDropDown(anchorView, -5, 0);
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);

                final RadioGroup sortType = (RadioGroup) popupView.findViewById(R.id.rgSortType);
                // The stored sortType is compared case-insensitively with each label so the
                // matching radio button is preselected. A value matching no label leaves nothing
                // checked.
                String selectedSort =  PreferenceHelper.getValue(activity, "sortType");
                if (selectedSort.equalsIgnoreCase("Name asc (A-Z)")) {
                    sortType.check(R.id.rbTitleasc);
                } else if (selectedSort.equalsIgnoreCase("Name desc (Z-A)")) {
                    sortType.check(R.id.rbTitledesc);
                } else if (selectedSort.equalsIgnoreCase("Time asc (A-Z)")) {
                    sortType.check(R.id.rbTimeasc);
                } else if (selectedSort.equalsIgnoreCase("Time desc(Z-A)")) {
                    sortType.check(R.id.rbTimedesc);
                }
                else if (selectedSort.equalsIgnoreCase("Size asc (A-Z)")) {
                    sortType.check(R.id.rbsizeasc);
                }else if ( selectedSort.equalsIgnoreCase("Size desc (Z-A)"))
                {
                    sortType.check(R.id.rbsizedesc);
                }
                final RadioButton rbTitleasc = (RadioButton) popupView.findViewById(R.id.rbTitleasc);
                final RadioButton rbTitledesc = (RadioButton) popupView.findViewById(R.id.rbTitledesc);
                final RadioButton rbTimeasc =(RadioButton) popupView.findViewById(R.id.rbTimeasc);
                final RadioButton rbTimedesc =(RadioButton) popupView.findViewById(R.id.rbTimedesc);
                final RadioButton rbsizeasc =(RadioButton) popupView.findViewById(R.id.rbsizeasc);
                final RadioButton rbsizedesc =(RadioButton) popupView.findViewById(R.id.rbsizedesc);
                rbTitleasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button stores its own label as sortType, so the next opening
                        // preselects it only if the label equals one of the strings above. The
                        // shared list is then re-sorted from preferences and the grid redrawn.
                        PreferenceHelper.setValue(activity,"sortType", String.valueOf(rbTitleasc.getText()));
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();

                        adapter.notifyDataSetChanged();
                    }
                });
                // Same flow as above for descending name order.
                rbTitledesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PreferenceHelper.setValue(activity,"sortType",  String.valueOf(rbTitledesc.getText()));
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();

                        adapter.notifyDataSetChanged();
                    }
                });
                // Same flow for ascending time order.
                rbTimeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity,"sortType", String.valueOf(rbTimeasc.getText()));
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                // Same flow for descending time order.
                rbTimedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity,"sortType", String.valueOf(rbTimedesc.getText()));
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                // Same flow for ascending size order.
                rbsizeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity,"sortType", String.valueOf(rbsizeasc.getText()));
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                // Same flow for descending size order.
                rbsizedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity,"sortType", String.valueOf(rbsizedesc.getText()));
                        MediaUtils.sortMediaFromPrefs(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int configOrientation = getResources().getConfiguration().orientation;

        switch (PreferenceHelper.getValue(activity, "gridColumn")) {
            case "1(List)":
                if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(1);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    // Task to collect the media of this moment and show them using adapter
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread while the grid is detached (see onPreExecute). The
            // shared list is emptied and refilled with the items whose moment equals momentName,
            // in AppData.allMedia order.
            AppData.mediaList.clear();
            for (MediaItem media : AppData.allMedia) {
                if (media.getMoment().equals(momentName)) {
                    AppData.mediaList.add(media);
                }
            }
            // Sorting happens before the grid is reattached, so the first drawn order already
            // follows the sortType preference.
            MediaUtils.sortMediaFromPrefs(activity);
            return null;
        }
@Override
protected void onPreExecute() {
        super.onPreExecute();
        // The grid reads nothing while the list is refilled off the UI thread
        gridView.setAdapter(null);
        }
        @Override
        protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Reattaching the adapter makes the grid read the new count and redraw every cell.
        if (adapter != null) {
        gridView.setAdapter(adapter);
        }
        }
        }

    /**
     * Reads AppData.mediaList directly by position. Selection is kept twice: a boolean array
     * indexed by position, read by getView and the tasks, and a sparse map holding only the
     * selected positions, whose size is the selection count.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * Caches the child views of one cell so recycled cells skip findViewById.
         */
        public class ViewHolder {
            ImageView thumbnail;
            ImageView videoIcon;
            RelativeLayout selectedOverlay;
            TextView durationText;
        }

        /**
         * Used to inflate cells and as the Glide context.
         */
        Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        // Array to register selection changes
        public boolean selectedFlags[];
        /**
         * Holds only true entries: setItemSelected deletes a key on deselect instead of storing
         * false.
         */
        private SparseBooleanArray selectedPositions;

        /**
         * Empties only the sparse map; callers clear selectedFlags themselves.
         */
        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * initSelection must have run, and position must be below the array length fixed there.
         * The notify redraws the overlays.
         */
        public void setItemSelected(int position, boolean isSelected) {
            selectedFlags[position] = isSelected;
            if (isSelected) {
                selectedPositions.put(position, isSelected);
            } else {
                selectedPositions.delete(position);
            }
            notifyDataSetChanged();
        }

        // Initialize array
        public void initSelection() {
            // Both structures are rebuilt each time an action mode starts. The tasks loop over
            // this array's length.
            selectedFlags = new boolean[AppData.mediaList.size()];
            selectedPositions = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            // The count follows the shared list directly, so any change to it needs
            // notifyDataSetChanged.
            return AppData.mediaList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position; the reflective long-press call passes this value as the
            // item id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is re-sorted or pruned.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the ViewHolder stored in their tag; only new cells are
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_item_image_adapter, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgView);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.imgVideo);
                holder.selectedOverlay = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                holder.durationText = (TextView) convertView.findViewById(R.id.txtvideoduration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                if (AppData.mediaList.size() > 0) {
                    // Overlays show only during an action mode, and then only for positions
                    // flagged in selectedFlags.
                    if (actionMode == null) {
                        holder.selectedOverlay.setVisibility(View.GONE);
                    } else {
                        if (selectedFlags[position]) {
                            holder.selectedOverlay.setVisibility(View.VISIBLE);
                        } else {
                            holder.selectedOverlay.setVisibility(View.GONE);
                        }
                    }
                    // Video cells show the play icon and duration; both types load the file path
                    // through Glide with a placeholder and a 250×250 override.
                    if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        holder.durationText.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(AppData.mediaList.get(position).getPath())
                                .apply(new RequestOptions()
                                        .placeholder(com.bridetia.photogallery.R.drawable.placeholder)
                                        .override(250, 250)
                                ).into(holder.thumbnail);

                        // Duration is formatted from the item's stored duration by
                        // MediaUtils.formatDuration.
                        holder.durationText.setText(MediaUtils.formatDuration(AppData.mediaList.get(position).getDuration()));
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                        holder.durationText.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(AppData.mediaList.get(position).getPath())
                                .apply(new RequestOptions()
                                        .placeholder(com.bridetia.photogallery.R.drawable.placeholder)
                                        .override(250, 250)
                                ).into(holder.thumbnail);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Collects a URI for every selected file on a background thread, then hands the list to
     * MediaUtils.shareImages.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        ArrayList<Uri> uris = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is not cancelable and stays until onPostExecute dismisses it.
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            uris.clear();
        }

        @Override
        protected Void doInBackground(Void ... params) {
            Uri uri;
            // All flags are scanned, so the share order follows list order, not the order of
            // selection.
            for (int i = 0 ; i < adapter.selectedFlags.length ; i ++ ) {
                try {
                    if (adapter.selectedFlags[i]) {
                        File mediaFile = new File(AppData.mediaList.get(i).getPath());
                        try {
                            uri = FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", mediaFile);
                            uris.add(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uri = Uri.fromFile(mediaFile);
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismiss(progressDialog);
            // The action mode is finished only after the URIs are built, because finishing it
            // clears selectedFlags.
            if (actionMode != null) {
                actionMode.finish();
            }
            MediaUtils.shareImages(activity, uris);
        }
    }

    /**
     * Hides the selected items: each file is copied to a randomly named file in the same folder,
     * the original is deleted, and the database records the item as private with the new path and
     * drops its media row.
     */
    private class AddToPrivateTask extends AsyncTask<Void, Void, Void> {
        ImageDatabase db;
        Dialog progressDialog;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread, used in the background and closed in onPostExecute.
            db = new ImageDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void ... params) {
            try {
                // AppData.mediaList is not changed inside the loop; removals are collected and
                // applied in onPostExecute, so each index stays valid.
                for (int i = adapter.selectedFlags.length - 1 ; i >= 0; i -- ) {
                    if (adapter.selectedFlags[i]) {
                        File src = new File(AppData.mediaList.get(i).getPath());
                        // The new name comes from RandomNameGenerator(30) and carries no extension
                        // from the source.
                        File dst = new File(src.getParent() + File.separator + new RandomNameGenerator(30).generate());
                        // The item is processed only when the copy reports success and the new
                        // file exists.
                        if (MediaUtils.copyFileContent(src.getAbsolutePath(), dst.getAbsolutePath())) {
                            if (dst.exists()) {
                                // An original that stays public is not hidden: its copy goes
                                if (!MediaUtils.deleteMedia(activity, AppData.mediaList.get(i))) {
                                    // The copy is deleted, the item stays public, and processing
                                    // moves on to the next selection.
                                    dst.delete();
                                    failed = true;
                                    continue;
                                }
                                // The private record stores the item with the copy's path; its
                                // media row is then removed by id.
                                db.insertPrivate(AppData.mediaList.get(i), dst.getAbsolutePath());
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
            // Closing the database follows the background work that used it.
            db.close();
            if (actionMode != null) {
                // Finishing the mode clears the flags, but removed was already built and does not
                // depend on them.
                actionMode.finish();
            }
            Toast.makeText(activity, failed ? "Add to private failed" : "Added to private", Toast.LENGTH_SHORT).show();
            // Removed here, on the thread the grid reads the lists on
            AppData.mediaList.removeAll(removed);
            // The item also leaves AppData.allMedia, so a later reload of this moment will not
            // bring it back.
            AppData.allMedia.removeAll(removed);
            adapter.notifyDataSetChanged();
            // If that was the last item, the screen closes.
            checkEmptyAlbum();
        }
    }

    /**
     * Deletes every selected item through MediaUtils.deleteMedia and, only for those that succeed,
     * removes its database row and schedules it for pruning from the shared lists.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        ImageDatabase db;
        Dialog progressDialog;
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
        protected Void doInBackground(Void ... params) {
            try {
                // Indices stay valid because the lists are pruned only in onPostExecute.
                for (int i = adapter.selectedFlags.length - 1 ; i >= 0; i -- ) {
                    if (adapter.selectedFlags[i]) {
                        // The database row is removed only after the file deletion reports
                        // success; a failed item stays listed and sets failed.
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
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(activity, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            // Pruning happens on the UI thread, after the action mode has ended and before the
            // grid is notified.
            AppData.mediaList.removeAll(removed);
            AppData.allMedia.removeAll(removed);
            adapter.notifyDataSetChanged();
            // Closes the screen when the deletion emptied the moment.
            checkEmptyAlbum();
        }
    }

    /**
     * Copies each selected file into targetFolder under its own name and asks the media scanner to
     * index the copy; the originals and the shared lists are left unchanged.
     */
    private class CopyTask extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void ... params) {
            try {
                for (int i = adapter.selectedFlags.length - 1 ; i >= 0; i -- ) {
                    if (adapter.selectedFlags[i]) {
                        File src = new File(AppData.mediaList.get(i).getPath());
                        // The copy keeps the source file name inside the chosen folder.
                        File dst = new File(targetFolder, src.getName());
                        // A file already there (the item itself, or another of that name) is kept
                        if (NameValidator.validateName(src, dst, activity) && MediaUtils.copyFileContent(src.getAbsolutePath(), dst.getAbsolutePath())) {
                            if (dst.exists()) {
                                // The scan request lets the media store pick up the new file.
                                MediaUtils.notifyMediaScan(activity, dst);
                            }
                        } else if (!dst.equals(src)) {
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
            if (actionMode != null) {
                actionMode.finish();
            }
            // No list update is needed here, because nothing is removed from this moment.
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves selected files by copying them into targetFolder and then deleting the originals;
     * moved items leave the shared lists in onPostExecute.
     */
    private class MoveTask extends AsyncTask<Void, Void, Void> {
        ImageDatabase db;
        Dialog progressDialog;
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
        protected Void doInBackground(Void ... params) {
            try {
                for (int i = adapter.selectedFlags.length - 1 ; i >= 0; i -- ) {
                    if (adapter.selectedFlags[i]) {
                        File src = new File(AppData.mediaList.get(i).getPath());
                        File dst = new File(targetFolder, src.getName());
                        // A file already there (the item itself, or another of that name) is kept
                        if (NameValidator.validateName(src, dst, activity) && MediaUtils.copyFileContent(src.getAbsolutePath(), dst.getAbsolutePath())) {
                            if (dst.exists()) {
                                MediaUtils.notifyMediaScan(activity, dst);
                                // When the original cannot be deleted, both files remain, the item
                                // stays listed and failed is set.
                                if (MediaUtils.deleteMedia(activity, AppData.mediaList.get(i))) {
                                    db.deleteMedia(AppData.mediaList.get(i).getId());
                                    removed.add(AppData.mediaList.get(i));
                                } else {
                                    failed = true;
                                }
                            }
                        } else if (!dst.equals(src)) {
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
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_LONG).show();
            // Only items whose originals were deleted leave the lists; the moment screen then
            // redraws and may close.
            AppData.mediaList.removeAll(removed);
            AppData.allMedia.removeAll(removed);
            adapter.notifyDataSetChanged();
            checkEmptyAlbum();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.SetAs:
                try {
                    currentFile = new File(AppData.mediaList.get(checkedPosition).getPath());
                    Intent intent=new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    Uri uri=Uri.fromFile(currentFile);
                    intent.setDataAndType(uri,"image/*");
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent,"Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            case R.id.Detail:
                // Shows name, date taken, size, path and, for images, pixel dimensions; fields
                // filled before an exception keep their values.
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.image_detail_dialog);
                try {
                    currentFile = new File(AppData.mediaList.get(checkedPosition).getPath());
                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(currentFile.getName());
                    ((TextView) dialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppData.mediaList.get(checkedPosition).getDateTaken())));
                    ((TextView) dialog.findViewById(R.id.txtSize)).setText(MediaUtils.formatFileSize(currentFile.length()));
                    ((TextView) dialog.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());
                    // Videos hide the width and height rows instead of decoding anything.
                    if (AppData.mediaList.get(checkedPosition).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                        dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        // inJustDecodeBounds reads only the image header and allocates no pixels;
                        // on a decode failure outWidth and outHeight are set to -1, and that is
                        // what the dialog shows.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(AppData.mediaList.get(checkedPosition).getPath(), options);
                        ((TextView) dialog.findViewById(R.id.txtWidth)).setText("" + options.outWidth);
                        ((TextView) dialog.findViewById(R.id.txtHeight)).setText("" + options.outHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                dialog.show();
                break;
            case R.id.select_all:
                // The branch depends on the title set when the popup opened: "DeSelect" unchecks
                // everything, any other title checks everything. setItemChecked fires
                // onItemCheckedStateChanged for each item, which keeps the adapter and the count
                // in the title in step; unchecking the last item ends the modal action mode.
                if (selectionMenu.findItem(R.id.select_all).getTitle() != "Select All"
                        && selectionMenu.findItem(R.id.select_all).getTitle() == "DeSelect") {
                    int len = adapter.selectedFlags.length;
                    for (int i = 0; i < len; i++) {
                        adapter.selectedFlags[i] = false;
                        gridView.setItemChecked(i, false);
                    }
                } else {
                    int len = adapter.selectedFlags.length;
                    for (int i = 0; i < len; i++) {
                        adapter.selectedFlags[i] = true;
                        gridView.setItemChecked(i, true);
                    }
                }

                break;
            case R.id.Rename:
                final Dialog renameDialog = new Dialog(activity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_for_rename);
                TextView cancelButton = (TextView) renameDialog.findViewById(R.id.txtDialogCancel);

                TextView saveButton = (TextView) renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText editTextRename = (EditText) renameDialog.findViewById(R.id.txtRename);
                try {
                    currentFile = new File(AppData.mediaList.get(checkedPosition).getPath());
                    // The name is prefilled without its extension, for example "beach.jpg" becomes
                    // "beach". A name with no dot makes substring throw, which is caught and
                    // leaves the field empty.
                    String currentName = currentFile.getName().substring(0, currentFile.getName().lastIndexOf("."));
                    editTextRename.setText(currentName);
                    editTextRename.setSelection(currentName.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(renameDialog);
                    }
                });
                // The save button reads currentFile, so the file must still be the one chosen when
                // the dialog opened.
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String newName = editTextRename.getText().toString();
                            if (newName.isEmpty()) {
                                editTextRename.requestFocus();
                                editTextRename.setError("Image name can not be empty!");
                                return;
                            }
                            // The original extension is appended again, so "sunset" typed for
                            // beach.jpg becomes "sunset.jpg".
                            newName += currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length());
                            // MediaUtils.renameMedia returns the new path or null. On null the
                            // dialog stays open and a toast asks for another name.
                            String newPath = MediaUtils.renameMedia(activity, AppData.mediaList.get(checkedPosition), newName);
                            if(newPath != null){
                                // Only the path of the in-memory item is updated; the dialog
                                // closes after that.
                                AppData.mediaList.get(checkedPosition).setPath(newPath);
                                DialogUtils.dismiss(renameDialog);
                            } else {
                                Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                renameDialog.show();
                break;
            case R.id.Add_to_private:
                // Runs on the current selectedFlags; the task itself finishes the action mode.
                new AddToPrivateTask().execute();
                return false;
            case R.id.copy_item:
                // The flag must be set before showFolderPicker, which reads it for the title and
                // the task choice.
                isCopy = true; // Set copy true
                showFolderPicker();
                return false;
            case R.id.Move_item:
                isCopy = false; // Set isCopy false
                showFolderPicker();
                return false;

        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (actionMode == null && adapter != null) {
            int configOrientation = getResources().getConfiguration().orientation;
            switch (PreferenceHelper.getValue(activity, "gridColumn")) {
                case "1(List)":
                    if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(1);
                    } else {
                        gridView.setNumColumns(1);
                    }
                    break;
                case "2 in portrait(4 in landscape)":
                    if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(2);
                    } else {
                        gridView.setNumColumns(4);
                    }
                    break;
                case "3 in portrait(5 in landscape)":
                    if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(3);
                    } else {
                        gridView.setNumColumns(5);
                    }
                    break;
                case "4 in portrait(6 in landscape)":
                    if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(4);
                    } else {
                        gridView.setNumColumns(6);
                    }
                    break;
            }
            // The refresh is skipped when the list is empty.
            if (AppData.mediaList.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
