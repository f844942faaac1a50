/*
 * Keeps one list of subscribers without duplicates. post queues one main-thread call per
 * subscriber registered at that moment.
 */
package com.cydalin.common.event;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands app-wide events to the subscribers registered at the time, on the main thread.
 */
public class AppEventBus {

    public interface Subscriber {
        void onEvent(BusEvent event);
    }

    private static final AppEventBus INSTANCE = new AppEventBus();

    private final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        subscribers.addIfAbsent(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Each delivery is a separate posted task. A subscriber unregistered after post still gets the
     * events already queued for it. One registered after post misses them.
     */
    public void post(final BusEvent event) {
        for (final Subscriber subscriber : subscribers) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subscriber.onEvent(event);
                }
            });
        }
    }
}
