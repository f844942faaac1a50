/*
 * Static front for image loading. Every method forwards its arguments unchanged to one shared
 * loader, a GlideLoader created when this class is initialized, so callers never hold a loader
 * themselves. Drawable-based loads go to loadImage, Bitmap loads go to loadImageCached, and files
 * go to loadFile.
 */
package com.cydalin.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cydalin.core.images.Glide.GlideLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.callback.LoadCompleteCallback;
import com.cydalin.core.images.request.ImageOptions;

import java.io.File;

/**
 * image loader
 */

public class ImageLoader {

    /**
     * Fully qualified because this class has the same simple name as the loader type; every method
     * reads this one field.
     */
    private static com.cydalin.core.images.loader.ImageLoader loader = new GlideLoader();

    public static void init(Context context) {
        loader.init(context);
    }

    /**
     * context is typed Object and passed on unchecked; which kinds work depends on the loader.
     */
    public static void showWithPlaceholder(Object context, String url, ImageView imageView, int placeholder) {
        loader.loadImage(context, url, imageView, placeholder);
    }

    public static void showWithOptions(Object context, String url, ImageView imageView, ImageOptions imageOption) {
        loader.loadImage(context, url, imageView, imageOption);
    }

    public static void showWithListener(Object context, String url, ImageView imageView, ImageOptions imageOption,
                                        ImageLoadCallback<Drawable> callback) {
        loader.loadImage(context, url, imageView, imageOption, callback);
    }

    public static void showBitmap(Object context, String url, ImageView imageView, ImageOptions imageOptions){
        loader.loadImageCached(context, url, imageView, imageOptions);
    }

    public static void showBitmapWithListener(Object context, String url, ImageView imageView,
                                             ImageOptions imageOptions, ImageLoadCallback<Bitmap> callback){
        loader.loadImageCached(context, url, imageView, imageOptions, callback);
    }

    /**
     * Here placeholder is a String, unlike the int resource id in showWithPlaceholder; the File
     * arrives through the callback.
     */
    public static void downloadFile(Object context, String url, String placeholder,
                                    LoadCompleteCallback<File> callback) {
        loader.loadFile(context, url, placeholder, callback);
    }

    /**
     * Takes any model rather than only a URL string, and takes no options.
     */
    public static void show(Object model, ImageView imageView){
        loader.loadImage(model, imageView);
    }

    public static void preloadResource(Context context, int picRes){
        loader.initWithId(context, picRes);
    }

    public static void clearMemoryCache(Context context){
        loader.clearCache(context);
    }

}
