/*
 * Glide application module that sets the library's log level before the superclass applies its
 * options, and keeps the default manifest parsing setting.
 */
package com.cydalin.core.images;

import android.content.Context;

import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.GlideBuilder;

/**
 * 对glide进行配置
 */

public class GlobalGlideConfig extends AppGlideModule{

    @Override
    public boolean isManifestParsingEnabled() {
        return super.isManifestParsingEnabled();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setLogLevel(3);
        super.applyOptions(context, builder);
    }
}
