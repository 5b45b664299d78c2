/*
 * Shows the private media collection in a PIN-guarded grid, where the user can select items to
 * view details, rename them, set them as something, delete them, or copy them back to their public
 * path. onCreate wires the views and then either loads at once on first run or waits for the
 * PinView callback onPinUnlocked. Loading goes through LoadPrivateTask, which reads ImageDatabase
 * into the shared AppData.privateItems list that PhotoGridAdapter draws. The grid's modal
 * multi-choice listener keeps the adapter's checked flags in step with the grid. Popup actions act
 * on lastCheckedPosition, while the delete and remove tasks walk the checked flags and update the
 * shared list on the main thread.
 */
package com.bridetia.photogallery.Classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Files.FileColumns;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import model.FileItem;

import com.bridetia.photogallery.R;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.PrivateLockModule.PinCallback;
import com.bridetia.photogallery.PrivateLockModule.PinView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that owns the PIN screen, the forgot-password panel and the private grid in one layout.
 * It also serves as the click listener for the settings popup's Sort and Setting views, as the
 * listener for the action-mode popup menu, and as the PinCallback registered in initViews.
 */
public class PrivateFolderClass extends AppCompatActivity implements
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, PinCallback {
    /**
     * Kept so anonymous listeners and the AsyncTask inner classes can pass this activity as a
     * Context without writing PrivateFolderClass.this.
     */
    PrivateFolderClass activity = this;
    private PopupWindow sortPopup;
    private PopupWindow settingsPopup;
    private TextView forgetPassText, passwordText, securityQuestionText;
    private InputMethodManager inputMethodManager;
    private EditText answerInput;
    private LinearLayout forgotPassLayout, lockLayout, doneButton, noMediaLayout;
    private ImageView backButton;
    private File currentFile;
    private GridView gridView;
    private PhotoGridAdapter photoAdapter;
    private boolean inSelectionMode;
    private RelativeLayout pinLayout, dotLayout;
    private PinView pinView;
    /**
     * View ids of the ten pin images, in the order they are looked up into dots, from index 0 to
     * index 9.
     */
    private int[] pinIds = {
            R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5,
            R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0
    };
    /**
     * Filled in initViews, where dots[i] comes from pinIds[i], so both arrays must stay ten long
     * and in the same order.
     */
    private ImageView[] dots;
    /**
     * Counts PIN failures reported by PinView. Nothing in this class resets it, so the
     * forget-password link only appears on exactly the third failure.
     */
    private int failCount = 0;
    /**
     * Formats the item's modified time in the detail dialog as the full month name, day, year,
     * then 12-hour time with seconds and an AM/PM marker, always in English.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private ActionMode actionMode;
    /**
     * Set by the Edit toolbar item. The next grid tap is then turned into a long press, which
     * starts selection mode, and the flag is cleared again after that tap.
     */
    boolean longPressMode = false;
    /**
     * Read from the launching intent. onPrepareOptionsMenu uses it to decide whether the slide
     * show, edit and settings toolbar items start out visible.
     */
    boolean fromPinLock = false;
    /**
     * checkedCount and totalCount are refreshed each time the action-mode popup opens; they only
     * pick the Select All or DeSelect label.
     */
    int checkedCount;
    int totalCount;
    /**
     * Assigned in onPrepareOptionsMenu, so onPinUnlocked relies on the options menu having been
     * prepared before it can show these items.
     */
    MenuItem slideShowItem, editItem, iconMenuItem;
    /**
     * Holds the menu of the most recent action-mode popup, so onMenuItemClick can read the
     * select-all title that was set on it.
     */
    Menu menu;
    PopupMenu popupMenu;
    /**
     * Position most recently toggled in the grid, checked or unchecked. Detail, Rename and Set As
     * all act on this single index.
     */
    int lastCheckedPosition;

    /**
     * Looks up every view, sets the grid's column count from the gridColumn preference and the
     * current orientation, and builds the dots array. If the preference matches none of the cases,
     * the column count from the layout stays as it is.
     */
    private void initViews() {
        gridView = findViewById(R.id.gvPrivate);
        int orientation = getResources().getConfiguration().orientation;
        String gridSetting = PreferenceHelper.getValue(activity, "gridColumn");
        switch (gridSetting) {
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

        // Modal multi-choice is enabled here, but no listener is attached until LoadPrivateTask
        // finds items. Until then, long presses have no selection mode to start.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }

        noMediaLayout = (LinearLayout) findViewById(R.id.rlNoMedia);

        pinLayout = findViewById(R.id.rlPin);
        lockLayout = findViewById(R.id.layoutLock);
        pinView = findViewById(R.id.pinView);
        dotLayout = findViewById(R.id.relDot);

        // Registers this activity as the PinCallback, so PinView reports back through
        // onPinUnlocked and onPinFailed.
        pinView.setModeAuthenticate(this);

        forgetPassText = findViewById(R.id.txtForgetPass);
        forgotPassLayout = findViewById(R.id.layoutForgotPass);
        doneButton = findViewById(R.id.btnDone);
        backButton = findViewById(R.id.btnBack);
        answerInput = findViewById(R.id.edtPass);
        securityQuestionText = findViewById(R.id.edtQue);
        passwordText = (TextView) findViewById(R.id.txtPass);

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The stored security question is shown as-is; the matching answer is checked later by the
        // done button.
        securityQuestionText.setText(PreferenceHelper.getValue(activity, "securityQue"));

        // Ten pin images are looked up one by one through pinIds, so index i in dots corresponds
        // to pinIds[i].
        dots = new ImageView[10];
        for (int i = 0; i < 10; i++) {
            dots[i] = findViewById(pinIds[i]);
        }
    }

    /**
     * Installs the custom toolbar as the action bar with a back arrow, which reaches
     * onOptionsItemSelected as android.R.id.home, and sets the title text view to Private.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        title.setText("Private");
    }

    /**
     * Hides the dot row and wires the forgot-password flow. The link swaps the lock panel for the
     * answer panel and opens the keyboard, the back button swaps them back and closes it, and the
     * done button checks the answer.
     */
    private void setupListeners() {
        dotLayout.setVisibility(View.INVISIBLE);

        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassLayout.setVisibility(View.VISIBLE);
                lockLayout.setVisibility(View.GONE);
                forgetPassText.setVisibility(View.GONE);
                // The answer field is enabled only while its panel is visible, so the keyboard is
                // not offered for a hidden field.
                unlockEditText(inputMethodManager, answerInput);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.VISIBLE);
                forgetPassText.setVisibility(View.VISIBLE);
                lockEditText(inputMethodManager, answerInput);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = PreferenceHelper.getValue(activity, "pinLock");
                // An exact, case-sensitive match against the stored securityAns preference shows
                // the stored pinLock value. The field is cleared in both branches so the next
                // attempt starts empty.
                if (answerInput.getText().toString().equals(PreferenceHelper.getValue(activity, "securityAns"))) {
                    passwordText.setText("Your password is :- " + pin);
                    answerInput.setText("");
                } else {
                    answerInput.setText("");
                    Toast.makeText(activity, "Enter ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts the background load. The grid is filled only in LoadPrivateTask.onPostExecute, so
     * nothing here touches the adapter.
     */
    private void loadPrivateFiles() {
        Log.i("Gallery", "PrivateFragment Loading");
        new LoadPrivateTask().execute();
    }

    /**
     * Lock the EditText to disable typing
     */
    public void lockEditText(InputMethodManager imm, EditText editText) {
        // Every input flag is cleared before the keyboard is hidden and focus is dropped, so
        // tapping the field cannot bring the keyboard back.
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setFocusableInTouchMode(false);
        editText.setClickable(false);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    /**
     * Unlock the EditText to enable typing
     */
    public void unlockEditText(InputMethodManager imm, EditText editText) {
        // The field is made focusable and enabled before requestFocus, because a disabled,
        // non-focusable view would refuse the focus request. SHOW_FORCED opens the keyboard even
        // though the request is not tied to a direct touch.
        editText.setFocusable(true);
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.setClickable(true);
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        editText.requestFocus();
    }

    @Override
    public void onPinUnlocked() {
        // Runs when PinView accepts the PIN. It resets the pad, hides the PIN overlay, shows the
        // toolbar actions that onPrepareOptionsMenu may have hidden, and only then starts loading
        // the private items.
        pinView.reset();
        pinLayout.setVisibility(View.GONE);
        slideShowItem.setVisible(true);
        editItem.setVisible(true);
        iconMenuItem.setVisible(true);
        loadPrivateFiles();
    }

    @Override
    public void onPinFailed() {
        // Called on each wrong PIN. The == check means the forget-password link is revealed once,
        // on the third failure, and later failures leave it as it is.
        failCount++;
        if (failCount == 3) {
            forgetPassText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the Sort and Setting views inside settingsPopup. Those views only exist after the
     * icon_menu case in onOptionsItemSelected has built that popup, so settingsPopup is never null
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Sort:
                View sp = activity.findViewById(R.id.icon_menu);
                View view = LayoutInflater.from(activity).inflate(R.layout.menu_sorting_popup_dialog, null);
                // The settings popup is closed first, so that only the sort popup is left on
                // screen.
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                final Window window1 = activity.getWindow();
                sortPopup = new PopupWindow(view, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                sortPopup.setFocusable(true);
                sortPopup.setOutsideTouchable(true);
                sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Anchors the sort popup under the toolbar's icon_menu view, 5 pixels to the left.
                sortPopup.showAsDropDown(sp, -5, 0);

                // Undoes the 0.7 dimming set just below, however the popup is closed: by a radio
                // tap, by a touch outside it, or by the back key.
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window1.getAttributes();
                        layoutParams.alpha = 1.0f;
                        window1.setAttributes(layoutParams);
                    }
                });

                WindowManager.LayoutParams lp1 = window1.getAttributes();
                lp1.alpha = 0.7f;
                window1.setAttributes(lp1);

                RadioGroup group = (RadioGroup) view.findViewById(R.id.rgSortType);
                // Preselects the radio button whose label matches the stored privatesortType
                // value. If the value matches none of these strings, no button is preselected.
                String pref = PreferenceHelper.getValue(activity, "privatesortType");
                if (pref.equalsIgnoreCase("Name asc (A-Z)")) {
                    group.check(R.id.rbTitleasc);
                } else if (pref.equalsIgnoreCase("Name desc (Z-A)")) {
                    group.check(R.id.rbTitledesc);
                } else if (pref.equalsIgnoreCase("Time asc (A-Z)")) {
                    group.check(R.id.rbTimeasc);
                } else if (pref.equalsIgnoreCase("Time desc(Z-A)")) {
                    group.check(R.id.rbTimedesc);
                } else if (pref.equalsIgnoreCase("Size asc (A-Z)")) {
                    group.check(R.id.rbsizeasc);
                } else if (pref.equalsIgnoreCase("Size desc (Z-A)")) {
                    group.check(R.id.rbsizedesc);
                }

                RadioButton rbTitleAsc = (RadioButton) view.findViewById(R.id.rbTitleasc);
                RadioButton rbTitleDesc = (RadioButton) view.findViewById(R.id.rbTitledesc);
                RadioButton rbTimeAsc = (RadioButton) view.findViewById(R.id.rbTimeasc);
                RadioButton rbTimeDesc = (RadioButton) view.findViewById(R.id.rbTimedesc);
                RadioButton rbSizeAsc = (RadioButton) view.findViewById(R.id.rbsizeasc);
                RadioButton rbSizeDesc = (RadioButton) view.findViewById(R.id.rbsizedesc);

                // Each button stores its own displayed text as the privatesortType preference.
                // MediaUtils.sortPrivateFromPrefs then reorders the shared list, and the adapter
                // is told so the grid redraws in the new order. The preselect checks above only
                // match when a label equals one of their strings.
                rbTitleAsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity, "privatesortType", String.valueOf(rbTitleAsc.getText()));
                        MediaUtils.sortPrivateFromPrefs(activity);
                        sortPopup.dismiss();
                        if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
                    }
                });

                rbTitleDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity, "privatesortType", String.valueOf(rbTitleDesc.getText()));
                        MediaUtils.sortPrivateFromPrefs(activity);
                        sortPopup.dismiss();
                        if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
                    }
                });

                rbTimeAsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity, "privatesortType", String.valueOf(rbTimeAsc.getText()));
                        MediaUtils.sortPrivateFromPrefs(activity);
                        sortPopup.dismiss();
                        if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
                    }
                });

                rbTimeDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity, "privatesortType", String.valueOf(rbTimeDesc.getText()));
                        MediaUtils.sortPrivateFromPrefs(activity);
                        sortPopup.dismiss();
                        if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
                    }
                });

                rbSizeAsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity, "privatesortType", String.valueOf(rbSizeAsc.getText()));
                        MediaUtils.sortPrivateFromPrefs(activity);
                        sortPopup.dismiss();
                        if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
                    }
                });

                rbSizeDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.setValue(activity, "privatesortType", String.valueOf(rbSizeDesc.getText()));
                        MediaUtils.sortPrivateFromPrefs(activity);
                        sortPopup.dismiss();
                        if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
                    }
                });
                break;
            // Opens the settings screen and closes the settings popup, which resets the window
            // alpha through that popup's dismiss listener.
            case R.id.Setting:
                Intent intent = new Intent(activity, SettingsClass.class);
                startActivity(intent);
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;
        String gridSetting = PreferenceHelper.getValue(activity, "gridColumn");

        switch (gridSetting) {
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
        setContentView(R.layout.private_layout);

        // Reads the frompinlock extra from the launching intent, which onPrepareOptionsMenu uses
        // to decide toolbar visibility.
        if (getIntent().getExtras().getBoolean("frompinlock")) {
            fromPinLock = true;
        } else {
            fromPinLock = false;
        }

        initViews();
        setupToolbar();
        setupListeners();
        setupPinPad();

        // On the first run, marked by the value "0", the PIN overlay is skipped, the flag is set
        // to "1" and the items load at once. On later runs the overlay is shown and loading waits
        // for onPinUnlocked.
        String firstRun = PreferenceHelper.getValue(activity, AppData.KEY_FIRST_RUN);
        if (firstRun.equals("0")) {
            pinLayout.setVisibility(View.GONE);
            PreferenceHelper.setValue(activity, AppData.KEY_FIRST_RUN, "1");
            loadPrivateFiles();
        } else {
            pinLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sort_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Dialog detailDialog;
        switch (item.getItemId()) {
            case R.id.Detail:
                // Fills the detail dialog from the selected item. Size, width, height and path
                // come from the private copy, while the title comes from the public path's file
                // name.
                detailDialog = new Dialog(activity, R.style.CustomDialog);
                detailDialog.setContentView(R.layout.image_detail_dialog);
                try {
                    currentFile = new File(AppData.privateItems.get(lastCheckedPosition).getPrivatePath());
                    BitmapFactory.Options dimensions = new BitmapFactory.Options();
                    // inJustDecodeBounds makes decodeFile read only the header into outWidth and
                    // outHeight, without allocating pixels. For a file it cannot decode, such as a
                    // video, the fields are left unset.
                    dimensions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(AppData.privateItems.get(lastCheckedPosition).getPrivatePath(), dimensions);
                    ((TextView) detailDialog.findViewById(R.id.txtTitle))
                            .setText(new File((AppData.privateItems.get(lastCheckedPosition).getPath())).getName());

                    ((TextView) detailDialog.findViewById(R.id.txtTime))
                            .setText(dateFormat.format(new Date(AppData.privateItems.get(lastCheckedPosition).getDateModified())));

                    ((TextView) detailDialog.findViewById(R.id.txtSize))
                            .setText(MediaUtils.formatFileSize(currentFile.length()));

                    ((TextView) detailDialog.findViewById(R.id.txtWidth))
                            .setText(dimensions.outWidth + "");
                    ((TextView) detailDialog.findViewById(R.id.txtHeight))
                            .setText(dimensions.outHeight + "");
                    ((TextView) detailDialog.findViewById(R.id.txtPath))
                            .setText(currentFile.getAbsolutePath());

                    // type 3 is a video, which has no bitmap dimensions
                    if (AppData.privateItems.get(lastCheckedPosition).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                        detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // If the lookup fails, the exception is logged and the dialog is still shown,
                    // with whichever fields were set before the failure.
                    e.printStackTrace();
                }
                detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(detailDialog);
                    }
                });

                detailDialog.show();
                break;
            case R.id.Rename:
                // Rename dialog. The edit field is prefilled with the public file name without its
                // extension, and the extension is added back when the user confirms.
                Dialog renameDialog = new Dialog(activity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_for_rename);
                TextView cancel = (TextView) renameDialog.findViewById(R.id.txtDialogCancel);
                TextView done = (TextView) renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText renameText = (EditText) renameDialog.findViewById(R.id.txtRename);
                try {
                    currentFile = new File(AppData.privateItems.get(lastCheckedPosition).getPath());
                    String completeFileName = currentFile.getName();
                    // Cuts at the last dot, so "IMG_01.jpg" becomes "IMG_01". A name with no dot
                    // makes lastIndexOf return -1, substring throws, and the catch leaves the
                    // field empty.
                    String fileNameWithoutExtension = completeFileName.substring(0, completeFileName.lastIndexOf("."));
                    renameText.setText(fileNameWithoutExtension);
                    renameText.setSelection((fileNameWithoutExtension).length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismiss(renameDialog);
                    }
                });

                // Confirming with an empty name only shows an error and keeps the dialog open.
                // Otherwise the typed name gets the old extension back: typing "trip" for
                // "IMG_01.jpg" gives "trip.jpg".
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            String newName = renameText.getText().toString();

                            if (newName.isEmpty()) {
                                renameText.requestFocus();
                                renameText.setError("Image name can not be empty!");
                                return;
                            }
                            String fileType = currentFile.
                                    getName()
                                    .substring(currentFile
                                                    .getName()
                                                    .lastIndexOf("."),
                                            (currentFile.getName().length()));
                            newName += fileType;

                            // MediaUtils.copyFileToFolder returns the new path on success and null
                            // otherwise. Only a non-null result updates the item's public path and
                            // closes the dialog; a null result leaves the dialog open with a
                            // toast.
                            String newPath = MediaUtils.copyFileToFolder(
                                    activity,
                                    AppData.privateItems.get(lastCheckedPosition),
                                    newName
                            );

                            if (newPath != null) {
                                AppData.privateItems.get(lastCheckedPosition).setPath(newPath);
                                renameText.setText(new File(newPath).getName());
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
            case R.id.SetAs:
                // Offers the private copy to other apps through an ACTION_ATTACH_DATA chooser,
                // with a file URI and an image MIME type.
                try {
                    currentFile = new File(AppData.privateItems.get(lastCheckedPosition).getPrivatePath());
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(currentFile), "image/*");
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.select_all:
                // Compares the title that onActionItemClicked set on this popup's select_all item.
                // The DeSelect label unchecks every position; any other title checks all of them.
                // Each change goes to both the adapter's flags and the grid, and the grid's calls
                // reach onItemCheckedStateChanged.
                if (menu.findItem(R.id.select_all).getTitle() != "Select All"
                        && menu.findItem(R.id.select_all).getTitle() == "DeSelect") {
                    for (int i = 0; i < photoAdapter.checked.length; i++) {
                        photoAdapter.checked[i] = false;
                        gridView.setItemChecked(i, false);
                    }
                } else {
                    for (int i = 0; i < photoAdapter.checked.length; i++) {
                        photoAdapter.checked[i] = true;
                        gridView.setItemChecked(i, true);
                    }
                }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_edit:
                longPressMode = true;
                break;
            case R.id.menu_slide_show:
                // The slide show gets only a start index of 0, so it is expected to read its items
                // from the shared AppData.privateItems list.
                Intent slide_show = new Intent(activity, SlideShowPrivateImageActivity.class);
                slide_show.putExtra(AppData.EXTRA_POSITION, 0);
                startActivity(slide_show);
                break;
            case R.id.icon_menu:
                View sp = activity.findViewById(R.id.icon_menu);
                View view = LayoutInflater.from(activity).inflate(R.layout.menu_setting_dialog, null);
                // This activity's onClick handles both popup entries, which is why settingsPopup
                // must be assigned before either entry can be clicked.
                view.findViewById(R.id.Sort).setOnClickListener(this);
                view.findViewById(R.id.Setting).setOnClickListener(this);
                final Window window = activity.getWindow();
                settingsPopup = new PopupWindow(view, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                settingsPopup.setFocusable(true);
                settingsPopup.setOutsideTouchable(true);
                settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1.0f;
                        window.setAttributes(layoutParams);
                    }
                });
                // MediaUtils.calculatePopupPosition gives the on-screen x and y at which the popup
                // is placed against the icon_menu view. Those are used with top-start gravity
                // below.
                int[] location = MediaUtils.calculatePopupPosition(sp.findViewById(R.id.icon_menu), view);

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.7f;
                window.setAttributes(lp);

                settingsPopup.showAtLocation(view,
                        Gravity.START | Gravity.TOP,
                        location[0],
                        location[1]);

                break;
            default:
                return false;
        }
        return super.onOptionsItemSelected(mi);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The three items are cached on every prepare so onPinUnlocked can show them later. They
        // start visible only when the activity was opened with frompinlock set.
        slideShowItem = menu.findItem(R.id.menu_slide_show);
        editItem = menu.findItem(R.id.menu_edit);
        iconMenuItem = menu.findItem(R.id.icon_menu);
        if (fromPinLock) {
            slideShowItem.setVisible(true);
            editItem.setVisible(true);
            iconMenuItem.setVisible(true);
        } else {
            slideShowItem.setVisible(false);
            editItem.setVisible(false);
            iconMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppData.privateItems.size() <= 0) {
            noMediaLayout.setVisibility(View.VISIBLE);
        } else {
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setupPinPad() {
    }

    /**
     * Replaces AppData.privateItems with the database rows, sorted by the stored sort preference.
     * On the main thread it then either builds the adapter and grid listeners or shows the
     * no-media panel.
     */
    private class LoadPrivateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The database is opened, read and closed inside one try. If anything fails, the
                // exception is logged and the list stays as onPreExecute left it, which was
                // cleared.
                ImageDatabase db = new ImageDatabase(activity);
                AppData.privateItems = db.getAllItems();
                db.close();
                MediaUtils.sortPrivateFromPrefs(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared list on the main thread before the background read assigns a new
            // list to AppData.privateItems.
            AppData.privateItems.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter and both listeners are created only when at least one item loaded, so an
            // empty collection has no adapter and no selection mode.
            if (AppData.privateItems.size() > 0) {
                photoAdapter = new PhotoGridAdapter(activity);
                gridView.setAdapter(photoAdapter);

                noMediaLayout.setVisibility(View.GONE);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // While longPressMode is armed, a tap calls AbsListView's private
                        // performLongPress through reflection to start the multi-choice action
                        // mode on the tapped item. The pressed state is then cleared so the tap is
                        // not also handled as an open. Any reflection failure is only logged, and
                        // the flag is disarmed either way.
                        if (longPressMode) {
                            try {
                                Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                method.setAccessible(true);
                                // getItem returns the position itself, so the id passed to
                                // performLongPress equals the position.
                                method.invoke(gridView, view, position, photoAdapter.getItem(position));
                                Field mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
                                mTouchMode.setAccessible(true);
                                // -1 is AbsListView's TOUCH_MODE_REST: no touch under way
                                mTouchMode.setInt(gridView, -1);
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
                            longPressMode = false;
                        } else {
                            // A normal tap opens the single-item viewer at the tapped index into
                            // the shared list.
                            Intent intent = new Intent(activity, PrivateImageShowClass.class);
                            intent.putExtra(AppData.EXTRA_POSITION, position);
                            startActivity(intent);
                        }
                    }
                });

                gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.icon_menu:
                                View sp = activity.findViewById(R.id.icon_menu);
                                popupMenu = new PopupMenu(activity, sp);
                                popupMenu.setOnMenuItemClickListener(PrivateFolderClass.this);
                                popupMenu.inflate(R.menu.private_menu_list);
                                totalCount = photoAdapter.getCount();
                                checkedCount = photoAdapter.checkedPositions.size();
                                menu = popupMenu.getMenu();
                                // Labels the select-all entry from the adapter's count of checked
                                // positions. For example, 3 of 5 checked gives "Select All" and 5
                                // of 5 gives "DeSelect"; onMenuItemClick reads this title back.
                                if (checkedCount < totalCount) {
                                    menu.findItem(R.id.select_all).setTitle("Select All");
                                } else if (checkedCount == totalCount) {
                                    menu.findItem(R.id.select_all).setTitle("DeSelect");
                                }

                                // With more than one item checked, entries that act on
                                // lastCheckedPosition alone are hidden.
                                if (gridView.getCheckedItemCount() > 1) {
                                    menu.findItem(R.id.Edit_item).setVisible(false);
                                    menu.findItem(R.id.Detail).setVisible(false);
                                    menu.findItem(R.id.Rename).setVisible(false);
                                    menu.findItem(R.id.SetAs).setVisible(false);
                                }
                                popupMenu.show();
                                break;

                            case R.id.menu_delete:
                                final Dialog deleteDialog = new Dialog(activity, R.style.CustomDialog);
                                deleteDialog.setContentView(R.layout.delete_dialog);
                                TextView cancel = (TextView) deleteDialog.findViewById(R.id.txtDialogCancel);
                                TextView done = (TextView) deleteDialog.findViewById(R.id.txtDialogConfirm);
                                TextView warning = (TextView) deleteDialog.findViewById(R.id.txtWarning);
                                warning.setText("Are you sure to delete " + gridView.getCheckedItemCount() + " files?");

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismiss(deleteDialog);
                                    }
                                });
                                done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismiss(deleteDialog);
                                        new DeleteSelectedTask().execute();
                                    }
                                });
                                deleteDialog.show();
                                break;

                            case R.id.menu_public:
                                new RemoveFromPrivateTask().execute();
                                break;

                            default:
                                return false;
                        }
                        return true;
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        actionMode = mode;
                        inSelectionMode = true;
                        photoAdapter.initSelection();
                        mode.getMenuInflater().inflate(R.menu.private_options, menu);
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Clears every flag and the sparse set so the next action mode starts with
                        // nothing selected. actionMode is set to null last, so getView stops
                        // drawing overlays.
                        for (int i = 0; i < photoAdapter.checked.length; i++) {
                            photoAdapter.checked[i] = false;
                        }
                        photoAdapter.clearSelection();
                        actionMode = null;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false tells the framework the menu built in onCreateActionMode
                        // was not changed.
                        return false;
                    }

                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
                        photoAdapter.setChecked(position, checked);
                        lastCheckedPosition = position;
                    }
                });
            } else {
                AppData.privateItems = new ArrayList<>();
                AppData.privateItems.clear();
                noMediaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies each checked item from its private path to its public path. Only when the copy
     * succeeds and the public file exists does it delete the database row, request a media scan
     * and pass the item to MediaUtils.deleteFile.
     */
    private class RemoveFromPrivateTask extends AsyncTask<Void, Void, String> {

        ImageDatabase db;
        Dialog progressDialog;
        // Removed from the shared list in onPostExecute, on the main thread the grid reads it on.
        ArrayList<FileItem> removed = new ArrayList<>();
        boolean failed;

        /**
         * Walks the checked flags from the last index down; index i is the item's position in the
         * shared list, as when initSelection sized the array. With flags [true, false, true], item
         * 2 is handled before item 0. A constraint error skips one item and any other exception
         * ends the loop with a null result.
         */
        @Override
        protected String doInBackground(Void... voids) {
            try {
                for (int i = photoAdapter.checked.length - 1; i >= 0; i--) {
                    if (photoAdapter.checked[i]) {
                        try {
                            FileItem fileItem = AppData.privateItems.get(i);
                            File privateFile = new File(fileItem.getPrivatePath());
                            File publicFile = new File(fileItem.getPath());

                            boolean copied = MediaUtils.copyFileContent(
                                    privateFile.getAbsolutePath(),
                                    publicFile.getAbsolutePath()
                            );

                            // Any item whose copy fails sets failed, so the final toast reports
                            // failure if even one item was not moved. Items that were moved are
                            // still removed.
                            if (copied && publicFile.exists()) {
                                db.deleteItem(fileItem.getId());
                                MediaUtils.notifyMediaScan(activity, publicFile);
                                MediaUtils.deleteFile(activity, fileItem);
                                removed.add(fileItem);
                            } else {
                                failed = true;
                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            db.close();
            DialogUtils.dismiss(progressDialog);
            // Moved items leave the shared list here, on the main thread, even when the loop ended
            // early. The action mode is finished after that, whatever the result.
            AppData.privateItems.removeAll(removed);

            if (actionMode != null) {
                actionMode.finish();
            }

            // The grid refresh and the toast run only when the loop finished and returned success;
            // an early failure skips them.
            if ("success".equalsIgnoreCase(result)) {
                try {
                    if (AppData.privateItems.size() <= 0) {
                        noMediaLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (photoAdapter != null) {
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                    Toast.makeText(activity, failed ? "Remove from private failed" : "Remove from private", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Grid adapter over the shared AppData.privateItems list. It keeps a boolean flag per position
     * plus a sparse set of checked positions; both are created by initSelection when an action
     * mode starts.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        Context context;
        public boolean[] checked;
        private SparseBooleanArray checkedPositions;

        public PhotoGridAdapter(Context c) {
            context = c;
        }

        /**
         * Empties only the sparse set. The boolean flags are cleared by the caller in
         * onDestroyActionMode.
         */
        public void clearSelection() {
            checkedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Keeps both selection stores in step: the flag at the position and membership in the
         * sparse set, whose size decides the select-all label.
         */
        public void setChecked(int position, boolean value) {
            checked[position] = value;
            if (value)
                checkedPositions.put(position, value);
            else
                checkedPositions.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Must run before setChecked or getView reads the flags, because checked is null until
         * then. Its length is fixed to the list size at this moment.
         */
        public void initSelection() {
            checked = new boolean[AppData.privateItems.size()];
            checkedPositions = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return AppData.privateItems.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.image_private_adapter, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.imgView);
                holder.videoIcon = (ImageView) view.findViewById(R.id.imgVideo);
                holder.selectedOverlay = (RelativeLayout) view.findViewById(R.id.llSelected);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (AppData.privateItems.size() > 0) {
                if (actionMode != null && checked[i]) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }
                // Videos and images load the same way: Glide decodes the private path into a
                // thumbnail bounded at 250 by 250, showing a placeholder meanwhile. Videos also
                // show the play icon.
                if (AppData.privateItems.get(i).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    Glide
                            .with(context)
                            .load(AppData.privateItems.get(i).getPrivatePath())
                            .apply(
                                    new RequestOptions()
                                            .placeholder(R.drawable.placeholder)
                                            .override(250, 250)
                            ).into(holder.thumbnail);
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                    Glide
                            .with(context)
                            .load(AppData.privateItems.get(i).getPrivatePath())
                            .apply(
                                    new RequestOptions()
                                            .placeholder(R.drawable.placeholder)
                                            .override(250, 250)
                            ).into(holder.thumbnail);
                }
            }
            return view;
        }

        /**
         * Caches the row's thumbnail, video icon and selection overlay so recycled rows skip
         * findViewById.
         */
        public class ViewHolder {
            ImageView thumbnail, videoIcon;
            RelativeLayout selectedOverlay;
        }
    }

    /**
     * Deletes each checked item through MediaUtils.deleteFile, and removes its database row only
     * when that call reports success. Finished items are collected so the shared list can be
     * pruned on the main thread.
     */
    private class DeleteSelectedTask extends AsyncTask<Void, Void, String> {

        ImageDatabase db;
        Dialog progressDialog;
        // Removed from the shared list in onPostExecute, on the main thread the grid reads it on.
        ArrayList<FileItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Walks the checked flags from the last index down, with i matching the item's
                // position in the shared list. A constraint error on one row skips that item only;
                // any other exception ends the loop with a null result.
                for (int i = photoAdapter.checked.length - 1; i >= 0; i--) {
                    if (photoAdapter.checked[i]) {
                        try {
                            FileItem fileItem = AppData.privateItems.get(i);
                            boolean deleted = MediaUtils.deleteFile(activity, fileItem);
                            // A failed file delete leaves the row in the database and the item in
                            // the list, and sets failed so the toast reads Delete failed.
                            if (deleted) {
                                db.deleteItem(fileItem.getId());
                                removed.add(fileItem);
                            } else {
                                failed = true;
                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            db.close();
            DialogUtils.dismiss(progressDialog);
            // Deleted items are dropped from the shared list after the loop, so indices stayed
            // valid while the loop ran. Finishing the action mode then clears the selection flags.
            AppData.privateItems.removeAll(removed);

            if (actionMode != null) {
                actionMode.finish();
            }

            // Only a loop that ran to the end refreshes the grid or shows the no-media panel when
            // the list is now empty, and shows the toast.
            if ("success".equalsIgnoreCase(result)) {
                try {
                    if (AppData.privateItems.size() <= 0) {
                        noMediaLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (photoAdapter != null) {
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                    Toast.makeText(activity, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
