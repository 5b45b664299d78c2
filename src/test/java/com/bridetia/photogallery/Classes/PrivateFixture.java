/*
 * Helpers shared by the private-folder tests. hide turns a media file into a private item: it
 * copies the file under a given name in the same folder, deletes the original, and writes an
 * ImageDatabase record that links the two paths. type presses PIN pad keys by finding the child
 * view whose text is each character. text and message read labels back for assertions.
 */
package com.bridetia.photogallery.Classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.PrivateLockModule.PinView;

import java.io.File;
import java.nio.file.Files;

import model.MediaItem;


/**
 * Private items made as the album screens make them, the PIN pad pressed as a user would, and a
 * bounded wait for background work.
 */
class PrivateFixture {

    /** Hides a media file: a copy under a generated name beside it, the original gone, a record. */
    static String hide(Context context, File file, int type, long time, String hiddenName) throws Exception {
        // The copy is placed in the original's own folder, which is why restore tests find the
        // file again beside the hidden copies.
        File hidden = new File(file.getParent(), hiddenName);
        Files.copy(file.toPath(), hidden.toPath());
        file.delete();
        ImageDatabase db = new ImageDatabase(context);
        // The record keeps the original absolute path and the hidden absolute path, along with the
        // type and time. Its remaining fields are left empty or zero.
        db.insertPrivate(new MediaItem(0, type, time, "", "", "", file.getAbsolutePath(), 0), hidden.getAbsolutePath());
        db.close();
        return hidden.getAbsolutePath();
    }

    /** Writes a real PNG of the given size over the file. */
    static void png(String path, int width, int height) throws Exception {
        // A blank RGB image of the given size lets screens that decode the file report real
        // dimensions, such as 30 by 20.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(path));
    }

    /** Presses the pad's keys, one per character. */
    static void type(PinView pinView, String keys) {
        for (char c : keys.toCharArray()) {
            // If no key shows the character, find returns null and performClick throws, so the
            // test stops at that point.
            View key = find(pinView, String.valueOf(c));
            key.performClick();
        }
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text equals the
     * given string, or null if none matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of a TextView in an Activity, a Dialog or a View. */
    static String text(Object root, int id) {
        // The root type decides which findViewById is used. Any other object is cast to View, and
        // that cast throws for non-views.
        View view = root instanceof android.app.Activity ? ((android.app.Activity) root).findViewById(id)
                : root instanceof android.app.Dialog ? ((android.app.Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static String message(PinView pinView) {
        // Reads the prompt from the PinView's first child, which these tests treat as its message
        // label.
        return ((TextView) pinView.getChildAt(0)).getText().toString();
    }
}
