/*
 * A ViewPager that adds nothing to the support class beyond its two standard constructors. The
 * constructor taking attributes lets it be declared in layout XML.
 */
package com.bridetia.photogallery.viewInternal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the slideshows.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
