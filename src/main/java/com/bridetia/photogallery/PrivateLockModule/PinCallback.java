/*
 * PinView calls one of these methods after each full PIN entry in authenticate mode. The typed
 * digits have already been cleared when either is called.
 */
package com.bridetia.photogallery.PrivateLockModule;

/**
 * Told by a PinView in authenticate mode whether the PIN typed matches the stored one.
 */
public interface PinCallback {
    void onPinUnlocked();

    void onPinFailed();
}
