package com.cydalin.common.thread;

/**
 * A thread that can park itself until another thread wakes it up (or it is told to quit).
 */
public class WaitableThread extends Thread {

    private final Object lock = new Object();
    private volatile boolean active = true;
    private boolean signaled;

    public WaitableThread() {
    }

    public WaitableThread(String name) {
        super(name);
    }

    /**
     * True until quit is called.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Blocks until wakeUp or quit is called (or the thread is interrupted).
     */
    public void waitForWakeUp() {
        synchronized (lock) {
            while (!signaled && active) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            signaled = false;
        }
    }

    public void wakeUp() {
        synchronized (lock) {
            signaled = true;
            lock.notifyAll();
        }
    }

    /**
     * Makes isActive false and wakes the thread, so its loop can end.
     */
    public void quit() {
        active = false;
        wakeUp();
    }
}
