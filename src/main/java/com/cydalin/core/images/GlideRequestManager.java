package com.cydalin.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.b.m;
import com.bumptech.glide.e.g;
import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;

import java.io.File;

/**
 * 参数化
 */

public class GlideRequestManager extends i {
    @Override
    public h a(File file) {
        return load(file);
    }

    @Override
    public h a(Class resourceClass) {
        return forResource(resourceClass);
    }

    @Override
    public h a(String string) {
        return load(string);
    }

    @Override
    public h f() {
        return bitmapRequest();
    }

    @Override
    public h g() {
        return drawableRequest();
    }

    @Override
    public h h() {
        return fileRequest();
    }

    public GlideRequestManager(e_2 glide, com.bumptech.glide.b.h lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> forResource(Class<ResourceType> resourceClass) {
        // Constructed directly rather than through super, passing the inherited fields a and b as
        // they stand.
        return new GlideRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    public GlideRequestBuilder<Bitmap> bitmapRequest() {
        // The cast assumes the superclass returns a GlideRequestBuilder. Otherwise it throws
        // ClassCastException.
        return (GlideRequestBuilder<Bitmap>)super.f();
    }

    public GlideRequestBuilder<Drawable> drawableRequest() {
        return (GlideRequestBuilder<Drawable>)super.g();
    }

    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>)super.a(string);
    }

    public GlideRequestBuilder<Drawable> load(File file) {
        return (GlideRequestBuilder<Drawable>)super.a(file);
    }

    public GlideRequestBuilder<File> fileRequest() {
        return (GlideRequestBuilder<File>)super.h();
    }

    @SuppressWarnings("CheckResult")
    @Override
    protected void a(g options) {
        // Options of any other type are first copied into a new GlideRequestOptions. Both branches
        // therefore always pass this class on, which keeps the casts in GlideRequestOptions valid.
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a(new GlideRequestOptions().apply(options));
        }
    }
}
