/*
 * A DrawerLayout that adds nothing to the support class beyond its three standard constructors.
 * The attributes and default style are passed on unchanged, so it can be used in layout XML.
 */
package com.bridetia.photogallery.viewInternal;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's drawer layout.
 */
public class FullDrawerLayout extends DrawerLayout {
    public FullDrawerLayout(Context context) {
        super(context);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
