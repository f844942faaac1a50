/*
 * Declares the operations an image-loading backend provides: initialising with a context, loading
 * into an ImageView, loading a file, and clearing the cache. The plain loads report a Drawable,
 * the cached variants report a Bitmap, and file loads report a File and also get a completion
 * call. Each load takes a model object, which the callbacks receive back alongside the result.
 */
package com.cydalin.core.images.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.callback.LoadCompleteCallback;
import com.cydalin.core.images.request.ImageOptions;

import java.io.File;

public interface ImageLoader {

    void init(Context context);

    void initWithId(Context context, int id);

    void loadImage(Object model, ImageView imageView);

    void loadImage(Object model, String imageUrl, ImageView imageView, ImageOptions options);

    void loadImage(Object model, String imageUrl, ImageView imageView, ImageOptions options, ImageLoadCallback<Drawable> callback);

    void loadImage(Object model, String imageUrl, ImageView imageView, Integer fallback);

    void loadImageCached(Object model, String imageUrl, ImageView imageView, ImageOptions options);

    void loadImageCached(Object model,String imageUrl, ImageView imageView, ImageOptions options, ImageLoadCallback<Bitmap> callback);


    void loadFile(Object model, String imageUrl, String tag, LoadCompleteCallback<File> callback);

    void clearCache(Context context);
}
