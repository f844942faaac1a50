/*
 * Exposes the device behind a media item; MediaPresenter returns its ipcDevice, possibly null.
 */
package com.cydalin.ui.albumplayer.view;

import com.cydalin.spotmau.dev.ipc.BaseIPC;

public interface IpcProvider {

    BaseIPC getIpc();
}
