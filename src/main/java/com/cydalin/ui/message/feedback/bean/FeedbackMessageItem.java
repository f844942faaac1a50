/*
 * Pairs one feedback message with the callbacks its row holder calls for resend, link taps and
 * score submission.
 */
package com.cydalin.ui.message.feedback.bean;

import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.ui.message.feedback.listener.OnResendListener;
import com.cydalin.ui.message.feedback.listener.OnRichTextClickListener;
import com.cydalin.ui.message.feedback.listener.OnScoreSubmitListener;

public class FeedbackMessageItem extends FeedbackItem {

    /**
     * Holders read this without a null check, so it must be set before binding.
     */
    public FeedbackMessage data;
    /**
     * Any of the three listeners may stay null, because the holders check before calling.
     */
    public OnResendListener onResendListener;
    public OnRichTextClickListener onRichTextClickListener;
    public OnScoreSubmitListener onScoreSubmitListener;

}
