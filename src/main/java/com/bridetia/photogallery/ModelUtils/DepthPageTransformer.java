/*
 * A ViewPager.PageTransformer driven purely by each page's offset from the current page. The
 * constructor's argument selects the one enum value, DEPTH.
 */
package com.bridetia.photogallery.ModelUtils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * DEPTH: the page on the left slides away as usual; the one on the right stays in place, fading
 * and shrinking as if it lay underneath.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    /**
     * The scale a right-hand page reaches just before it is fully off screen.
     */
    private static final float MIN_SCALE = 0.75f;

    public enum PageTransformerType { DEPTH }

    public DepthPageTransformer(PageTransformerType type) {
    }

    @Override
    public void transformPage(View page, float position) {
        // An offset of 0 is the current page, -1 is one page to the left and 1 is one page to the
        // right. Pages to the left keep their normal slide; pages one full width or more away are
        // hidden.
        if (position <= 0 || position >= 1) {
            page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // For example, at position 0.5 the scale is 0.75 + 0.25 × 0.5 = 0.875, alpha is 0.5
            // and the page is shifted left by half its width. That shift cancels the pager's own
            // slide, so the page appears to stay put.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
