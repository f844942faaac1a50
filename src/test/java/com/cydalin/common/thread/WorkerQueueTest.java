/*
 * Checks WorkerQueue, which runs processItem on its own named thread, one enqueued item at a time
 * in order. enqueue refuses items before startWorker and after the worker has ended, and a false
 * return from processItem ends the worker. The second test stops and restarts the worker while the
 * old thread is still inside processItem. It then checks that the old thread's exit leaves the new
 * worker running and accepting items.
 */
package com.cydalin.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The worker that plays audio and writes logs: items in order on its own thread, none before start, a false reply ends it. */
public class WorkerQueueTest {

    @Test
    public void itemsRunInOrderUntilOneEndsTheWorker() throws Exception {
        final List<String> done = new ArrayList<>();
        final List<String> threads = new ArrayList<>();
        WorkerQueue<String> worker = new WorkerQueue<String>("test-worker", new ArrayBlockingQueue<String>(8)) {
            @Override
            protected boolean processItem(String item) {
                done.add(item);
                threads.add(Thread.currentThread().getName());
                // Only "stop" returns false, which ends the worker after that item has been
                // handled.
                return !"stop".equals(item);
            }
        };
        // The item is refused because the worker has not started yet.
        assertFalse(worker.enqueue("early"));
        worker.startWorker();
        assertTrue(worker.enqueue("a"));
        // The timed overload is accepted as well while the worker runs.
        assertTrue(worker.enqueue("b", 1, TimeUnit.SECONDS));
        assertTrue(worker.enqueue("stop"));
        // Blocks until the worker thread ends, which happens here after "stop".
        worker.joinWorker();
        assertEquals(java.util.Arrays.asList("a", "b", "stop"), done);
        assertEquals("test-worker", threads.get(0));
        assertFalse(worker.isRunning());
        // Once a false return has ended the worker, it refuses items just as it did before start.
        assertFalse(worker.enqueue("late"));
    }

    @Test
    public void aRestartRightAfterAStopKeepsTheNewWorker() throws Exception {
        final CountDownLatch busy = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final List<Thread> old = new ArrayList<>();
        final List<String> done = new ArrayList<>();
        // "slow" holds the first thread until release opens and then ends that thread with false.
        // Any other item is recorded under the lock on done and wakes the waiting test.
        WorkerQueue<String> worker = new WorkerQueue<String>("test-worker", new ArrayBlockingQueue<String>(8)) {
            @Override
            protected boolean processItem(String item) {
                if ("slow".equals(item)) {
                    old.add(Thread.currentThread());
                    busy.countDown();
                    // Keeps the old thread inside processItem across stopWorker, so the restart
                    // overlaps it.
                    awaitUninterruptibly(release);
                    return false;
                }
                synchronized (done) {
                    done.add(item);
                    done.notifyAll();
                }
                return true;
            }
        };
        worker.startWorker();
        assertTrue(worker.enqueue("slow"));
        busy.await();
        // Stop and then start at once while the old thread is still blocked, then let it finish
        // with false. Its exit must not end the newly started worker.
        worker.stopWorker();
        worker.startWorker();
        release.countDown();
        // The old thread is joined by reference, for up to five seconds, so its exit has happened
        // before isRunning is checked.
        old.get(0).join(5000);
        assertTrue(worker.isRunning());
        assertTrue(worker.enqueue("a"));
        // Waits on the same monitor that processItem notifies, in 100 ms steps for up to five
        // seconds, and rechecks done after each wakeup or timeout.
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (done.isEmpty() && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        // Only "a" is recorded, because "slow" never reaches done.
        assertEquals(java.util.Arrays.asList("a"), done);
        worker.stopWorker();
    }

    private static void awaitUninterruptibly(CountDownLatch latch) {
        while (true) {
            try {
                latch.await();
                return;
            } catch (InterruptedException e) {
                // the stop's interrupt is ignored until the latch opens
            }
        }
    }
}
