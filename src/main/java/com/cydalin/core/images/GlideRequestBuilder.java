package com.cydalin.core.images;

import android.content.Context;

import com.bumptech.glide.e.f;
import com.bumptech.glide.e.g;
import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;

import java.io.File;

/**
 * Follows the GlideRequestOptions pattern. Inherited single-letter methods forward to named ones,
 * which call super and cast the result to this class.
 */
public class GlideRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {
    @Override
    public h a(f thumbnailRequest) {
        return thumbnail(thumbnailRequest);
    }

    @Override
    public h a(g options) {
        return apply(options);
    }

    @Override
    public h a(File file) {
        return load(file);
    }

    @Override
    public h a(Object model) {
        return load(model);
    }

    @Override
    public h a(String url) {
        return load(url);
    }

    @Override
    public h b() {
        return cloneBuilder();
    }

    /**
     * b(f) maps to addThumbnail and a(f) maps to thumbnail. Swapping them changes which superclass
     * call runs.
     */
    @Override
    public h b(f thumbnailRequest) {
        return addThumbnail(thumbnailRequest);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneBuilder();
    }

    /**
     * Package-private, so only this package can create one, for example
     * GlideRequestManager.forResource.
     */
    GlideRequestBuilder(e_2 glide, i requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> apply(g options) {
        return (GlideRequestBuilder<TranscodeType>)super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> thumbnail(f<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>)super.a(thumbnailRequest);
    }

    public GlideRequestBuilder<TranscodeType> addThumbnail(f<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>)super.b(thumbnailRequest);
    }

    /**
     * These must call super. The a(...) overrides forward here, so an unqualified call would
     * recurse.
     */
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>)super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> load(String url) {
        return (GlideRequestBuilder<TranscodeType>)super.a(url);
    }

    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>)super.a(file);
    }

    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder<TranscodeType>)super.b();
    }
}
