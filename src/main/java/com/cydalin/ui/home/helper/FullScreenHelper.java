package com.cydalin.ui.home.helper;

/**
 * The home tab's top area (camera or door lock panel) that the message preview below it can
 * collapse to use the full screen, and restore.
 */
public interface FullScreenHelper {

    void showTopView();

    void hideTopView();

    boolean isTopViewShown();
}
