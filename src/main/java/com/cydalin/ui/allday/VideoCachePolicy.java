/*
 * Runs video downloads one at a time from a queue through DownloadManager and reports each result
 * to a single DataListener. A task starts only when none is running. Each result is posted to the
 * given handler, which clears the current task, notifies the listener and starts the next queued
 * task, so the queue drains as one chain. Tasks are identified by key alone, and addTask uses that
 * to skip or reorder duplicates.
 */
package com.cydalin.ui.allday;

import android.os.Handler;
import android.text.TextUtils;

import com.cydalin.business.visitor.download.DownloadManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.allday.listener.DataListener;

import java.util.LinkedList;

public class VideoCachePolicy {
    private LinkedList<CacheTask> taskQueue;
    private DownloadManager cacheStore;
    /**
     * True from the first started task until a poll finds the queue empty.
     */
    private boolean taskRunning;
    private CacheTask currentTask;
    private Handler handler;
    private DataListener listener;

    public VideoCachePolicy(Handler handler) {
        this.taskQueue = new LinkedList<>();
        this.cacheStore = DownloadManager.getInstance();
        this.taskRunning = false;
        this.handler = handler;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public DataListener getListener() {
        return listener;
    }

    /**
     * A key that is downloading now is skipped. A queued duplicate stays in place for a
     * low-priority add and moves to the front for a high-priority one. Example: queue [A, B] plus
     * C high gives [C, A, B], then B high gives [B, C, A], and A low leaves it unchanged.
     */
    public void addTask(String id, String url, boolean highPriority) {
        Logs.debug("VideoCachePolicy", "add task:"  + url + ",current:"+currentTask+",priority:" + highPriority);
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
            return;
        }
        if (currentTask != null && currentTask.key.equals(id)) {
            return;
        }
        CacheTask task = new CacheTask(id, url);
        if (taskQueue.contains(task)) {
            if (!highPriority) {
                return;
            } else {
                taskQueue.remove(task);
            }
        }
        if (highPriority) {
            taskQueue.addFirst(task);
        } else {
            taskQueue.addLast(task);
        }
        if (!taskRunning) {
            runNextTask();
        }
    }

    public void clearTasks() {
        Logs.debug("VideoCachePolicy", "clear task!!!");
        // Only queued tasks are dropped; a running download finishes and reports as usual, then
        // finds the queue empty.
        this.taskQueue.clear();
    }

    private void runNextTask() {
        final CacheTask task = taskQueue.poll();
        if (task != null) {
            Logs.debug("VideoCachePolicy", "start task:" + task);
            taskRunning = true;
            currentTask = task;
            // State for a finished task changes only inside the runnables posted to the handler,
            // not in this callback.
            cacheStore.download(task.url, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {
                    Logs.debug("VideoCachePolicy", "on task result:" + task + ",path:" + result + ",code:" + code);
                    if (ResponseCodes.isSuccessCode(code) && !TextUtils.isEmpty(result)) {
                        notifySuccess(task.key, result);
                    } else {
                        notifyFailure(task.key, code);
                    }
                }
            });
        } else {
            Logs.debug("VideoCachePolicy", "task complete!!!");
            taskRunning = false;
        }
    }

    private void notifySuccess(final String key, final String filePath) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                currentTask = null;
                if (VideoCachePolicy.this.listener != null) {
                    VideoCachePolicy.this.listener.onMessage(key, filePath);
                }
                runNextTask();
            }
        });
    }

    private void notifyFailure(final String key, final int code) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                currentTask = null;
                if (VideoCachePolicy.this.listener != null) {
                    VideoCachePolicy.this.listener.onProgress(key, code);
                }
                runNextTask();
            }
        });
    }

    private static class CacheTask {
        String key;
        String url;

        public CacheTask(String key, String url) {
            this.key = key;
            this.url = url;
        }

        @Override
        public String toString() {
            return "Task{" +
                    "key='" + key + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            // Equality ignores url, so two tasks with the same key are duplicates even if their
            // URLs differ.
            return obj instanceof CacheTask && ((CacheTask) obj).key.equals(key);
        }
    }
}
