/*
 * Runs one worker thread that takes packets from an unbounded queue and passes each to
 * handlePacket in arrival order. A restart first joins the previous worker, so only one consumer
 * drains the queue at a time. The queue, with any packets still in it, outlives a stop. stop
 * interrupts the worker, which ends its blocking take, and onStop then runs on the worker thread.
 */
package com.cydalin.core.p2p.spotmau.client;

import com.cydalin.core.p2p.protocol.IpcPacket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class PacketQueueThread {
    BlockingQueue<IpcPacket> queue;
    private Thread thread;
    private String name;

    public PacketQueueThread(String name) {
        this.name = name;
        queue = new LinkedBlockingDeque<>();
    }

    public void enqueue(IpcPacket packet) {
        queue.add(packet);
    }

    /**
     * Synchronized on this object, so callers serialize their adds; the deque has no bound, so add
     * does not block.
     */
    public synchronized void enqueueSync(IpcPacket packet) {
        queue.add(packet);
    }

    public void start() {
        // A worker that is alive but already interrupted is replaced; the new one waits for it to
        // finish.
        if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
            return;
        }
        final Thread previous = thread;
        thread = new Thread(name) {
            @Override
            public void run() {
                try {
                    if (previous != null) {
                        previous.join();
                    }
                } catch (InterruptedException e) {
                    // Interrupted while waiting for the old worker: neither onStart nor onStop
                    // runs.
                    return;
                }
                onStart();
                try {
                    while (!isInterrupted()) {
                        IpcPacket packet = queue.take();
                        if (packet != null) {
                            handlePacket(packet);
                        } else {
                            try {
                                throw new Exception("packet is null ============ error");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (InterruptedException e) {
                }
                onStop();
            }
        };
        thread.start();
    }

    protected void onStart() {

    }

    public abstract void handlePacket(IpcPacket packet);

    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    protected void onStop() {

    }

}
