package com.cydalin.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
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
                return !"stop".equals(item);
            }
        };
        assertFalse(worker.enqueue("early"));
        worker.startWorker();
        assertTrue(worker.enqueue("a"));
        assertTrue(worker.enqueue("b", 1, TimeUnit.SECONDS));
        assertTrue(worker.enqueue("stop"));
        worker.joinWorker();
        assertEquals(java.util.Arrays.asList("a", "b", "stop"), done);
        assertEquals("test-worker", threads.get(0));
        assertFalse(worker.isRunning());
        assertFalse(worker.enqueue("late"));
    }
}
