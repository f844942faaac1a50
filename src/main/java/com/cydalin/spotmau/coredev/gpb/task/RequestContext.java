/*
 * Holder pairing a request's config and message with its result callback, plus a retry counter.
 * The single-argument constructor leaves config and message null, so only getCallback and
 * getRetryCount give values there. getRetryCount returns the AtomicInteger itself, so callers
 * update the count in place.
 */
package com.cydalin.spotmau.coredev.gpb.task;

import java.util.concurrent.atomic.AtomicInteger;

import com.cydalin.spotmau.coredev.gpb.api.GpbApi.ResultCallback;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.config.RequestConfig;

public class RequestContext {

    private RequestConfig config;
    private GpbMessage message;

    private ResultCallback<GpbMessage> callback;
    private AtomicInteger retryCount = new AtomicInteger(0);

    public RequestContext(RequestConfig config, GpbMessage message, ResultCallback<GpbMessage> callback) {
        this.config = config;
        this.message = message;
        this.callback = callback;
    }

    public RequestContext(ResultCallback<GpbMessage> callback) {
        this.callback = callback;
    }

    public AtomicInteger getRetryCount() {
        return retryCount;
    }

    public GpbMessage getMessage() {
        return message;
    }

    public ResultCallback<GpbMessage> getCallback() {
        return callback;
    }

    public RequestConfig getConfig() {
        return config;
    }
}
