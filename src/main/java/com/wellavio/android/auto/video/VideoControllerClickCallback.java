package com.wellavio.android.auto.video;

/**
 * Handed to the player with a play's options (PlayingConfig) for clicks on the controller view.
 */
public interface VideoControllerClickCallback {
}
