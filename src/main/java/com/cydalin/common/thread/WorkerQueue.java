package com.cydalin.common.thread;

import com.cydalin.common.log.Logs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A worker thread that takes items from a bounded queue and processes them one by one, in order.
 * Subclasses implement processItem and may prepare and release their resources in onWorkerStart
 * and onWorkerStop, which run on the worker thread.
 */
public abstract class WorkerQueue<T> {

    private final String name;
    private final BlockingQueue<T> queue;
    private volatile boolean running;
    private Thread worker;

    public WorkerQueue(String name, BlockingQueue<T> queue) {
        this.name = name;
        this.queue = queue;
    }

    /**
     * Runs on the worker thread before the first item; returning false ends the worker.
     */
    protected boolean onWorkerStart() {
        return true;
    }

    /**
     * Runs on the worker thread when it ends.
     */
    protected void onWorkerStop() {
    }

    /**
     * Processes one item; returning false ends the worker.
     */
    protected abstract boolean processItem(T item);

    /**
     * Starts the worker thread; nothing happens while it runs already.
     */
    public synchronized void startWorker() {
        if (running) {
            return;
        }
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, name);
        worker.start();
    }

    /**
     * Asks the worker to end; items still queued are dropped.
     */
    public synchronized void stopWorker() {
        running = false;
        if (worker != null) {
            worker.interrupt();
        }
    }

    /**
     * Waits until the worker thread has ended.
     */
    public void joinWorker() throws InterruptedException {
        Thread thread = worker;
        if (thread != null && thread != Thread.currentThread()) {
            thread.join();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Queues the item unless the queue is full (then it is dropped); false when dropped.
     */
    public boolean enqueue(T item) {
        return running && queue.offer(item);
    }

    /**
     * Queues the item, waiting up to the timeout for room; false when it could not be queued.
     */
    public boolean enqueue(T item, long timeout, TimeUnit unit) {
        if (!running) {
            return false;
        }
        try {
            return queue.offer(item, timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Number of items waiting to be processed.
     */
    public int getQueueSize() {
        return queue.size();
    }

    private void loop() {
        try {
            if (!onWorkerStart()) {
                return;
            }
            while (running) {
                T item;
                try {
                    item = queue.take();
                } catch (InterruptedException e) {
                    break;
                }
                if (!processItem(item)) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            Logs.error(name, "worker failed: " + e);
        } finally {
            synchronized (this) {
                if (worker == Thread.currentThread()) {
                    running = false;
                    queue.clear();
                }
            }
            onWorkerStop();
        }
    }
}
