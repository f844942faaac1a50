/*
 * Applies the app's threading to an Observable: by default it subscribes on the IO pool and
 * delivers on the Android main thread.
 */
package com.cydalin.core.http;

import com.cydalin.core.CoreConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    public static <T> Observable<T> applySchedulers(final Observable<T> upstream) {
        // The flag is read on each call, so changing it affects only streams wrapped later; when
        // set, subscription and delivery share one thread.
        if (CoreConfig.useSingleScheduler) {
            return upstream.subscribeOn(Schedulers.single()).observeOn(Schedulers.single());
        } else {
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

}
