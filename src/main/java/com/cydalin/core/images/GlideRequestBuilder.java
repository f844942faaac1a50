/*
 * Narrows Glide's RequestBuilder chain so that it returns this subclass, keeping builders from
 * GlideRequestManager typed across load, apply and listener calls. Each cast succeeds only while
 * the superclass returns this builder or a copy of the same class; otherwise the call throws
 * ClassCastException.
 */
package com.cydalin.core.images;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Follows the GlideRequestOptions pattern. The library's methods are overridden with this class as
 * the return type; each calls super and casts the result.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private; GlideRequestManager.as creates these builders, passing itself as the owning
     * manager.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>)super.apply(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>)super.listener(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Unlike listener, which replaces any earlier listeners, addListener keeps them and adds
        // this one.
        return (GlideRequestBuilder<TranscodeType>)super.addListener(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>)super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String url) {
        return (GlideRequestBuilder<TranscodeType>)super.load(url);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>)super.load(file);
    }

    /**
     * Cloning keeps the runtime class, so the copy is a GlideRequestBuilder and the cast holds.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>)super.clone();
    }
}
