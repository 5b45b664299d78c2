/*
 * Closes a dialog only when it exists and is showing, so callers can call this without checking
 * first.
 */
package com.bridetia.photogallery.ModelUtils;

import android.app.Dialog;

public class DialogUtils {

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
