/*
 * Common base type for the feedback list's section and message rows.
 */
package com.cydalin.ui.message.feedback.bean;

public abstract class FeedbackItem {
}
