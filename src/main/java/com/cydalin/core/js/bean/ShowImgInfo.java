package com.cydalin.core.js.bean;

/**
 * Payload of SP_APP_DISPLAY_IMAGE (an image to show).
 */
public class ShowImgInfo {
}
