/*
 * The first advance comes 1 s after start, and later ones come every slideintervalTime seconds
 * from preferences. A single Runnable re-posts itself on the main-thread Handler to drive them.
 * currentPosition tracks the shown page and is bumped before each move. Pages are PhotoViews that
 * Glide fills from each media item's path.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * A fullscreen slideshow over AppData.mediaList that advances by itself; any touch, or passing the
 * end, closes it.
 */
public class ImageSlideShowActivity extends AppCompatActivity {
    private CustomViewPager viewPager;
    private Activity activity = this;
    private int currentPosition = 0;
    private Handler handler;
    private Runnable slideRunnable;

    @Override
    public void onBackPressed() {
        // Cancels the pending advance, the first one included.
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
            // Nulling the handler stops onDestroy from removing the callbacks a second time.
            handler = null;
        }
        super.onBackPressed();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // Left other than by Back (rotation, or finished by the system): no step outlives it.
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.image_slide_show_layout);
        // getExtras() must not be null, so the starting intent has to carry extras; a missing
        // position defaults to 0.
        currentPosition = getIntent().getExtras().getInt(AppData.EXTRA_POSITION, 0);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(currentPosition);

        viewPager.setPageTransformer(true, new SlidePageTransformer());
        handler = new Handler();
        // The stored value is in whole seconds, so "2" gives 2000 ms. A non-numeric value makes
        // parseInt throw here.
        final int interval = Integer.parseInt(PreferenceHelper.getValue(activity, "slideintervalTime")) * 1000;

        handler.postDelayed(slideRunnable = new Runnable() {
            @Override
            public void run() {
                slideRunnable = this;
                // currentPosition may reach size, one past the last index, before the show closes.
                // With three items starting at 0, the ticks move to 1, 2 and 3, and the tick after
                // that calls onBackPressed.
                if (currentPosition + 1 <= AppData.mediaList.size()) {
                    viewPager.setCurrentItem(++currentPosition, true);
                    handler.postDelayed(slideRunnable, interval);
                } else {
                    onBackPressed();
                }

            }
        }, 1000);
        // Returning false still passes the event on to the pager; the first touch already closes
        // the show.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });
    }

    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Read live from the shared list, so the page count follows AppData.mediaList.
            return AppData.mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView image = new PhotoView(container.getContext());

            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Not zoomable: a zoomable page keeps the touch that closes the show.
            image.setZoomable(false);
            // override(800, 800) bounds the size Glide decodes for each page.
            Glide.with(container.getContext()).load(AppData.mediaList.get(position).getPath()).apply(new RequestOptions().override(800, 800)).into(image);

            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the view itself, so destroyItem can remove it
            // directly.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            if (AppData.mediaList.contains(object)) return AppData.mediaList.indexOf(object);
            else return POSITION_NONE;
        }
    }
}
