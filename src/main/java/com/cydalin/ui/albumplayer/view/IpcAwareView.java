/*
 * Adds nothing beyond IpcProvider; ImagePresenter and PlaybackView extend it.
 */
package com.cydalin.ui.albumplayer.view;

public interface IpcAwareView extends IpcProvider {
}
