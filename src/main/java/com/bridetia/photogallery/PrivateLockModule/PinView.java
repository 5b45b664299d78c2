/*
 * A compound view that builds its message, its dots and a 4-row number pad in code, then handles
 * key taps itself. The mode is chosen by calling setModeAuthenticate or setModeSetup, and each
 * clears any digits in progress. Digits are collected until PIN_LENGTH are typed, then cleared and
 * acted on. In authenticate mode the entry is compared with the stored PIN; in setup mode it goes
 * through a first-entry and confirm cycle. If neither mode has been set, a full entry is simply
 * cleared.
 */
package com.bridetia.photogallery.PrivateLockModule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

/**
 * A message, one dot per digit typed and a number pad. In authenticate mode a full entry is
 * checked against the preference "pinLock"; in setup mode a PIN is taken twice and, when both
 * entries match, stored there.
 */
public class PinView extends LinearLayout implements View.OnClickListener {
    /**
     * Sets both the number of dots and the point at which an entry is checked.
     */
    private static final int PIN_LENGTH = 4;
    private static final String PIN_KEY = "pinLock";
    /**
     * Twelve labels fill four rows of three; the two empty labels become invisible placeholders so
     * that 0 sits in the middle of the last row.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};

    private final TextView messageView;
    private final ImageView[] dots = new ImageView[PIN_LENGTH];
    /**
     * Holds the digits typed so far; it is cleared on reaching PIN_LENGTH, so it never holds more.
     */
    private final StringBuilder entry = new StringBuilder();
    private PinCallback pinCallback;
    private PinModeListener modeListener;
    /**
     * Null until the first setup entry is typed; both the confirm and the mismatch branches set it
     * back to null.
     */
    private String firstEntry;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(16, 16, 16, 16);
        messageView.setText(R.string.pin_enter);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout dotRow = new LinearLayout(context);
        dotRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageResource(R.drawable.pin_dot);
            dots[i].setPadding(12, 12, 12, 12);
            dotRow.addView(dots[i]);
        }
        addView(dotRow);

        // Since i % 3 == 0 holds at i = 0, a row exists before the first key is added to it.
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            if (KEYS[i].isEmpty()) {
                // INVISIBLE keeps the key's space in the row, which GONE would not; such a key has
                // no listener, so it can never add an empty digit.
                key.setVisibility(INVISIBLE);
            } else {
                key.setOnClickListener(this);
            }
            // A width of 0 with a weight of 1 makes the three keys share the row equally.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateDots();
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setModeAuthenticate(PinCallback callback) {
        pinCallback = callback;
        modeListener = null;
        // Clears any digits or first entry left from the previous mode.
        reset();
    }

    public void setModeSetup(PinModeListener listener) {
        modeListener = listener;
        pinCallback = null;
        reset();
        // Set after reset, which does not touch the message.
        messageView.setText(R.string.pin_new);
    }

    /** Clears the digits typed, and in setup mode a first entry. */
    public void reset() {
        entry.setLength(0);
        firstEntry = null;
        updateDots();
    }

    @Override
    public void onClick(View v) {
        // The button's label is the digit itself.
        entry.append(((TextView) v).getText());
        updateDots();
        if (entry.length() < PIN_LENGTH) {
            return;
        }
        String pin = entry.toString();
        // The entry is cleared before any callback, so a listener that shows this view again
        // starts with empty dots.
        entry.setLength(0);
        updateDots();
        if (pinCallback != null) {
            // An unset PIN reads as "0", which a four-digit entry never equals, so nothing unlocks
            // until a PIN has been stored.
            if (pin.equals(PreferenceHelper.getValue(getContext(), PIN_KEY))) {
                pinCallback.onPinUnlocked();
            } else {
                messageView.setText(R.string.pin_wrong);
                pinCallback.onPinFailed();
            }
        } else if (modeListener != null) {
            if (firstEntry == null) {
                firstEntry = pin;
                messageView.setText(R.string.pin_confirm);
                modeListener.onPinEntered(pin);
            } else if (firstEntry.equals(pin)) {
                firstEntry = null;
                PreferenceHelper.setValue(getContext(), PIN_KEY, pin);
                modeListener.onPinSetupComplete(pin);
            } else {
                firstEntry = null;
                messageView.setText(R.string.pin_mismatch);
                modeListener.onPinMismatch(pin);
            }
        }
    }

    private void updateDots() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            // For example, with two digits typed the first two dots are fully opaque and the other
            // two are dimmed to 0.25.
            dots[i].setAlpha(i < entry.length() ? 1f : 0.25f);
        }
    }
}
