/*
 * Loads images and files through Glide for the app's image loader interface. Each call turns its
 * model into a Glide RequestManager with with(), so the request follows the life of that activity,
 * fragment, view or context. When the model is none of these, it falls back to the application
 * context that init saves, so init must run before such calls. ImageOptions become Glide
 * RequestOptions in toRequestOptions. Results either go straight into the ImageView or pass
 * through a target (deliver or loadFile's) that fills the view and calls the callback itself.
 */
package com.cydalin.core.images.Glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.cydalin.common.util.FileUtils;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.callback.LoadCompleteCallback;
import com.cydalin.core.images.loader.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;

import java.io.File;

/**
 * The image loader on Glide. The model of each call is what the request belongs to (an activity,
 * fragment, view or context): the request follows its life, and callbacks get it back.
 */
public class GlideLoader implements ImageLoader {

    private Context appContext;

    @Override
    public void init(Context context) {
        // Keeps the application context, not the caller's, so fallback requests never hold on to
        // an activity.
        appContext = context.getApplicationContext();
        // Glide.get builds Glide's singleton now rather than on the first load.
        Glide.get(context);
    }

    /**
     * Lets Glide give back memory at the system's trim level (the id given).
     */
    @Override
    public void initWithId(Context context, int id) {
        // The id is passed to Glide as the memory trim level.
        Glide.get(context).trimMemory(id);
    }

    @Override
    public void loadImage(Object model, ImageView imageView) {
        // The view is both the lifecycle owner and the target here, and model is what gets loaded,
        // not an owner.
        with(imageView).load(model).into(imageView);
    }

    @Override
    public void loadImage(Object model, String imageUrl, ImageView imageView, ImageOptions options) {
        with(model).load(imageUrl).apply(toRequestOptions(options)).into(imageView);
    }

    @Override
    public void loadImage(Object model, String imageUrl, ImageView imageView, ImageOptions options,
                          ImageLoadCallback<Drawable> callback) {
        RequestBuilder<Drawable> request = with(model).load(imageUrl).apply(toRequestOptions(options));
        // A plain into(imageView) gives no hook for a callback, so deliver sets the view by hand
        // and then reports the result.
        deliver(request, model, imageView, callback);
    }

    @Override
    public void loadImage(Object model, String imageUrl, ImageView imageView, Integer fallback) {
        RequestOptions options = new RequestOptions();
        if (fallback != null) {
            // One resource covers all three states: while loading, when the load fails, and when
            // imageUrl is null.
            options = options.placeholder(fallback).error(fallback).fallback(fallback);
        }
        with(model).load(imageUrl).apply(options).into(imageView);
    }

    @Override
    public void loadImageCached(Object model, String imageUrl, ImageView imageView, ImageOptions options) {
        // asBitmap decodes to a still bitmap, so an animated image shows only its first frame.
        with(model).asBitmap().load(imageUrl).apply(toRequestOptions(options)).into(imageView);
    }

    @Override
    public void loadImageCached(Object model, String imageUrl, ImageView imageView, ImageOptions options,
                                ImageLoadCallback<Bitmap> callback) {
        RequestBuilder<Bitmap> request = with(model).asBitmap().load(imageUrl).apply(toRequestOptions(options));
        deliver(request, model, imageView, callback);
    }

    /**
     * Downloads the file and, when tag names a path, copies it there; the callback gets that file.
     */
    @Override
    public void loadFile(final Object model, String imageUrl, final String tag, final LoadCompleteCallback<File> callback) {
        with(model).asFile().load(imageUrl).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                File result = resource;
                // Glide hands back its own cache file; a non-empty tag is taken as a target path,
                // and a failed copy is sent through onLoadFailed so the callback gets the same
                // error and completion as a failed download.
                if (tag != null && !tag.isEmpty()) {
                    if (!FileUtils.copyFile(resource.getAbsolutePath(), tag)) {
                        onLoadFailed(null);
                        return;
                    }
                    // The callback then gets the copy, not Glide's cache file, which Glide may
                    // evict.
                    result = new File(tag);
                }
                if (callback != null) {
                    callback.onResult(model, result);
                    // onLoadComplete follows either onResult or onError, so callers can end their
                    // progress in one place.
                    callback.onLoadComplete();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) {
                    callback.onError(model, null, "download failed");
                    callback.onLoadComplete();
                }
            }
        });
    }

    @Override
    public void clearCache(Context context) {
        // Only the memory cache is cleared; files in Glide's disk cache stay.
        Glide.get(context).clearMemory();
    }

    /**
     * Shows the result in the image view (when there is one) and hands it to the callback.
     */
    private <T> void deliver(RequestBuilder<T> request, final Object model, final ImageView imageView,
                             final ImageLoadCallback<T> callback) {
        request.into(new SimpleTarget<T>() {
            @Override
            public void onResourceReady(T resource, Transition<? super T> transition) {
                // A SimpleTarget never touches a view, so the image view is filled here.
                if (imageView != null) {
                    if (resource instanceof Bitmap) {
                        imageView.setImageBitmap((Bitmap) resource);
                    } else if (resource instanceof Drawable) {
                        imageView.setImageDrawable((Drawable) resource);
                    }
                }
                if (callback != null) {
                    callback.onResult(model, resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // errorDrawable is the error image from the options, null when none was set.
                if (imageView != null && errorDrawable != null) {
                    imageView.setImageDrawable(errorDrawable);
                }
                if (callback != null) {
                    // Unlike loadFile, this path never calls onLoadComplete.
                    callback.onError(model, null, "load failed");
                }
            }
        });
    }

    private RequestManager with(Object model) {
        // FragmentActivity is checked before Activity because it is a subclass, and Activity
        // before Context for the same reason. Each Glide.with overload ties the request to a
        // different lifecycle host, so the narrower type must go first.
        if (model instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) model);
        } else if (model instanceof Activity) {
            return Glide.with((Activity) model);
        } else if (model instanceof Fragment) {
            return Glide.with((Fragment) model);
        } else if (model instanceof View) {
            return Glide.with((View) model);
        } else if (model instanceof Context) {
            return Glide.with((Context) model);
        }
        // This branch is taken when model is null or of any other type.
        return Glide.with(appContext);
    }

    private static RequestOptions toRequestOptions(ImageOptions options) {
        RequestOptions request = new RequestOptions();
        if (options == null) {
            return request;
        }
        // A drawable wins over a resource id, and id 0 means none was set; the error and fallback
        // pairs below follow the same rule.
        if (options.getPlaceholderDrawable() != null) {
            request = request.placeholder(options.getPlaceholderDrawable());
        } else if (options.getPlaceholder() != 0) {
            request = request.placeholder(options.getPlaceholder());
        }
        if (options.getErrorDrawable() != null) {
            request = request.error(options.getErrorDrawable());
        } else if (options.getError() != 0) {
            request = request.error(options.getError());
        }
        if (options.getFallbackDrawable() != null) {
            request = request.fallback(options.getFallbackDrawable());
        } else if (options.getFallback() != 0) {
            request = request.fallback(options.getFallback());
        }
        // When cacheOnDisk is false, nothing is written to or read from Glide's disk cache.
        request = request.skipMemoryCache(options.isSkipMemoryCache())
                .diskCacheStrategy(options.isCacheOnDisk() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
        if (options.getSignature() != null) {
            // The signature becomes part of the cache key, so the same URL with a new signature is
            // fetched again instead of served from cache.
            request = request.signature(new ObjectKey(options.getSignature()));
        }
        if (options.getRadius() > 0) {
            // With both a radius and centerCrop, the image is cropped first and the corners are
            // rounded on the cropped result; rounding first would let the crop cut the corners
            // away.
            request = options.isCenterCrop()
                    ? request.transforms(new CenterCrop(), new RoundedCorners(options.getRadius()))
                    : request.transform(new RoundedCorners(options.getRadius()));
        } else if (options.isCenterCrop()) {
            request = request.centerCrop();
        }
        return request;
    }
}
