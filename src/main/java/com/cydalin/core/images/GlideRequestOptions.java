package com.cydalin.core.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.e.g;
import com.bumptech.glide.load.c;
import com.bumptech.glide.load.e;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * 修改重写全局参数
 */

public final class GlideRequestOptions extends g implements Cloneable {
    /**
     * Each inherited single-letter method forwards to a named method. That method calls super and
     * casts the result, so chains stay typed as this class.
     */
    public GlideRequestOptions() {
    }

    @Override
    public g a() {
        return cloneOptions();
    }

    @Override
    public g a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public g a(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public g a(int width, int height) {
        return override(width, height);
    }

    @Override
    public g a(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public g a(Priority priority) {
        return priority(priority);
    }

    /**
     * GlideRequestManager relies on this to wrap any g in this class before storing it.
     */
    @Override
    public g a(g options) {
        return apply(options);
    }

    @Override
    public g a(e option, Object value) {
        return set(option, value);
    }

    @Override
    public g a(i transformation) {
        return transform(transformation);
    }

    @Override
    public g a(DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    public g a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public g a(i[] transformations) {
        return transforms(transformations);
    }

    @Override
    public g b(int resourceId) {
        return error(resourceId);
    }

    @Override
    public g b(Drawable drawable) {
        return error(drawable);
    }

    @Override
    public g b(c signature) {
        return signature(signature);
    }

    @Override
    public g b(com.bumptech.glide.load.engine.i diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public g b(Class cls) {
        return decode(cls);
    }

    @Override
    public g b(boolean flag) {
        return disallowAnimation(flag);
    }

    @Override
    public g c(int size) {
        return override(size);
    }

    /**
     * Shares cloneOptions(), so clone() and a() return the same kind of copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    @Override
    public g d() {
        return firstPreset();
    }

    @Override
    public g e() {
        return secondPreset();
    }

    @Override
    public g f() {
        return thirdPreset();
    }

    @Override
    public g g() {
        return fourthPreset();
    }

    @Override
    public g h() {
        return fifthPreset();
    }

    @Override
    public g i() {
        return sixthPreset();
    }

    /**
     * Named methods must call super, not this. The matching override forwards back here, so an
     * unqualified call would recurse without end. Each cast throws ClassCastException if the
     * superclass ever returns a g that is not this class.
     */
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.a(skip);
    }

    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.i diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    public final GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    public final GlideRequestOptions override(int size) {
        return (GlideRequestOptions) super.c(size);
    }

    public final GlideRequestOptions disallowAnimation(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions signature(c signature) {
        return (GlideRequestOptions) super.b(signature);
    }

    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.a();
    }

    /**
     * The generic signature ties the value type to the option. The raw a(e, Object) override
     * reaches this method with no such check.
     */
    public final <T> GlideRequestOptions set(e<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions decode(Class<?> cls) {
        return (GlideRequestOptions) super.b(cls);
    }

    public final GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    /**
     * The preset methods map in order onto d() through i(). No preset content is chosen here.
     */
    public final GlideRequestOptions firstPreset() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions secondPreset() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions thirdPreset() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions fourthPreset() {
        return (GlideRequestOptions) super.g();
    }

    /**
     * Only Bitmap transformations are accepted by name. The raw a(i) override passes any i through
     * unchecked.
     */
    public final GlideRequestOptions transform(i<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @SafeVarargs
    public final GlideRequestOptions transforms(i<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    public final GlideRequestOptions apply(g options) {
        return (GlideRequestOptions) super.a(options);
    }

    public final GlideRequestOptions fifthPreset() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions sixthPreset() {
        return (GlideRequestOptions) super.i();
    }

}
