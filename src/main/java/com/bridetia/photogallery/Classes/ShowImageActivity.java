/*
 * Shows the grid's items full screen, one page per entry of AppData.mediaList, opening at the
 * position passed in the intent. When a page is selected, the listener stores its index in
 * currentPosition and updates the toolbar title from it. Each page is a PhotoView loaded by Glide;
 * video pages also get a play button that opens the file through MediaUtils. The favourite action
 * writes the visible item into ImageDatabase. The adapter, the title and the favourite action all
 * read the shared static list as it is at that moment, so every index they use must stay valid in
 * it while this screen is open.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore.Files.FileColumns;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.R;
import com.bridetia.photogallery.viewInternal.HackyViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * The viewer every grid opens with EXTRA_POSITION: pages through AppData.mediaList, the list the
 * grid showed, with the shown file's name as the title.
 */
public class ShowImageActivity extends AppCompatActivity {
    private HackyViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Index of the page on screen; showTitle reads it, so it must be set before each call.
     */
    private int currentPosition = 0;
    /**
     * The context the anonymous listener and the inner adapter use to inflate, load and show
     * toasts.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry extras, since getExtras() is used without a null check; a missing
        // key falls back to the first item.
        currentPosition = getIntent().getExtras().getInt(AppData.EXTRA_POSITION, 0);

        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // The jump happens before the listener is attached, so onPageSelected is not called for
        // it; the explicit showTitle below sets the first title instead.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                showTitle();
            }
        });
        showTitle();
    }

    private void showTitle() {
        // Only the last path segment is shown, e.g. a path ending in DCIM/IMG_1.jpg gives the
        // title IMG_1.jpg.
        getSupportActionBar().setTitle(new File(AppData.mediaList.get(currentPosition).getPath()).getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_favourite:
                // A helper is opened for this one tap and closed below, whichever way the insert
                // ends.
                ImageDatabase db = new ImageDatabase(activity);
                try {
                    // Reads the pager's current item directly; after onPageSelected this is the
                    // same index as currentPosition.
                    db.addMedia(AppData.mediaList.get(viewPager.getCurrentItem()));
                    Toast.makeText(activity, "Added to favourite", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // addMedia throws when the item is a favourite already.
                    Toast.makeText(activity, "Already in favourite", Toast.LENGTH_SHORT).show();
                }
                db.close();
                break;
        }
        // Both handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return AppData.mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent; the view is attached by hand further down, which a
            // PagerAdapter must do itself in instantiateItem.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.photoView);
            ImageView imgvideo = (ImageView) view.findViewById(R.id.imgvideo);
            // Only video rows get the visible play overlay; images hide it with GONE, so it takes
            // no space.
            if (AppData.mediaList.get(position).getType() == FileColumns.MEDIA_TYPE_VIDEO) {
                imgvideo.setVisibility(View.VISIBLE);
                imgvideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list entry is read again at click time, using the position captured
                        // when the page was built.
                        MediaUtils.openVideo(activity, AppData.mediaList.get(position).getPath());
                    }
                });
            } else {
                imgvideo.setVisibility(View.GONE);
            }
            // The requested size of 800 by 800 limits how large a bitmap Glide decodes for one
            // page, whatever the file's full resolution.
            Glide.with(container.getContext())
                    .load(AppData.mediaList.get(position).getPath())
                    .apply(new RequestOptions().override(800, 800))
                    .into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough to
            // match a view to its key.
            return view == object;
        }
    }
}
