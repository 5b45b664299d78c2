/*
 * Wraps a focusable, white PopupWindow around a LinearLayout. addItem appends one TextView row per
 * item, and show drops the popup below the anchor. Tapping a row closes the popup, then calls the
 * item listener with the row's index and action id. The dismiss listener is forwarded from
 * PopupWindow, so it fires for any dismissal. Both listeners are read when an event happens, so
 * they can be set before or after show.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of PopupItems shown under an anchor view, laid out in the given LinearLayout
 * orientation (1, vertical: one row per item). A tap on an item closes the popup and reports the
 * item's position and action id.
 */
public class PopupMenu2 {

    public interface ItemClickListener {
        void onItemClick(PopupMenu2 source, int pos, int actionId);
    }

    public interface DismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout container;
    private final PopupWindow window;
    private ItemClickListener itemClickListener;
    private DismissListener dismissListener;

    public PopupMenu2(Context context, int orientation) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(orientation);
        // Passing true makes the window focusable, so it takes key and touch focus while it is
        // showing.
        window = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Checked when the popup closes, not at construction, so a listener set later
                // still gets the call.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addItem(final PopupItem item) {
        // The position is the child count before this row is added, so the first item is 0 and the
        // third is 2; it is fixed when the row is added.
        final int pos = container.getChildCount();
        TextView row = new TextView(context);
        row.setText(item.getTitle());
        row.setTextColor(Color.BLACK);
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        // Converts 12 dp to pixels, e.g. density 2.0 gives 24 px and density 1.5 gives 18; the int
        // cast truncates any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the item is reported, so the click listener runs with
                // the menu already gone.
                window.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(PopupMenu2.this, pos, item.getActionId());
                }
            }
        });
        container.addView(row);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}
