/*
 * Sends queued byte arrays to a GattConnection one at a time from a daemon thread. The thread
 * takes messages from writeQueue and passes them to connector.write. If the connection reports it
 * is sending or receiving, the message goes back to the head of the queue. enqueue also copies
 * type-0 messages into confirmQueue, where dropConfirmed and resendHead manage them. start must be
 * called once before anything is written. When the loop exits, both queues are emptied.
 */
package com.cydalin.bluetooth;

import android.util.Log;

import com.cydalin.common.log.Logs;

import java.util.concurrent.LinkedBlockingDeque;

public class MessageWriter {
    private GattConnection connector;
    private Thread writeThread;
    private boolean stopped = false;
    private LinkedBlockingDeque<byte[]> writeQueue = new LinkedBlockingDeque<>();
    private LinkedBlockingDeque<byte[]> confirmQueue = new LinkedBlockingDeque<>();

    MessageWriter(GattConnection connector) {
        this.connector = connector;
        stopped = false;
        writeThread = new Thread("processorThread") {
            @Override
            public void run() {
                writeLoop(this);
            }
        };
        writeThread.setDaemon(true);
    }

    /**
     * The loop also stops when the running thread is no longer writeThread, so only the thread
     * created in the constructor can drain the queue.
     */
    private void writeLoop(Thread current) {
        if (connector == null) {
            Logs.error("Bluetooth", "BluetoothLeConnector is null !!!");
            return;
        }
        try {
            while (!(current.isInterrupted()
                    || stopped
                    || (current != writeThread))) {
                // While a send is in progress, the loop re-checks immediately without blocking or
                // sleeping.
                if (connector.isSending()) {
                    continue;
                }
                // take blocks until a message arrives.
                byte[] message = writeQueue.take();
                if (message != null) {
                    // put the message back at the head while the device cannot take it
                    if (connector.isSending()) {
                        // offerFirst keeps the retried message ahead of anything queued later, so
                        // write order is preserved.
                        writeQueue.offerFirst(message);
                        continue;
                    }
                    if (connector.isReceiving()) {
                        writeQueue.offerFirst(message);
                        continue;
                    }
                    connector.write(message);
                }
            }
        } catch (InterruptedException e) {
            Logs.warn("Bluetooth", "writeMessage interrupt" + Log.getStackTraceString(e));
        }
        // Reached after an interrupt or a normal exit; anything still pending or unconfirmed is
        // discarded.
        clearQueues();
        Log.d("Bluetooth", "writeMessage: close thread");
    }

    /**
     * When stopped, the message is dropped without a log. Type 0 stores the same array reference
     * in both queues, so a resend rewrites the identical bytes.
     */
    void enqueue(byte[] msg, int messageType) {
        if (msg != null) {
            if (!stopped) {
                writeQueue.offer(msg);
                if (messageType == 0) {
                    confirmQueue.offer(msg);
                }
            }
        } else {
            Logs.error("Bluetooth", "BLEMessage == null");
        }
    }

    void start() {
        // A Thread can be started only once; a second call throws IllegalThreadStateException.
        writeThread.start();
    }

    void dropConfirmed() {
        // On an empty queue, poll returns null and nothing changes.
        confirmQueue.poll();
    }

    // resend top confirmed msg
    void resendHead() {
        // peek leaves the entry in confirmQueue, so repeated calls resend the same message until
        // dropConfirmed removes it.
        byte[] head = confirmQueue.peek();
        if (head != null) {
            writeQueue.offerFirst(head);
        }
    }

    void clearQueues() {
        writeQueue.clear();
        confirmQueue.clear();
    }
}
