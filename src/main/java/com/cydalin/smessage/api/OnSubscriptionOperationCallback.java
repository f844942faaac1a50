package com.cydalin.smessage.api;

import com.cydalin.smessage.bean.Subscription;

import java.util.ArrayList;

/**
 * The outcome of a subscription call; each call reports through the method that fits it.
 */
public interface OnSubscriptionOperationCallback {

    /** A change (modify, delete) or a failure. */
    default void onCallback(int code, boolean success) {
    }

    /** A created subscription and its id. */
    default void onCallbackWithId(int code, boolean success, String subscriptionId) {
        onCallback(code, success);
    }

    /** The subscriptions found. */
    default void onCallbackWithRules(int code, boolean success, ArrayList<Subscription> list) {
        onCallback(code, success);
    }
}
