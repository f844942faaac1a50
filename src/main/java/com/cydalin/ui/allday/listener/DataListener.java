/*
 * Callback pair reporting a progress value and a text message for a file identified by id.
 */
package com.cydalin.ui.allday.listener;

public interface DataListener {

    void onProgress(String fileId, int progress);

    void onMessage(String fileId, String text);

}
