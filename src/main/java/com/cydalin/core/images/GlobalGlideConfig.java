package com.cydalin.core.images;

import android.content.Context;

import com.bumptech.glide.c.a;
import com.bumptech.glide.f_2;

/**
 * 对glide进行配置
 */

public class GlobalGlideConfig extends a{

    @Override
    public boolean c() {
        return super.c();
    }

    @Override
    public void a(Context context, f_2 builder) {
        // The builder is adjusted first, then handed to the superclass.
        builder.a(3);
        super.a(context, builder);
    }
}
