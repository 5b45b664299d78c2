/*
 * Turns the boolean result of MediaUtils.copyFileContent into an IOException whose message names
 * both paths. Callers can then handle a copy failure with try/catch instead of testing a flag.
 */
package com.bridetia.photogallery.ModelUtils;

import android.content.Context;

import java.io.IOException;

/**
 * Copies one file to another path; a failed copy throws.
 */
public class FileCopier {

    public FileCopier(Context context) {
    }

    public void copy(String sourcePath, String destPath) throws IOException {
        // A false result means the copy did not complete; the exception is how callers learn of
        // it.
        if (!MediaUtils.copyFileContent(sourcePath, destPath)) {
            throw new IOException("Could not copy " + sourcePath + " to " + destPath);
        }
    }

    /**
     * Nothing stays open between copies: copyFileContent closes its own streams.
     */
    public void close() {
    }
}
