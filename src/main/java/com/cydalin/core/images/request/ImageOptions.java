/*
 * Holds an immutable set of display and caching settings for one image request, built through the
 * nested Builder. A caller chains Builder setters and then calls build(), which copies the
 * builder's current values into a new ImageOptions. Resource ids and Drawables are kept side by
 * side for the placeholder, error and fallback images, so a loader can receive either form. Fields
 * left unset keep the Builder defaults: 0 for ids and radius, null for Drawables and signature,
 * memory cache in use, disk cache on, no center crop.
 */
package com.cydalin.core.images.request;

import android.graphics.drawable.Drawable;

public final class ImageOptions {
    /**
     * Resource ids use 0 when unset, so a reader can treat 0 as "no resource given".
     */
    private final int error;
    private final int placeholder;
    private final int fallback;
    private final boolean skipMemoryCache;
    private final boolean cacheOnDisk;
    private final int radius;
    private final Drawable placeholderDrawable;
    private final Drawable errorDrawable;
    private final Drawable fallbackDrawable;
    private final String signature;
    /**
     * Unlike the other fields this is not final, but the constructor always overwrites it with the
     * builder's value, and no setter exists.
     */
    private boolean centerCrop = false;

    /**
     * Only build() can call this constructor, so every instance reflects one builder snapshot;
     * later builder changes do not affect instances already built.
     */
    private ImageOptions(Builder builder) {
        this.error = builder.error;
        this.placeholder = builder.placeholder;
        this.fallback = builder.fallback;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.radius = builder.radius;
        this.placeholderDrawable = builder.placeholderDrawable;
        this.errorDrawable = builder.errorDrawable;
        // The builder names this field fallbackholderDrawable; it maps onto fallbackDrawable here.
        this.fallbackDrawable = builder.fallbackholderDrawable;
        this.signature = builder.signature;
        this.centerCrop = builder.centerCrop;
    }

    public int getError() {
        return error;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getFallback() {
        return fallback;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public int getRadius() {
        return radius;
    }

    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public Drawable getFallbackDrawable() {
        return fallbackDrawable;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    /**
     * Each setter returns this so calls can be chained; calling the same setter twice keeps the
     * last value.
     */
    public static class Builder {
        private int error = 0;
        private int placeholder = 0;
        private int fallback = 0;

        private Drawable placeholderDrawable;
        private Drawable errorDrawable;
        private Drawable fallbackholderDrawable;


        private boolean skipMemoryCache = false;
        /**
         * Disk caching is on by default, unlike the memory-cache skip flag, which is off; a
         * request opts out of the disk cache only through cacheOnDisk(false).
         */
        private boolean cacheOnDisk = true;
        private int radius = 0;

        private String signature;
        private boolean centerCrop = false;

        public Builder error(int error) {
            this.error = error;
            return this;
        }

        public Builder error(Drawable errorDrawable) {
            this.errorDrawable = errorDrawable;
            return this;
        }

        public Builder placeholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder placeholder(Drawable placeholderDrawable) {
            this.placeholderDrawable = placeholderDrawable;
            return this;
        }

        public Builder fallback(int fallback) {
            this.fallback = fallback;
            return this;
        }

        public Builder fallback(Drawable fallbackholderDrawable) {
            this.fallbackholderDrawable = fallbackholderDrawable;
            return this;
        }

        public Builder skipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder signature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * This only turns center crop on; once called on a builder it cannot be turned back off.
         */
        public Builder centerCrop() {
            this.centerCrop = true;
            return this;
        }

        /**
         * Can be called more than once; each call returns a separate instance holding the
         * builder's values at that moment.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
