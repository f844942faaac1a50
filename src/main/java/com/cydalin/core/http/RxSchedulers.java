package com.cydalin.core.http;

import com.cydalin.core.CoreConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.h;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    public static <T> h<T> applySchedulers(final h<T> upstream) {
        // The flag is read on every call, so changing it affects only streams built afterwards.
        if (CoreConfig.useSingleScheduler) {
            return upstream.b(Schedulers.b()).a(Schedulers.b());
        } else {
            return upstream.b(Schedulers.a()).a(AndroidSchedulers.a());
        }
    }

}
