/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk). It is served,
 * but its classes fail the JVM verifier, so this plain stand-in has just the members MainClass
 * calls. A load never delivers an ad: it reports no fill through onError.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** loadAd reports no fill to the listener, later on the main thread; the ad texts stay empty. */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }

    private NativeAdListener listener;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the flag and requests nothing, always reporting no fill, unlike the real SDK, which
     * fetches an ad and may call onAdLoaded.
     */
    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void unregisterView() {
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }
}
