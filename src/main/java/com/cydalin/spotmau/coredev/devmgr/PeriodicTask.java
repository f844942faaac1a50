/*
 * Repeats a set of actions on an Android Handler. Each run calls every action and posts the task
 * again only while it is active and at least one action returned true. The running flag marks a
 * pending or executing chain, so schedule does not start a second one. reset removes pending posts
 * and all actions so the task can be reused.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Handler;

import com.cydalin.common.log.Logs;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class PeriodicTask implements Runnable {

    /**
     * Returning true asks for another run; every action is still called in each run, even after
     * one has returned true.
     */
    public static interface TaskAction {
        boolean execute(PeriodicTask task, Frequency frequency);
    }

    private ArrayList<TaskAction> actions = new ArrayList<>(2);
    private Frequency frequency;
    private Handler handler;
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean active = new AtomicBoolean(true);

    public PeriodicTask(Frequency freq, Handler handler) {
        this.frequency = freq;
        this.handler = handler;
    }

    public void reset() {
        // Posts of this task that are already pending are removed, so no stale chain keeps
        // running alongside a new one.
        if(handler != null) {
            handler.removeCallbacks(this);
        }
        running.set(false);
        active.set(true);
        actions.clear();
    }

    public void schedule() {
        if(!running.get() && handler != null) {
            // Set before posting, so a run that ends at once (and clears it) is not marked
            // running afterwards with nothing posted.
            running.set(true);
            handler.post(this);
        }
        active.set(true);
    }

    /**
     * Only the inner schedule call sets running. A second delayed call therefore posts again only
     * if the first chain has already ended by the time its delay expires.
     */
    public void scheduleDelayed(long delayed) {
        if(!running.get() && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    schedule();
                }
            }, delayed);
        }
        active.set(true);
    }

    public boolean isActive() {
        return active.get();
    }

    public void addAction(TaskAction action) {
        if(action == null)
            return;
        actions.add(action);
    }

    @Override
    public void run() {
        running.set(true);
        Logs.verbose("MonitorCt", "====#freq#===="+frequency);
        if(!active.get()) {
            running.set(false);
            return;
        }
        boolean flag = false;
        for(TaskAction action : actions) {
            if(action.execute(this, frequency)) {
                flag = true;
            }
        }
        // Stopping clears running so a later schedule can start a new chain. For example, with one
        // action that returns false, the task runs once and stops. Otherwise frequency.getValue()
        // is the delay in milliseconds.
        if(!flag || handler == null || !active.get()) {
            running.set(false);
        }else {
            running.set(true);
            handler.postDelayed(this, frequency.getValue());
        }
    }
}
