package com.cydalin.core;

/**
 * Switches of the core layer.
 */
public class CoreConfig {

    /**
     * When true, RxSchedulers runs both the work and its observers on the single scheduler
     * instead of io and the main thread (tests without a main looper set it).
     */
    public static boolean useSingleScheduler = false;
}
