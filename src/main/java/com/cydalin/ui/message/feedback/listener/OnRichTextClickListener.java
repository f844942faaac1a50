/*
 * Callback reporting a tap on a link span, with the message id and group.
 */
package com.cydalin.ui.message.feedback.listener;

public interface OnRichTextClickListener {

    void onRichTextClick(int id, String group);
}
