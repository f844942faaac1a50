/*
 * Holds a retry count and a timeout for a request, set through the two-argument constructor or the
 * nested builder. There are no setters, and the no-argument constructor leaves both values at 0.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.config;

/**
 * 请求的配置信息
 */
public class RequestConfig {
    public static class RequestConfigBuilder {
        private int retries;
        private long timeout;

        public RequestConfigBuilder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * The builder has a setter only for timeout, so a built config always has 0 retries.
         */
        public RequestConfig build() {
            return new RequestConfig(this.retries, this.timeout);
        }
    }

    private int retries;
    private long timeout;

    public static final String DEFAULT_NAME = "a";

    public RequestConfig() {

    }

    public RequestConfig(int retries, long timeout) {
        this.retries = retries;
        this.timeout = timeout;
    }

    public int getRetries() {
        return retries;
    }

    public long getTimeout() {
        return timeout;
    }
}
