/*
 * Decouples logging calls from output. Each level method wraps its arguments in a record on an
 * unbounded queue, and a single worker thread takes the records in order, formats them through
 * Logs.getConfig().formatLog and passes the text to the subclass's writeLine. start must run
 * before anything is written, and it replaces any worker that is already running. The onStart,
 * writeLine and onStop hooks all run on the worker thread.
 */
package com.cydalin.common.log;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AsyncLogger implements Logger {

    private final BlockingQueue<LogRecord> queue;

    private WorkerThread worker;

    // ///////////////////////////////////////////////////////////

    public AsyncLogger() {
        // With a capacity of Integer.MAX_VALUE the queue is effectively unbounded, so callers
        // never block, and add fails only if that many records pile up.
        queue = new LinkedBlockingQueue<LogRecord>(Integer.MAX_VALUE);
    }

    public void start() {
        startWorker();
    }

    // ---------------------------------------------------------
    // Logger interface
    // ---------------------------------------------------------

    @Override
    public void flush() {
    }

    @Override
    public void verbose(String tag, String msg) {
    	// Level numbers 0 to 4 index LoggerConfig.levelNames: V, D, I, W, E.
    	enqueue(0, tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
    	enqueue(1, tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
    	enqueue(4, tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        enqueue(3, tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        enqueue(2, tag, msg);
    }

    private static class LogRecord {
    	private int level;
        private String tag;
        private String message;

        public LogRecord(int level, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
        }

        @Override
        public String toString() {
            // Formatting happens on the worker at write time, so the timestamp records when the
            // line is written, not when it was queued. A level past E yields null, which
            // FileLogger.writeLine skips.
            return Logs.getConfig().formatLog(level, tag, message);
        }
    }

    private void enqueue(int level, String tag, String msg) {
    	try {
    		LogRecord rcd = new LogRecord(level, tag, msg);
    		queue.add(rcd);
    	} catch (Exception e) {
    		Log.e("SpLogger", e + " when add");
    	}
    }

    // ---------------------------------------------------------
    // worker thread
    // ---------------------------------------------------------

    private void startWorker() {
        // The old worker is signalled and joined, so it finishes its current record and closes its
        // output before the new one starts.
        if (worker != null) {
            // The reference is kept before calling stopWorker, because stopWorker clears the
            // field.
            WorkerThread old = worker;
            stopWorker();
            try {
                old.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The old worker clears the shared queue on exit and is joined first, so records still
        // queued at restart are dropped rather than written by the new worker.
        worker = new WorkerThread();
        worker.start();
    }

    public void stopWorker() {
        if (worker != null) {
            // running is set before the interrupt, so the InterruptedException from take, or the
            // next loop check, ends the loop instead of continuing it.
            worker.running = false;
            worker.interrupt();
        }
        worker = null;
    }

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void writeLine(String string);

    private class WorkerThread extends Thread {
        public volatile boolean running = true;

        @Override
        public void run() {
            onStart();
            while (running) {
                LogRecord string;
                try {
                    string = queue.take();
                    writeLine(string.toString());
                } catch (Exception e) {
                    // While running, any exception, including one from writeLine, loses only that
                    // record. After stopWorker, the thread leaves the loop, clears the queue and
                    // calls onStop.
                    if (running) {
                        continue;
                    }
                    break;
                }
            }
            // Reached once running turns false. Pending records are
            // discarded, and then the output is closed.
            queue.clear();
            onStop();
        }
    }

}
