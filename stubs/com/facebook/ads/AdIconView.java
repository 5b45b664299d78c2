/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk). It is served,
 * but its classes fail the JVM verifier, so this plain stand-in has just the members MainClass
 * calls. A load never delivers an ad: it reports no fill through onError.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
