/*
 * A page transformer that changes only opacity; the sliding comes from the pager itself.
 */
package com.bridetia.photogallery.ModelUtils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The slideshow's page change: the pages slide and fade as they leave.
 */
public class SlidePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Alpha falls off linearly with offset, e.g. a page at 0.3 is drawn at 0.7; pages one full
        // width or more away are hidden.
        page.setAlpha(position <= -1 || position >= 1 ? 0 : 1 - Math.abs(position));
    }
}
