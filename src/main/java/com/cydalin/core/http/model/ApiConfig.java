/*
 * Holds the settings for building an API client and is filled through the nested Builder. Chained
 * setters record values, and build() copies each one into the fields, which are then read through
 * getters. Anything never set keeps the builder's default: type 0, version 1.0.0, HTTPS off, debug
 * off, RxJava off, timeouts 0, no base URL or query map, and Retrofit's standard Gson converter
 * factory.
 */
package com.cydalin.core.http.model;

import java.util.Map;

import retrofit2.Converter;

/**
 * retrofit配置, 通过构造者模式来进行配置
 */

public class ApiConfig {

    private final int baseUrlType;
    private final boolean isHttps;
    private final String baseUrl;
    private final long connectTimeout;
    private final long readTimeout;
    private final long writeTimeout;
    private final Converter.Factory converterFactory;
    private final String apiVersion;
    private final boolean isRxJava;
    private final boolean debug;
    /**
     * Not final, and only the map reference is kept, so later changes to the map passed to the
     * builder show through getQueryParams.
     */
    private Map<String, String> queryParams;

    public ApiConfig(Builder builder) {
        this.baseUrlType = builder.baseUrlType;
        this.apiVersion = builder.apiVersion;
        this.isHttps = builder.isHttps;
        this.debug = builder.debug;
        this.baseUrl = builder.baseUrl;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.converterFactory = builder.converterFactory;
        this.isRxJava = builder.isRxjava;
        this.queryParams = builder.queryParams;
    }

    public int getBaseUrlType() {
        return baseUrlType;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isHttps() {
        return isHttps;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public Converter.Factory getConverterFactory() {
        return converterFactory;
    }

    public boolean isRxJava() {
        return isRxJava;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public static class Builder {
        /**
         * ocsApi sets 1 and userCenter sets 2. Whichever is called last wins, and 0 remains when
         * neither is called.
         */
        private int baseUrlType = 0;
        private String apiVersion = "1.0.0";
        private boolean isHttps = false;
        private boolean debug = false;
        private String baseUrl;
        /**
         * The builder attaches no unit to these timeouts.
         */
        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;
        /**
         * Retrofit's own Gson factory, not the one in this project's converter package, so
         * responses are parsed by type rather than returned as bytes.
         */
        private Converter.Factory converterFactory = retrofit2.converter.gson.GsonConverterFactory.create();
        private boolean hasErrorBody = false;
        private boolean isRxjava = false;
        private Map<String, String> queryParams;

        public Builder ocsApi(){
            this.baseUrlType = 1;
            return this;
        }

        public Builder userCenter() {
            this.baseUrlType = 2;
            return this;
        }

        public Builder apiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder https(boolean isHttps){
            this.isHttps = isHttps;
            return this;
        }

        /**
         * debug() and rxjava() can only switch their flag on; a builder has no way to switch it
         * back off.
         */
        public Builder debug(){
            debug = true;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder connectTimeout(long timeout) {
            this.connectTimeout = timeout;
            return this;
        }
        public Builder readTimeout(long timeout) {
            this.readTimeout = timeout;
            return this;
        }
        public Builder writeTimeout(long timeout) {
            this.writeTimeout = timeout;
            return this;
        }

        public Builder converterFactory(Converter.Factory converterFactory) {
            this.converterFactory = converterFactory;
            return this;
        }

        public Builder rxjava(){
            this.isRxjava = true;
            return this;
        }

        public Builder queryParams(Map<String, String> params){
            this.queryParams = params;
            return this;
        }

        /**
         * Each call makes a new ApiConfig from the current values, so one builder can yield
         * several configs, and those configs share the same query map and converter factory.
         */
        public ApiConfig build(){
            return new ApiConfig(this);
        }

    }
}
