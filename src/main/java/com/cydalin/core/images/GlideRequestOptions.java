/*
 * Glide options subclass that GlideRequestManager stores, converting any other options into it.
 * Chained setters such as placeholder, override and transform return this class, so callers need
 * no casts. The class and all its overrides are final, so no further subclass can change these
 * return types.
 */
package com.cydalin.core.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 修改重写全局参数
 */

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Each library method is overridden with this class as the return type: it calls super and
     * casts the result, so chains stay typed as this class. Each cast throws ClassCastException if
     * the superclass ever returns options that are not this class.
     */
    public GlideRequestOptions() {
    }

    @Override
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        // true keeps the result out of the memory cache only; disk caching is set separately
        // through diskCacheStrategy.
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    /**
     * Takes an Android resource id shown while loading, while the Drawable overload takes a ready
     * drawable. The error overloads follow the same split for failed loads.
     */
    @Override
    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public final GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    /**
     * Uses one value for both sides: override(100) requests 100 by 100 pixels, just as
     * override(100, 100) would.
     */
    @Override
    public final GlideRequestOptions override(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    @Override
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * The signature becomes part of the cache key, so changing it makes Glide load the same model
     * afresh.
     */
    @Override
    public final GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * Object cloning keeps the runtime class, so the cast to this final class holds.
     */
    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * The generic signature ties the value type to the option.
     */
    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * cls names the resource class to decode to, for example Bitmap.class.
     */
    @Override
    public final GlideRequestOptions decode(Class<?> cls) {
        return (GlideRequestOptions) super.decode(cls);
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * Only Bitmap transformations are accepted.
     */
    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Transformations run in the order passed. SafeVarargs is allowed because the method is final,
     * and the element type is fixed to Bitmap.
     */
    @SafeVarargs
    @Override
    public final GlideRequestOptions transforms(Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transforms(transformations);
    }

    /**
     * GlideRequestManager relies on this to wrap any options in this class before storing them.
     */
    @Override
    public final GlideRequestOptions apply(RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }
}
