/*
 * Checks a rename before it is attempted, using only the file system's current state.
 */
package files;

import android.content.Context;

import java.io.File;

/**
 * Checks a rename before it is tried.
 */
public class NameValidator {

    /**
     * True when the source exists and nothing exists yet under the new name.
     */
    public static boolean validateName(File from, File to, Context context) {
        // For example, renaming a.jpg to b.jpg when b.jpg already exists returns false, so nothing
        // is overwritten. If the source is missing, the target is not checked at all.
        return from.exists() && !to.exists();
    }
}
