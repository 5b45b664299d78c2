/*
 * Declares a single method, getVideoController, whose return type is ash.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.ads.ash;

public interface n_2 {
    public ash getVideoController();
}
