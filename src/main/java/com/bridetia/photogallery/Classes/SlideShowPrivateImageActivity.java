/*
 * Runs a timed slideshow in which the pager adapter reads AppData.privateItems directly, so the
 * page count and each page's image come from that shared static list whenever the pager asks.
 * onCreate points the pager at the intent position, then posts one Runnable that moves forward one
 * page and reposts itself at the user's interval until the last page, where it leaves through
 * onBackPressed. handler and slideRunnable are shared by the timer, the back path and onDestroy,
 * and each exit removes the pending post so no advance runs after leaving.
 */
package com.bridetia.photogallery.Classes;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.ModelUtils.SlidePageTransformer;
import com.bridetia.photogallery.R;
import com.bridetia.photogallery.viewInternal.CustomViewPager;

/**
 * Full-screen slideshow over the hidden copies of AppData.privateItems. It starts at the position passed in the intent,
 * advances on a timer, and any touch closes it.
 */
public class SlideShowPrivateImageActivity extends AppCompatActivity {

    private Runnable slideRunnable;
    private Handler handler;

    private CustomViewPager viewPager;
    private int currentPosition = 0;
    private Activity activity = this;

    @Override
    public void onBackPressed() {
        // handler is nulled after the first removal, so a second call, for example a touch and the
        // timer's last step together, skips removal and only goes back.
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
            handler = null;
        }
        super.onBackPressed();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // Any other way out (a rotation, the system) must stop the advance too.
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_show_private_image_layout);
        Window window = this.getWindow();
        // Add Flag to change statusbar color
        window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        // A missing position extra falls back to the first item.
        this.currentPosition = getIntent().getExtras().getInt(AppData.EXTRA_POSITION, 0);
        this.viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        this.viewPager.setAdapter(new PhotoPagerAdapter());
        this.viewPager.setCurrentItem(this.currentPosition);
        this.viewPager.setPageTransformer(true, new SlidePageTransformer());
        this.handler = new Handler();
       // The preference holds whole seconds as text, for example "3" gives 3000 ms between later
       // slides.
       final int delay = Integer.parseInt(PreferenceHelper.getValue(this.activity, "slideintervalTime")) * 1000;
        // The first advance comes after a fixed 1000 ms whatever the interval; only the reposts
        // use delay.
        this.handler.postDelayed(slideRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable is kept from the first post on, so it can repost itself and so
                // onBackPressed can remove it.
                slideRunnable = this;
                // With 4 items and a start at 2: after 1 s the show moves to 3, then 3 + 1 = 4 is
                // not below 4, so the next run closes the screen instead of posting again.
                if (currentPosition + 1 < AppData.privateItems.size()) {
                    currentPosition = currentPosition + 1;
                    viewPager.setCurrentItem(currentPosition, true);
                    handler.postDelayed(slideRunnable, delay);
                    return;
                }
                onBackPressed();
            }
        }, 1000);
        // Any touch on the pager, not just a tap, ends the show.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onBackPressed();
                // Returning false leaves the event to the pager, though the activity is already
                // closing.
                return false;
            }
        });
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh PhotoView is built for each page the pager asks for; nothing is reused
            // between pages.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Not zoomable: a zoomable page keeps the touch that closes the show.
            photoView.setZoomable(false);
            // The override caps decoding at 800 by 800 pixels, so full-size hidden files are not
            // loaded whole into memory.
            Glide.with(container.getContext())
                    .load(AppData.privateItems.get(position).getPrivatePath())
                    .apply(new com.bumptech.glide.request.RequestOptions().override(800, 800))
                    .into(photoView);
            // The view is added to the container and also returned as the page key, which is why
            // isViewFromObject can compare by identity and destroyItem can remove the key as a
            // View.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public int getCount() {
            // Counted live from the shared list, so the pager and the timer's bound check both see
            // its current size.
            return AppData.privateItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * An object that is not in privateItems returns POSITION_NONE, which makes the pager rebuild
         * that page on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            if (AppData.privateItems.contains(object)){
                return AppData.privateItems.indexOf(object);
            }
            return POSITION_NONE;
        }
    }
}
