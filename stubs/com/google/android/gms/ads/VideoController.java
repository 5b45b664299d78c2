/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
 * here. Only the members MainClass and the three first-commit files under
 * com/google/android/gms/ads/mediation call, under the names they use. A load never delivers an ad.
 */
package com.google.android.gms.ads;

public class VideoController {
    private VideoLifecycleCallbacks callbacks;

    /**
     * Stored, never called; the real one calls them on video events.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Whether the ad has video content. */
    public boolean b() {
        return false;
    }

    public static abstract class VideoLifecycleCallbacks {
        /** The video has ended. */
        public void d() {
        }
    }
}
