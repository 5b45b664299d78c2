/*
 * Shows the hidden (private) media items held in AppData.privateItems as a swipeable full-screen
 * pager and offers actions on the one in view: move it back to its public path, delete it, edit it
 * in another app, show its details, set it as, rename it, start a slideshow or open settings. The
 * pager, the toolbar title, every action and the nested adapter and task all read the same shared
 * list by the pager's position, so removing an entry must always be followed by
 * notifyDataSetChanged. Each item keeps two paths: getPrivatePath is where the bytes live now and
 * is what gets loaded, opened or measured, while getPath is the public location used for the shown
 * name and as the copy target when un-hiding.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Files.FileColumns;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.DepthPageTransformer;
import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.R;
import com.bridetia.photogallery.viewInternal.HackyViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.FileItem;

public class PrivateImageShowClass extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private HackyViewPager viewPager;
    private Toolbar toolbar;
    private LinearLayout operationLayout;
    private int currentPosition = 0;

    private PhotoPagerAdapter adapter;
    /**
     * Kept as a field so anonymous listeners and the inner classes can pass the Activity as a
     * Context without qualifying this.
     */
    private Activity activity = this;
    /**
     * Toggles the visibility of the toolbar and the bottom action bar on each photo tap. It starts
     * false while both bars are shown, so the first tap runs the else branch and sets them visible
     * again.
     */
    private boolean isClicked = false;
    private ImageDatabase dbHelper;
    /**
     * Pattern with a 12-hour clock and an AM/PM marker; the fixed English locale keeps month names
     * in English whatever the device language is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private TextView toolbarTitle;
    private File currentFile;

    PopupMenu popupMenu;
    Menu optionMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_private_image_layout);
        Window window = activity.getWindow();
        // The system-bar-backgrounds flag must be set, and translucent status cleared, or the
        // status bar colour set below is not drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }

        setupToolbar();
        setupViews();

        dbHelper = new ImageDatabase(activity);

        // Requires the starting Intent to carry extras and the position to be a valid index into
        // privateItems; a missing extras bundle makes getExtras() return null.
        currentPosition = getIntent().getExtras().getInt(AppData.EXTRA_POSITION, 0);
        currentFile = new File(AppData.privateItems.get(currentPosition).getPrivatePath());

        // Runs after currentPosition is read, because setupViewPager jumps the pager to it and
        // sets the title from that item.
        setupViewPager();

        toolbar.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Closes the database helper opened in onCreate; MoveImageTask opens and closes its own
        // helper.
        dbHelper.close();
        super.onDestroy();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = ((TextView) toolbar.findViewById(R.id.txtToolbarTitle));
        toolbarTitle.setText("Private Image");
    }

    private void setupViews() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        operationLayout = (LinearLayout) findViewById(R.id.llOperation);
        findViewById(R.id.llPublic).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
    }

    private void setupViewPager() {
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // Must run after setAdapter, since the pager can only move to a page index the adapter
        // reports.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setPageTransformer(true, new DepthPageTransformer(DepthPageTransformer.PageTransformerType.DEPTH));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                // The title uses the file name of the public path, not the private one the image
                // is loaded from.
                File file = new File(AppData.privateItems.get(currentPosition).getPath());
                toolbarTitle.setText(file.getName());
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // onPageSelected does not fire for the starting page, so the title for it is set here
        // once.
        File file = new File(AppData.privateItems.get(currentPosition).getPath());
        toolbarTitle.setText(file.getName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llPublic:
                // Un-hides the visible item on a background thread; the progress dialog, list
                // removal and possible finish happen in MoveImageTask.
                new MoveImageTask().execute(AppData.privateItems.get(viewPager.getCurrentItem()));
                break;
            case R.id.llDelete:
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.delete_dialog);
                TextView confirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                TextView cancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Reads the pager again because the page may have changed while the
                            // dialog was open.
                            currentPosition = viewPager.getCurrentItem();
                            // The database row and list entry are removed only when the file
                            // delete reports success; otherwise the dialog just closes and nothing
                            // changes.
                            if (MediaUtils.deleteFile(activity,  AppData.privateItems.get(currentPosition))) {
                                dbHelper.deleteItem( AppData.privateItems.get(currentPosition).getId());
                                // The entry leaves the list before notifyDataSetChanged, so
                                // getCount already returns the smaller size when the pager
                                // rebuilds.
                                AppData.privateItems.remove(currentPosition);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                // With no items left the pager would have nothing to show, so the
                                // screen closes.
                                if (AppData.privateItems.size() <= 0) {
                                    PrivateImageShowClass.this.finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogUtils.dismiss(dialog);
                    }
                });
                dialog.show();
                break;
            case R.id.llEdit:
                // Videos are refused; only images are passed on to an external editor.
                if (AppData.privateItems.get(viewPager.getCurrentItem()).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // FileProvider builds a content URI from the private file under the authority
                    // package name plus ".provider"; that authority has to match a provider
                    // declared in the manifest. The read-grant flag below lets the chosen editor
                    // open it.
                    Uri uri = FileProvider.getUriForFile(PrivateImageShowClass.this,getApplicationContext()
                            .getPackageName() + ".provider",new File(AppData.privateItems.get(currentPosition).getPrivatePath()));
                    intent.setData(uri);
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(intent, "Edit With:"), 7575);
                }

                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_options, menu);

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Handles choices from the popup menu built in onOptionsItemSelected; returning false reports
     * the click as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final Dialog dialog;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.slideshow:

                intent=new Intent(activity,SlideShowPrivateImageActivity.class);
                // Passes the current page index so the slideshow can start at the same item.
                intent.putExtra(AppData.EXTRA_POSITION,currentPosition);
                startActivity(intent);

                break;
            case R.id.Detail:
                dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.image_detail_dialog);
                try {
                    // Size and path come from the private file on disk; title and date come from
                    // the item's public name and stored modification time.
                    currentFile = new File(AppData.privateItems.get(viewPager.getCurrentItem()).getPrivatePath());
                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(new File(AppData.privateItems.get(viewPager.getCurrentItem()).getPath()).getName());
                    ((TextView) dialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppData.privateItems.get(viewPager.getCurrentItem()).getDateModified())));
                    ((TextView) dialog.findViewById(R.id.txtSize)).setText(MediaUtils.formatFileSize(currentFile.length()));
                    ((TextView) dialog.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());
                    if (AppData.privateItems.get(viewPager.getCurrentItem()).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                        dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        // Bounds-only decoding fills outWidth and outHeight without loading pixel
                        // data, so large images can be measured cheaply; if the file can't be
                        // decoded Android sets them to -1.
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile( AppData.privateItems.get(viewPager.getCurrentItem()).getPrivatePath(), bmOptions);
                        ((TextView) dialog.findViewById(R.id.txtWidth)).setText("" + bmOptions.outWidth);
                        ((TextView) dialog.findViewById(R.id.txtHeight)).setText("" + bmOptions.outHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismiss(dialog);
                    }
                });
                dialog.show();
                break;

            case R.id.SetAs:
                try {
                    currentFile = new File(AppData.privateItems.get(currentPosition).getPrivatePath());
                    Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Hands the private file over as an image so the chooser lists apps that can
                    // use it, for example as wallpaper or contact photo.
                    setIntent.setDataAndType(Uri.fromFile(currentFile), "image/*");
                    setIntent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(setIntent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.Rename:
                final Dialog renameDialog = new Dialog(activity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_for_rename);
                TextView cancelRename = (TextView) renameDialog.findViewById(R.id.txtDialogCancel);
                TextView confirmRename = (TextView) renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText renameText = (EditText) renameDialog.findViewById(R.id.txtRename);
                try {
                    currentFile = new File(AppData.privateItems.get(currentPosition).getPath());
                    // Shows the name without its last extension, so "IMG_01.jpg" appears as
                    // "IMG_01". A name with no dot gives lastIndexOf -1, substring throws, the
                    // catch logs it and the field stays empty.
                    String name = currentFile.getName().substring(0, currentFile.getName().lastIndexOf("."));
                    renameText.setText(name);
                    renameText.setSelection(name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cancelRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       DialogUtils.dismiss(renameDialog);
                    }
                });
                confirmRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String name = renameText.getText().toString();
                            // Only the exact empty string is refused; any other text goes on to
                            // the copy.
                            if (name.isEmpty()) {
                                renameText.requestFocus();
                                renameText.setError("Image name can not be empty!");
                            } else {
                                // The old extension is added back to the typed name, so typing
                                // "beach" for "IMG_01.jpg" asks for "beach.jpg". copyFileToFolder
                                // returns the new path, or null when the name can't be used.
                                String path = MediaUtils.copyFileToFolder(activity, AppData.privateItems.get(currentPosition), name + currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length()));
                                if (path == null) {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only the item's public path is updated; its private path
                                    // stays the same.
                                    AppData.privateItems.get(currentPosition).setPath(path);
                                    renameText.setText(new File(path).getName());
                                    DialogUtils.dismiss(renameDialog);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                renameDialog.show();
                break;

            case R.id.Setting:
                intent=new Intent(activity,SettingsClass.class);
                startActivity(intent);
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.icon_menu:
                // The popup is anchored to the toolbar's menu icon and reports its clicks to
                // onMenuItemClick.
                popupMenu = new PopupMenu(activity, findViewById(R.id.icon_menu));
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.inflate(R.menu.private_show_image_menu);
                optionMenu = popupMenu.getMenu();
                popupMenu.show();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one page per entry of privateItems; each page is an inflated View, and that View is
     * also the key object the pager tracks.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return  AppData.privateItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Anything not found in the list gives POSITION_NONE, which makes the pager destroy
            // that page and create it again on notifyDataSetChanged; this is how removed items
            // vanish from view.
            if ( AppData.privateItems.contains(object)) {
                return  AppData.privateItems.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflating with a null parent leaves the view unattached; it is added to the
            // container by hand before returning.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            final PhotoView imageView = (PhotoView) view.findViewById(R.id.photoView);
            ImageView imgvideo = (ImageView) view.findViewById(R.id.imgvideo);
            // Video items get a play overlay that opens the private file in a player; images hide
            // it.
            if (AppData.privateItems.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                imgvideo.setVisibility(View.VISIBLE);
                imgvideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MediaUtils.openVideo(activity,  AppData.privateItems.get(position).getPrivatePath());
                    }
                });
            } else {
                imgvideo.setVisibility(View.GONE);
            }
            // Glide loads from the private path on its own thread, and the 800 by 800 override
            // caps the decoded size so large photos don't use full-resolution memory.
            com.bumptech.glide.Glide.with(container.getContext())
                    .load( AppData.privateItems.get(position).getPrivatePath())
                    .apply(new com.bumptech.glide.request.RequestOptions().override(800, 800))
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClicked) {
                        toolbar.setVisibility(View.GONE);
                        operationLayout.setVisibility(View.GONE);
                        isClicked = false;
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        operationLayout.setVisibility(View.VISIBLE);
                        isClicked = true;
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Un-hides one item: onPreExecute shows a modal progress dialog and opens a database helper on
     * the UI thread, doInBackground copies the private file back to its public path, and
     * onPostExecute removes the private copy and its list entry. The result string is "success" or
     * null, and only "success" leads to removal.
     */
    public class MoveImageTask extends AsyncTask<FileItem, Void, String> {
        ImageDatabase dbHelper;
        Dialog dialog;

        protected String restoreInBackground(FileItem... items) {
            boolean success = false;
            try {
                File inputFile = new File(items[0].getPrivatePath());
                File outputFile = new File(items[0].getPath());
                // A copy counts as done only when copyFileContent reports success and the output
                // file really exists; only then is the database row dropped and the media scanner
                // told about the restored file so it shows up in other gallery apps.
                success = MediaUtils.copyFileContent(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
                if (success && outputFile.exists()) {
                    dbHelper.deleteItem(items[0].getId());
                    MediaUtils.notifyMediaScan(activity, outputFile);
                } else {
                    // On failure the progress dialog is closed and null is returned, so
                    // onPostExecute leaves the list alone.
                    DialogUtils.dismiss(dialog);
                    if (AppData.privateItems.size() <= 0) {
                        PrivateImageShowClass.this.finish();
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return "success";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new ImageDatabase(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(FileItem... fileItems) {
            return restoreInBackground(fileItems);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissing the dialog and closing this task's helper happen on every result,
            // including null.
            DialogUtils.dismiss(dialog);
            dbHelper.close();
            if ("success".equalsIgnoreCase(result)) {
                try {
                    currentPosition = viewPager.getCurrentItem();
                    // The private copy is deleted only after the public copy exists; if the delete
                    // fails, the item stays in the list.
                    if (MediaUtils.deleteFile(activity,  AppData.privateItems.get(currentPosition))) {
                        AppData.privateItems.remove(currentPosition);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Remove from private", Toast.LENGTH_LONG).show();
                    }
                    if (AppData.privateItems.size() <= 0) {
                        PrivateImageShowClass.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
