/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
 * here. Only the members MainClass and the three first-commit files under
 * com/google/android/gms/ads/mediation call, under the names they use. A load never delivers an ad.
 */
package com.google.android.gms.ads.formats;

/** Its nested b_3 (an ad image) is a type the mediation mappers hold and hand back. */
public class b_2 {
    public static abstract class b_3 {
    }
}
