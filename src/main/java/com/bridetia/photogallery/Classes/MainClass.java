/*
 * Runs the gallery's main screen: a navigation drawer picks a tab, and the tab swaps the content
 * fragment, fills the toolbar title and decides which options-menu items show. Drawer picks and
 * back presses set selectedTab and currentTitle, then showFragment reuses the fragment tagged with
 * that title or posts the creation of a new one, which becomes currentFragment. The options menu
 * opens the camera, the private folder, and a settings popup whose Sort entry stores a sort label
 * through PreferenceHelper and tells currentFragment to re-sort. A native banner ad fills the
 * bottom container, and a native app-install ad fills the exit dialog, which must exist before
 * loadExitAd runs.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.rom4ek.arcnavigationview.ArcNavigationView;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;
import com.bridetia.photogallery.viewInternal.FullDrawerLayout;

import app.favourite.AlbumFolderFragment;
import app.favourite.AlbumFragment;
import app.favourite.DefaultFragment;
import app.favourite.FavouriteFragment;
import app.favourite.ImageFragment;
import app.favourite.VideoFragment;

import constants.AppConstants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainClass extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Posts fragment transactions to the main looper so they run after the current callback, while
     * the drawer is already closing.
     */
    private Handler handler;
    /**
     * Shown in the toolbar, and also used as the fragment-manager tag, so each title names at most
     * one attached content fragment; saved across recreation.
     */
    private String currentTitle = "Album";
    /**
     * Index used both as a drawer-menu position in checkSelectedNavItem and as the case in
     * createFragment and onPrepareOptionsMenu, so tab numbers must match the menu's item order.
     */
    private int selectedTab = 0;
    /**
     * Assigned when the posted runnable creates a fragment or when onCreate restores one by tag;
     * showFragment does not reassign it when it finds an existing fragment.
     */
    private Fragment currentFragment;

    private FullDrawerLayout drawerLayout;
    private TextView toolbarTitle;
    private ArcNavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Both are rebuilt each time they open: settingsPopup from the menu_setting option, sortPopup
     * from that popup's Sort entry.
     */
    private PopupWindow settingsPopup, sortPopup;
    /**
     * Alias of this, so the anonymous listeners below can pass the activity as a Context without
     * writing MainClass.this.
     */
    private Activity activity = this;
    private Toolbar toolbar;
    /**
     * Only assigned true here; while true, back from any tab other than 1 returns to the Album tab
     * before anything else happens.
     */
    private boolean returnToAlbumOnBack = true;
    /**
     * Absolute path of the file the camera writes to; set before the capture starts and read in
     * onActivityResult, so it goes into the saved state in case the activity is recreated while
     * the camera is in front.
     */
    private String capturedImagePath;


    private NativeBannerAd nativeBannerAd;
    private LinearLayout nativeBannerAdView;
    private RelativeLayout adChoicesContainer;
    private AdChoicesView adChoicesView;
    /**
     * Set once the banner layout has been added to its container, so later onAdLoaded calls do not
     * add the same view a second time.
     */
    private boolean nativeBannerAdAdded;
    LinearLayout nativeAdContainer;
    /**
     * Built once in setupExitDialog; it is also the host whose placeholder frame receives each
     * loaded exit ad.
     */
    Dialog exitDialog;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Set to 2 before the camera launch and 3 before private-folder entry.
     */
    int pendingAction = 0;
    /**
     * Replaced by a fresh builder on every loadExitAd call.
     */
    AdLoader.Builder adLoaderBuilder;


    /**
     * Binds a loaded app-install ad to its view: it registers which child views are the asset
     * views, fills them, then picks either the MediaView or the plain ImageView for the main
     * content, and hands the ad to the view last.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        // When the video controller calls d(), a new exit ad is requested before the superclass
        // handler runs.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void d() {
                loadExitAd();
                super.d();
            }
        });


        // The asset views must be registered on the ad view before setNativeAd, which reads these
        // assignments.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.b());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.d());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.f());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());


        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);


        // The controller's b() result decides which content view is used: true keeps the MediaView
        // and hides the static image; false does the reverse.
        if (vc.b()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            // Uses index 0 of the ad's image list, so this branch expects at least one image.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // Called after every asset view is set and filled, so the view is registered with its
        // final contents.
        adView.setNativeAd(nativeAppInstallAd);

    }


    /**
     * Requests one native app-install ad with the unit id from resources and, on load, inflates
     * ad_app_install, fills it and places it in the exit dialog's placeholder frame. A failed load
     * does nothing, so the placeholder keeps its previous ad or stays empty.
     */
    private void loadExitAd() {
        adLoaderBuilder = new AdLoader.Builder(this, getString(R.string.ad_native_id));

        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // Looks in the exit dialog's content, so setupExitDialog must already have run;
                // onCreate calls it just before loadExitAd.
                FrameLayout frameLayout = exitDialog.findViewById(R.id.fl_adplaceholder);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                populateAppInstallAd(appInstallAd, adView);
                // Clearing first makes a repeat load replace the old ad instead of stacking a
                // second ad view in the frame.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        });
        VideoOptions videoOptions = new VideoOptions.Builder().a(false).build();


        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        adLoaderBuilder.withNativeAdOptions(adOptions);

        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

        }).build().loadAd(new AdRequest.Builder().build());
    }


    /**
     * Inflates the banner layout up front but attaches it only when an ad arrives. On load it
     * ignores callbacks for other ad objects, adds the layout and the AdChoices icon once each,
     * fills the text, and registers only the call-to-action button for clicks.
     */
    private void loadNativeBannerAd() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // attachToRoot is false, so the container stays empty until onAdLoaded adds the view.
        nativeBannerAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdContainer, false);
        adChoicesContainer = nativeBannerAdView.findViewById(R.id.ad_choices_container);
        nativeBannerAd = new NativeBannerAd(getApplicationContext(), getString(R.string.fb_native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                if (!nativeBannerAdAdded) {
                    // A view that already has a parent cannot be added again, so this flag keeps
                    // repeated loads from throwing.
                    nativeBannerAdAdded = true;
                    nativeAdContainer.addView(nativeBannerAdView);
                }

                // Unregister last ad
                nativeBannerAd.unregisterView();

                // Add adChoices icon
                if (adChoicesView == null) {
                    // Created once and inserted at position 0 of its container; later loads reuse
                    // it.
                    adChoicesView = new AdChoicesView(getApplicationContext(), nativeBannerAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }

                // Create native UI using the ad metadata.
                TextView nativeAdTitle = nativeBannerAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = nativeBannerAdView.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = nativeBannerAdView.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = nativeBannerAdView.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = nativeBannerAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when an ad has no call to action.
                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

                // Only the call-to-action button is clickable.

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                nativeBannerAd.registerViewForInteraction(
                        nativeBannerAdView,
                        nativeAdIconView,
                        clickableViews);
                // Fixed label text, set on every load regardless of the ad's content.
                sponsoredLabel.setText("Sponsored");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the toolbar title view must be found before setDefaultToolbarTitle,
        // the drawer and navigation view before showFragment, and the exit dialog before
        // loadExitAd.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        handler = new Handler();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setDefaultToolbarTitle();

        setupDrawer();
        setupNavigationView();
        initPreferences();
        loadNativeBannerAd();
        setupExitDialog();
        loadExitAd();
        // Only on first creation. After recreation the fragment manager restores its own
        // fragments; selectedTab, currentTitle and the camera's path come back from the saved
        // state, and currentFragment is the restored fragment of that title.
        if (savedInstanceState == null) {
            // Tab 1 with title "Album" is the start tab, the same pair nav_album and the back
            // handler use.
            selectedTab = 1;
            currentTitle = "Album";
            showFragment();
        } else {
            selectedTab = savedInstanceState.getInt("selectedTab");
            currentTitle = savedInstanceState.getString("currentTitle");
            capturedImagePath = savedInstanceState.getString("capturedImagePath");
            // May be null if no fragment with that tag was restored.
            currentFragment = getSupportFragmentManager().findFragmentByTag(currentTitle);
            setToolbarTitle(currentTitle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones onCreate reads back after recreation.
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTab", selectedTab);
        outState.putString("currentTitle", currentTitle);
        outState.putString("capturedImagePath", capturedImagePath);
    }

    /**
     * Links the drawer to the toolbar's navigation icon through an ActionBarDrawerToggle.
     */
    private void setupDrawer() {
        drawerLayout = (FullDrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                activity, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        // Syncs the icon with the drawer's current open or closed state once the toggle is
        // listening.
        drawerToggle.syncState();
        // The toolbar's navigation button acts as back when the toggle does not handle the click
        // itself.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Restyles the item_others entry by spanning a text appearance across its whole title, then
     * routes item picks to onNavigationItemSelected.
     */
    private void setupNavigationView() {
        navigationView = (ArcNavigationView) findViewById(R.id.navigation_view);

        MenuItem aboutItem = navigationView.getMenu().findItem(R.id.item_others);
        SpannableString s = new SpannableString(aboutItem.getTitle());
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance44), 0, s.length(), 0);
        aboutItem.setTitle(s);

        // Null tint keeps each menu icon's own colours instead of one tint colour.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void checkSelectedNavItem() {
        // Marks the item at position selectedTab as checked, for example position 3 for the Image
        // tab.
        navigationView.getMenu().getItem(selectedTab).setChecked(true);
    }

    /**
     * Checks the drawer item and sets the title first. If a fragment tagged with currentTitle is
     * already attached, it only closes the drawer. Otherwise it posts creation of the tab's
     * fragment and a replace into R.id.frame. Example: from Album, picking nav_all_image sets tab
     * 3 and "Image"; no "Image" tag exists, so an ImageFragment tagged "Image" replaces the album
     * fragment. Picking Image again finds that tag and does nothing more.
     */
    private void showFragment() {

        checkSelectedNavItem();
        setToolbarTitle(currentTitle);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTitle);

        if (fragment != null) {
            drawerLayout.closeDrawers();
        } else {

            // update the main content by replacing fragments
            Runnable mPendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // currentFragment changes only when the runnable runs, not at the time
                    // showFragment returns.
                    currentFragment = createFragment();

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    // The tag is currentTitle, which is what the findFragmentByTag lookup above
                    // relies on.
                    fragmentTransaction.replace(R.id.frame, currentFragment, currentTitle);
                    // Allowing state loss keeps the commit from throwing if the state has already
                    // been saved when the posted runnable runs.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            };
            handler.post(mPendingRunnable);
            drawerLayout.closeDrawers();
            // Re-runs onPrepareOptionsMenu so the options match the new tab.
            invalidateOptionsMenu();
        }
    }

    /**
     * Maps selectedTab to a new fragment; any index outside 0 to 4 yields DefaultFragment. Index 0
     * is reached through the drawer's default branch, titled "Moment".
     */
    private Fragment createFragment() {
        switch (selectedTab) {
            case 0:
                return new AlbumFragment();
            case 1:
                return new AlbumFolderFragment();
            case 2:
                return new FavouriteFragment();
            case 3:
                return new ImageFragment();
            case 4:
                return new VideoFragment();
            default:
                return new DefaultFragment();
        }
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Starts the camera only if some app handles image capture and a target file was made; the
     * result comes back to onActivityResult under request code 259.
     */
    private void dispatchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // On failure photoFile stays null and no camera is started.
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // Above API 19 a content Uri comes from FileProvider with the authority
                // packageName + ".provider", which must match a provider declared in the manifest;
                // API 19 and below use a plain file Uri.
                Uri photoURI = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile) : Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, 259);
            }
        }
    }

    /**
     * Builds the target path in external storage's DCIM/Camera folder as IMG_ plus a
     * yyyyMMdd_HHmmss stamp plus .jpg. It neither creates the file nor the folder, and two
     * captures in the same second get the same name.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + android.os.Environment.DIRECTORY_DCIM + File.separator + "Camera";

        File dir = new File(storageDir);
        File image = new File(dir, imageFileName);
        // Recorded before returning, so onActivityResult can find the file the camera writes.
        capturedImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Obtains the same named preferences and editor that onCreate already fetched.
     */
    private void initPreferences() {
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Builds the exit dialog once, without a title and not cancelable, so back or an outside touch
     * cannot close it; only its three buttons do.
     */
    private void setupExitDialog() {
        exitDialog = new Dialog(this, R.style.Theme_Dialog);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(false);
        exitDialog.setContentView(R.layout.exit_page);


        Button btnNo = (Button) exitDialog.findViewById(R.id.btnNo);
        Button btnYes = (Button) exitDialog.findViewById(R.id.btnYes);
        Button btnExit = (Button) exitDialog.findViewById(R.id.btnExit);


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog.dismiss();
                // Requests a fresh ad so the next time the dialog shows it carries a new one.
                loadExitAd();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog.dismiss();
                // Opens this app's store listing by package name; with no app for market URIs a
                // short toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), " Unable to find market app", Toast.LENGTH_SHORT).show();
                }
            }

        });


        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before finish so its window is not leaked with the
                // activity.
                exitDialog.dismiss();
                finish();
            }
        });

    }

    /**
     * Drawer entries that change content set selectedTab and currentTitle; More, Settings and Rate
     * Us start another activity and leave both unchanged, and any unmatched id falls to tab 0
     * "Moment". showFragment runs in every case, so for the activity-starting entries it finds the
     * current tag and just closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.nav_More:
                Intent intent = new Intent(activity, AdsActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_album:
                selectedTab = 1;
                currentTitle = "Album";
                break;

            case R.id.nav_all_image:
                selectedTab = 3;
                currentTitle = "Image";
                break;

            case R.id.nav_all_video:
                selectedTab = 4;
                currentTitle = "Video";
                break;
            case R.id.nav_setting:
                intent = new Intent(activity, SettingsClass.class);
                startActivity(intent);
                break;

            case R.id.nav_rateUs:
                drawerLayout.closeDrawers();

                Uri uris = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uris);
                // These flags open the store in its own task and keep it out of this task's
                // history.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles market URIs, the web store page for the same package is
                    // opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }

                break;
            case R.id.nav_favourite:
                selectedTab = 2;
                currentTitle = "Favourite";
                break;

            default:
                selectedTab = 0;
                currentTitle = "Moment";
                break;
        }
        invalidateOptionsMenu();
        showFragment();
        // Returning true marks the picked item as selected in the drawer.
        return true;
    }

    public void setDefaultToolbarTitle() {
        toolbarTitle.setText(getResources().getString(R.string.app_name));
    }

    /**
     * Only a capture with code 259 that returned RESULT_OK is handled; the new file at
     * capturedImagePath is passed to MediaUtils.notifyMediaScan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 259 && resultCode == Activity.RESULT_OK) {
            MediaUtils.notifyMediaScan(activity, new File(capturedImagePath));
        }
    }

    /**
     * Back handling in order: close an open drawer; else return to the Album tab from any other
     * tab; else show the exit dialog when the album folder view is showing; else the default back.
     * Example: on Video, back goes to Album, and a second back opens the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (returnToAlbumOnBack && selectedTab != 1) {
            selectedTab = 1;
            currentTitle = "Album";
            showFragment();
        } else if (currentFragment instanceof AlbumFolderFragment) {
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the Setting and Sort entries of the settings popup; both are wired here from
     * onOptionsItemSelected, which also creates settingsPopup before either can be clicked.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.Setting:
                Intent intent = new Intent(activity, SettingsClass.class);
                startActivity(intent);
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                break;



            // Closes the settings popup, opens the sort popup under the menu_setting view, dims
            // the window to 0.7 alpha until dismissal, preselects the stored order, and wires each
            // radio button to store its label and re-sort.
            case R.id.Sort:

                View popUpParent = activity.findViewById(R.id.menu_setting);
                View popUpView = LayoutInflater.from(activity).inflate(R.layout.menu_sorting_popup_dialog, null);

                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }

                final Window window = activity.getWindow();
                sortPopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sortPopup.setFocusable(true);
                sortPopup.setOutsideTouchable(true);
                sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The x offset of -5 shifts the popup slightly left of the anchor.
                sortPopup.showAsDropDown(popUpParent, -5, 0);

                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full window alpha on dismissal, undoing the 0.7 dimming applied
                        // below.
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1.0f;
                        window.setAttributes(params);
                    }
                });
                MediaUtils.calculatePopupPosition(popUpParent.findViewById(R.id.menu_setting), popUpView);

                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);

                // Final so the click listeners below can capture them.
                final RadioButton txtTitleasc,txtTitledesc,txtTimeasc,txtTimedesc,txtsizeasc,txtsizedesc;
                final RadioGroup group;

                group = (RadioGroup)popUpView.findViewById(R.id.rgSortType);

                // Album folders keep their order under albumsortType; favourites, images and
                // videos all share sortType, so changing one changes the other three.
                if (currentFragment instanceof AlbumFolderFragment){
                    String SortString = PreferenceHelper.getValue(activity,"albumsortType");

                    // The stored value is the radio button's label, so these literals must equal
                    // the layout texts exactly apart from case; a value matching none leaves
                    // nothing checked.
                    if (SortString.equalsIgnoreCase("Name asc (A-Z)")) {
                        group.check(R.id.rbTitleasc);
                    }else if (SortString.equalsIgnoreCase("Name desc (Z-A)")) {
                        group.check(R.id.rbTitledesc);
                    }else if (SortString.equalsIgnoreCase("Time asc (A-Z)") ){
                        group.check(R.id.rbTimeasc);
                    }else if (SortString.equalsIgnoreCase("Time desc(Z-A)")){
                        group.check(R.id.rbTimedesc);
                    }else if (SortString.equalsIgnoreCase("Size asc (A-Z)")) {
                        group.check(R.id.rbsizeasc);
                    }else if (SortString.equalsIgnoreCase("Size desc (Z-A)")) {
                        group.check(R.id.rbsizedesc);
                    }
                }else if (currentFragment instanceof FavouriteFragment){
                    String SortString = PreferenceHelper.getValue(activity,"sortType");

                    if (SortString.equalsIgnoreCase("Name asc (A-Z)")) {
                        group.check(R.id.rbTitleasc);
                    }else if (SortString.equalsIgnoreCase("Name desc (Z-A)")) {
                        group.check(R.id.rbTitledesc);
                    }else if (SortString.equalsIgnoreCase("Time asc (A-Z)") ){
                        group.check(R.id.rbTimeasc);
                    }else if (SortString.equalsIgnoreCase("Time desc(Z-A)")){
                        group.check(R.id.rbTimedesc);
                    }else if (SortString.equalsIgnoreCase("Size asc (A-Z)")) {
                        group.check(R.id.rbsizeasc);
                    }else if (SortString.equalsIgnoreCase("Size desc (Z-A)")) {
                        group.check(R.id.rbsizedesc);
                    }
                }else if (currentFragment instanceof ImageFragment){
                    String SortString = PreferenceHelper.getValue(activity,"sortType");

                    if (SortString.equalsIgnoreCase("Name asc (A-Z)")) {
                        group.check(R.id.rbTitleasc);
                    }else if (SortString.equalsIgnoreCase("Name desc (Z-A)")) {
                        group.check(R.id.rbTitledesc);
                    }else if (SortString.equalsIgnoreCase("Time asc (A-Z)") ){
                        group.check(R.id.rbTimeasc);
                    }else if (SortString.equalsIgnoreCase("Time desc(Z-A)")){
                        group.check(R.id.rbTimedesc);
                    }else if (SortString.equalsIgnoreCase("Size asc (A-Z)")) {
                        group.check(R.id.rbsizeasc);
                    }else if (SortString.equalsIgnoreCase("Size desc (Z-A)")) {
                        group.check(R.id.rbsizedesc);
                    }
                }else if (currentFragment instanceof VideoFragment){
                    String SortString = PreferenceHelper.getValue(activity,"sortType");

                    if (SortString.equalsIgnoreCase("Name asc (A-Z)")) {
                        group.check(R.id.rbTitleasc);
                    }else if (SortString.equalsIgnoreCase("Name desc (Z-A)")) {
                        group.check(R.id.rbTitledesc);
                    }else if (SortString.equalsIgnoreCase("Time asc (A-Z)") ){
                        group.check(R.id.rbTimeasc);
                    }else if (SortString.equalsIgnoreCase("Time desc(Z-A)")){
                        group.check(R.id.rbTimedesc);
                    }else if (SortString.equalsIgnoreCase("Size asc (A-Z)")) {
                        group.check(R.id.rbsizeasc);
                    }else if (SortString.equalsIgnoreCase("Size desc (Z-A)")) {
                        group.check(R.id.rbsizedesc);
                    }
                }


                txtTitleasc=popUpView.findViewById(R.id.rbTitleasc);
                txtTitledesc = popUpView.findViewById(R.id.rbTitledesc);
                txtTimeasc = popUpView.findViewById(R.id.rbTimeasc);
                txtTimedesc = popUpView.findViewById(R.id.rbTimedesc);
                txtsizeasc = popUpView.findViewById(R.id.rbsizeasc);
                txtsizedesc = popUpView.findViewById(R.id.rbsizedesc);

                // Every radio button's handler follows the same steps: store its label under the
                // current fragment's key, call that fragment's sortAlbums or sortMedia, then
                // dismiss. When currentFragment is none of the four types, nothing is stored and
                // the popup just closes.
                txtTitleasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentFragment instanceof AlbumFolderFragment) {

                            PreferenceHelper.setValue(activity, "albumsortType",
                                    String.valueOf(txtTitleasc.getText()));
                            Log.i("SortList",txtTitleasc.getText()+ " - ");
                            if (currentFragment instanceof AlbumFolderFragment) {
                                ((AlbumFolderFragment) currentFragment).sortAlbums();
                            }
                        } else if (currentFragment instanceof FavouriteFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTitleasc.getText()));

                            if (currentFragment instanceof FavouriteFragment) {
                                ((FavouriteFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof ImageFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTitleasc.getText()));
                            Log.i("SortList",txtTitleasc.getText()+ " - ");
                            if (currentFragment instanceof ImageFragment) {
                                ((ImageFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof VideoFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                   String.valueOf(txtTitleasc.getText()));
                            Log.i("SortList",txtTitleasc.getText()+ " - ");
                            if (currentFragment instanceof VideoFragment) {
                                ((VideoFragment) currentFragment).sortMedia();
                            }
                        }
                        sortPopup.dismiss();

                    }

                });




                txtTitledesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentFragment instanceof AlbumFolderFragment) {

                            PreferenceHelper.setValue(activity, "albumsortType",
                                    String.valueOf(txtTitledesc.getText()));
                            Log.i("SortList",txtTitledesc.getText()+ " - ");
                            if (currentFragment instanceof AlbumFolderFragment) {
                                ((AlbumFolderFragment) currentFragment).sortAlbums();
                            }
                        } else if (currentFragment instanceof FavouriteFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTitledesc.getText()));
                            if (currentFragment instanceof FavouriteFragment) {
                                ((FavouriteFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof ImageFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTitledesc.getText()));
                            Log.i("SortList",txtTitledesc.getText()+ " - ");
                            if (currentFragment instanceof ImageFragment) {
                                ((ImageFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof VideoFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTitledesc.getText()));
                            Log.i("SortList",txtTitledesc.getText()+ " - ");
                            if (currentFragment instanceof VideoFragment) {
                                ((VideoFragment) currentFragment).sortMedia();
                            }
                        }
                        sortPopup.dismiss();


                    }

                });
                txtTimeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentFragment instanceof AlbumFolderFragment) {

                            PreferenceHelper.setValue(activity, "albumsortType",
                                    String.valueOf(txtTimeasc.getText()));
                            Log.i("SortList",txtTimeasc.getText()+ " - ");
                            if (currentFragment instanceof AlbumFolderFragment) {
                                ((AlbumFolderFragment) currentFragment).sortAlbums();
                            }
                        } else if (currentFragment instanceof FavouriteFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTimeasc.getText()));
                            if (currentFragment instanceof FavouriteFragment) {
                                ((FavouriteFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof ImageFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTimeasc.getText()));
                            Log.i("SortList",txtTitledesc.getText()+ " - ");
                            if (currentFragment instanceof ImageFragment) {
                                ((ImageFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof VideoFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTimeasc.getText()));
                            Log.i("SortList",txtTitledesc.getText()+ " - ");
                            if (currentFragment instanceof VideoFragment) {
                                ((VideoFragment) currentFragment).sortMedia();
                            }
                        }
                        sortPopup.dismiss();

                    }

                });

              txtTimedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentFragment instanceof AlbumFolderFragment) {

                            PreferenceHelper.setValue(activity, "albumsortType",
                                    String.valueOf(txtTimedesc.getText()));
                            Log.i("SortList",txtTimedesc.getText()+ " - ");
                            if (currentFragment instanceof AlbumFolderFragment) {
                                ((AlbumFolderFragment) currentFragment).sortAlbums();
                            }
                        } else if (currentFragment instanceof FavouriteFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTimedesc.getText()));
                            if (currentFragment instanceof FavouriteFragment) {
                                ((FavouriteFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof ImageFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTimedesc.getText()));
                            Log.i("SortList",txtTimedesc.getText()+ " - ");
                            if (currentFragment instanceof ImageFragment) {
                                ((ImageFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof VideoFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtTimedesc.getText()));
                            Log.i("SortList",txtTimedesc.getText()+ " - ");
                            if (currentFragment instanceof VideoFragment) {
                                ((VideoFragment) currentFragment).sortMedia();
                            }
                        }
                        sortPopup.dismiss();

                    }

                });

                txtsizeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentFragment instanceof AlbumFolderFragment) {

                            PreferenceHelper.setValue(activity, "albumsortType",
                                    String.valueOf(txtsizeasc.getText()));
                            Log.i("SortList",txtsizeasc.getText()+ " - ");
                            if (currentFragment instanceof AlbumFolderFragment) {
                                ((AlbumFolderFragment) currentFragment).sortAlbums();
                            }
                        } else if (currentFragment instanceof FavouriteFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtsizeasc.getText()));
                            if (currentFragment instanceof FavouriteFragment) {
                                ((FavouriteFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof ImageFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtsizeasc.getText()));
                            Log.i("SortList",txtsizeasc.getText()+ " - ");
                            if (currentFragment instanceof ImageFragment) {
                                ((ImageFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof VideoFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtsizeasc.getText()));
                            Log.i("SortList",txtsizeasc.getText()+ " - ");
                            if (currentFragment instanceof VideoFragment) {
                                ((VideoFragment) currentFragment).sortMedia();
                            }
                        }
                        sortPopup.dismiss();

                    }

                });
                txtsizedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentFragment instanceof AlbumFolderFragment) {
                            // The checked button is read only for the log line; the stored value
                            // still comes from txtsizedesc.
                            RadioButton btn = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());

                            PreferenceHelper.setValue(activity, "albumsortType",
                                    String.valueOf(txtsizedesc.getText()));
                            Log.i("SortList",btn.getText()+ " - ");
                            if (currentFragment instanceof AlbumFolderFragment) {
                                ((AlbumFolderFragment) currentFragment).sortAlbums();
                            }
                        } else if (currentFragment instanceof FavouriteFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtsizedesc.getText()));
                            if (currentFragment instanceof FavouriteFragment) {
                                ((FavouriteFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof ImageFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtsizedesc.getText()));
                            Log.i("SortList",txtsizeasc.getText()+ " - ");
                            if (currentFragment instanceof ImageFragment) {
                                ((ImageFragment) currentFragment).sortMedia();
                            }
                        } else if (currentFragment instanceof VideoFragment) {
                            PreferenceHelper.setValue(activity, "sortType",
                                    String.valueOf(txtsizedesc.getText()));
                            Log.i("SortList",txtsizeasc.getText()+ " - ");
                            if (currentFragment instanceof VideoFragment) {
                                ((VideoFragment) currentFragment).sortMedia();
                            }
                        }
                        sortPopup.dismiss();

                    }

                });
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_options, menu);
        return true;
    }

    /**
     * Home acts as back, the slide show starts at position 0, camera and private entry set
     * pendingAction first, and menu_setting builds the settings popup. Every case falls through to
     * the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_slide_show:
                intent = new Intent(activity, ImageSlideShowActivity.class);
                intent.putExtra(AppData.EXTRA_POSITION, 0);
                startActivity(intent);
                break;

            case R.id.menu_edit:
                if ((currentFragment instanceof ImageFragment) || (currentFragment instanceof FavouriteFragment)) {
                } else if (currentFragment instanceof VideoFragment) {
                }

                // Whatever the current fragment is, this entry only stores "1" under the flag key.
                PreferenceHelper.setValue(activity, "flag", "1");
                break;




            case R.id.menu_camera:
                pendingAction = 2;
                dispatchCameraIntent();
                break;

            case R.id.menu_private:
                pendingAction = 3;


                // When oneTime holds anything other than "0", the private folder opens directly
                // with frompinlock false; with "0", the pin-lock screen opens after PIN_LOCK_STATE
                // is reset to "0".
                if (!PreferenceHelper.getValue(activity, "oneTime").equals("0")) {
                    intent = new Intent(MainClass.this, PrivateFolderClass.class);
                    intent.putExtra("frompinlock", false);
                    startActivity(intent);
                } else {
                    intent = new Intent(MainClass.this, PinLockAppyClass.class);

                    PreferenceHelper.setValue(activity, AppData.PIN_LOCK_STATE, "0");
                    startActivity(intent);
                }

                break;

            case R.id.menu_setting:

                View popUpParent = activity.findViewById(R.id.menu_setting);
                View popUpView = LayoutInflater.from(activity).inflate(R.layout.menu_setting_dialog, null);

                // The Sort entry is hidden for the tab 0 fragment, so that view can never reach
                // the sort popup.
                if (currentFragment instanceof AlbumFragment) {
                    popUpView.findViewById(R.id.Sort).setVisibility(View.GONE);
                }

                popUpView.findViewById(R.id.Sort).setOnClickListener(this);
                popUpView.findViewById(R.id.Setting).setOnClickListener(this);

                final Window window = activity.getWindow();
                settingsPopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                settingsPopup.setFocusable(true);
                settingsPopup.setOutsideTouchable(true);
                settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1.0f;
                        window.setAttributes(params);
                    }
                });
                // The popup is placed at the x and y returned for the menu_setting view, from the
                // top-left corner of the window.
                int xy[] = MediaUtils.calculatePopupPosition(popUpParent.findViewById(R.id.menu_setting), popUpView);

                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);
                settingsPopup.showAtLocation(popUpView, Gravity.START | Gravity.TOP, xy[0], xy[1]);

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tabs 0 and 1 hide slide show and edit; tabs 2 to 4 hide camera and private entry; any other
     * tab hides nothing. invalidateOptionsMenu in showFragment and the drawer handler brings the
     * menu back here after a tab change.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        switch (selectedTab) {
            case 0:
            case 1:
                menu.findItem(R.id.menu_slide_show).setVisible(false);
                menu.findItem(R.id.menu_edit).setVisible(false);
                break;
            case 2:
            case 3:
            case 4:
                menu.findItem(R.id.menu_camera).setVisible(false);
                menu.findItem(R.id.menu_private).setVisible(false);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
