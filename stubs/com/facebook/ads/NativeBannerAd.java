/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk). It is served,
 * but its classes fail the JVM verifier, so this plain stand-in has just the members MainClass
 * calls. A load never delivers an ad: it reports no fill through onError.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
    }

    /**
     * Empty here; the real one registers clicks and impressions.
     */
    public void registerViewForInteraction(View adView, AdIconView iconView, List<View> clickableViews) {
    }
}
