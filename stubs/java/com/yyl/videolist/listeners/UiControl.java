package com.yyl.videolist.listeners;

/**
 * Stands in for videolist's UiControl (no registry serves the library here): what the screen
 * that holds a VlcVideoView does when the player is done or wants to leave.
 */
public interface UiControl {

    void onBack();

    void realBack();
}
