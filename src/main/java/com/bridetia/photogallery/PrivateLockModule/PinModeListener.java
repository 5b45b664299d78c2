/*
 * PinView calls these methods during setup, in order: the first entry, then either the mismatch or
 * the completion. Its own message text has already been updated when each is called.
 */
package com.bridetia.photogallery.PrivateLockModule;

/**
 * Told by a PinView in setup mode about the two entries of a new PIN.
 */
public interface PinModeListener {
    /** The first entry, to be typed again. */
    void onPinEntered(String pin);

    /** The second entry differed from the first; setup starts over. */
    void onPinMismatch(String pin);

    /** Both entries matched; the PIN is stored under "pinLock". */
    void onPinSetupComplete(String pin);

    void onAuthenticationCancel();
}
