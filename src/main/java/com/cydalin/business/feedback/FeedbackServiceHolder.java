/*
 * Creates one FeedbackServiceImpl on the first getInstance call and returns it afterwards.
 */
package com.cydalin.business.feedback;

public class FeedbackServiceHolder {

    private static FeedbackService instance;

    public static FeedbackService getInstance() {
        if (instance == null)
            instance = new FeedbackServiceImpl();
        return instance;
    }
}
