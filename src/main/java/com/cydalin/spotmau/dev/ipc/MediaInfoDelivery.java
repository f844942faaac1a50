/*
 * Forwards the owning player's mediaInfo to its playerListener when run, and does nothing if no
 * listener is set.
 */
package com.cydalin.spotmau.dev.ipc;

class MediaInfoDelivery implements Runnable {
    SPMediaPlayer player;

    public void run() {
        if (this.player.playerListener == null) {
            return;
        }
        this.player.playerListener.onMediaInfo(this.player.mediaInfo);
    }
}
