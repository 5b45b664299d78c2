/*
 * Holds one popup row; all three fields are final, so an item cannot change after it is created. A
 * null icon leaves the row without a drawable.
 */
package popup;

import android.graphics.drawable.Drawable;

/**
 * One row of a PopupMenu2: the action id handed to the click listener, its title and an optional
 * icon (null for none).
 */
public class PopupItem {
    private final int actionId;
    private final String title;
    private final Drawable icon;

    public PopupItem(int id, String title, Drawable icon) {
        this.actionId = id;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
