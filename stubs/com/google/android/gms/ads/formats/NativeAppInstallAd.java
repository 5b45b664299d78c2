/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
 * here. Only the members MainClass and the three first-commit files under
 * com/google/android/gms/ads/mediation call, under the names they use. A load never delivers an ad.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/** Never instantiated here: no ad is ever delivered. */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract VideoController getVideoController();

    /** Headline. */
    public abstract CharSequence b();

    /** Body. */
    public abstract CharSequence d();

    /** Call to action. */
    public abstract CharSequence f();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
