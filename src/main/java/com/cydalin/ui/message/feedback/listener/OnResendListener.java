/*
 * Callback through which a row asks for a failed feedback message to be resent.
 */
package com.cydalin.ui.message.feedback.listener;

import com.cydalin.business.feedback.model.FeedbackMessage;

public interface OnResendListener {

    void onResend(FeedbackMessage message);
}
