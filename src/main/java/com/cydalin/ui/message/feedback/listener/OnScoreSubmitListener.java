/*
 * Callback reporting a submitted score for the message with the given id.
 */
package com.cydalin.ui.message.feedback.listener;

public interface OnScoreSubmitListener {

    void onScoreSubmit(int id, int score);
}
