/*
 * Follows the app's activities through the Application lifecycle callbacks that register installs,
 * so other code can ask which activity is shown or on top, how many are listed, and can finish
 * them. Created activities go into a list of weak references and leave it when destroyed; the
 * first entry fires notifyActive, and an emptied list fires notifyInactive. A separate count of
 * started minus stopped activities fires foreground when it reaches 1 and background when it
 * returns to 0. Listeners are held by weak reference too. The tracker is one shared instance from
 * getInstance.
 */
package com.cydalin.spotmau.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cydalin.common.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 应用程序活动界面跟踪
 */
public class ActivityTracker {

    /**
     * 所有的活动类列表
     */
    private ArrayList<WeakReference<Activity>> activityStack;

    /**
     * 当处于可见状态的活动界面
     */
    private Activity resumedActivity;

    /**
     * 最上层的活动界面
     */
    private Activity topActivity;

    /**
     * 应用程序顶层界面监听器
     */
    private ArrayList<WeakReference<AppForegroundListener>> listeners;

    /**
     * 已启动的活动界面数量
     */
    private int startedCount;

    private Context appContext = null;

    /**
     * 活动跟踪构造方法
     */
    private ActivityTracker() {
        this.activityStack = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.resumedActivity = null;
        this.topActivity = null;
        this.startedCount = 0;
    }

    /**
     * 获取活动界面追踪实例
     *
     * @return 活动界面追踪实例
     */
    public static ActivityTracker getInstance() {
        // The holder class is initialized on the first call, so the instance is created once,
        // lazily.
        return ActivityTrackerHolder.INSTANCE;
    }

    /**
     * 注册应用程序的活动生命周期响应
     *
     * @param app 应用程序界面
     */
    public void register(Application app) {
        // Call this once, on the Application. Each call adds another set of callbacks, and every
        // set updates the same counters.
        appContext = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ActivityTracker.getInstance().onCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (count 1, foreground fires), B starts (2), A stops (1) with no
                // event; only the changes from 0 to 1 and from 1 to 0 notify.
                startedCount++;
                if (1 == startedCount) {
                    notifyForeground(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().setResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.getInstance().clearResumed(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // At 0 no started activity remains; background fires with the activity that
                // stopped last.
                startedCount--;
                if (0 == startedCount) {
                    notifyBackground(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.getInstance().onDestroyed(activity);
            }
        });
    }

    /**
     * 获取当前正处于显示的活动界面
     *
     * @return 处于显示的活动界面
     */
    public Activity getResumedActivity() {
        // Null while no activity is resumed, for example between one activity's pause and the next
        // one's resume.
        return resumedActivity;
    }

    /**
     * 获取当前的顶层界面
     *
     * @return 指定界面
     */
    public Activity getTopActivity() {
        // Unlike the resumed activity, this keeps the last resumed activity after it pauses and is
        // cleared only when that activity is destroyed.
        return topActivity;
    }


    /**
     * 一个活动恢复时调用该函数
     *
     * @param activity 活动界面
     */
    private void setResumed(Activity activity) {
        // A null activity is ignored and both fields stay as they are.
        if (null == activity) {
            return;
        }
        this.resumedActivity = activity;
        this.topActivity = activity;
    }

    /**
     * 一个活动暂停时调用该函数
     *
     * @param activity 活动界面
     */
    private void clearResumed(Activity activity) {
        // Compared by identity: pausing any activity other than the recorded one leaves
        // resumedActivity unchanged.
        if (activity == this.resumedActivity) {
            this.resumedActivity = null;
        }
    }

    /**
     * 活动界面创建回调
     *
     * @param activity 活动界面
     */
    private void onCreated(Activity activity) {
        // An activity that is already listed is moved to the end instead of being added twice. The
        // first-instance check runs after that removal, so re-creating the only listed activity
        // fires notifyActive again.
        int pos = indexOf(activity);
        if (pos >= 0) {
            activityStack.remove(pos);
        }
        boolean firstInstance = activityStack.isEmpty();
        activityStack.add(new WeakReference<>(activity));
        if (firstInstance) {
            notifyActive(activity);
        }
    }

    /**
     * 活动界面销毁
     *
     * @param activity 活动界面
     */
    private void onDestroyed(Activity activity) {
        // An activity that is not listed is ignored entirely: no field is cleared and no
        // notification is sent.
        int pos = indexOf(activity);
        if (pos >= 0) {
            activityStack.remove(pos);
            if (activity == this.resumedActivity) {
                resumedActivity = null;
            }
            if (activity == this.topActivity) {
                topActivity = null;
            }
            // The list still counts entries whose activity was already collected, since no step
            // removes cleared references; inactive fires only when the size reaches 0.
            if (activityStack.isEmpty()) {
                notifyInactive(activity);
            }
        }
    }

    /**
     * 关闭除victim外的其余活动界面
     */
    public void finishOthers(Activity victim) {
        Activity temp;
        // finish only asks each activity to close; the activities leave the list later, when
        // onActivityDestroyed reaches onDestroyed. Cleared references and the victim are skipped.
        for (WeakReference<Activity> actWeak : activityStack) {
            temp = actWeak.get();
            if (null == temp || temp == victim) {
                continue;
            }
            temp.finish();
        }
    }

    /**
     * 结束所有的界面
     */
    public void finishAll() {
        Activity activity;
        for (int i = 0; i < activityStack.size(); i++) {
            activity = activityStack.get(i).get();
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * 注册一个程序在前台后台监听
     *
     * @param listener 监听器
     */
    public void addListener(AppForegroundListener listener) {
        if (null == listener) {
            return;
        }
        // The listener is not added again when CollectionUtils.indexOf finds it. Only a weak
        // reference is stored, so the caller must keep its own reference to go on receiving calls.
        int pos = CollectionUtils.indexOf(listeners, listener);
        if (pos < 0) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * 注销指定的监听器
     *
     * @param listener 监听器
     */
    public void removeListener(AppForegroundListener listener) {
        if (null == listener) {
            return;
        }
        // A listener that is not found leaves the list unchanged.
        int pos = CollectionUtils.indexOf(listeners, listener);
        if (pos >= 0) {
            listeners.remove(pos);
        }
    }

    /**
     * 判断是否有指定的活动界面
     *
     * @param name 活动界面类名称
     * @return true - 存在该界面，false - 不存在该界面
     */
    public boolean hasActivity(String name) {
        if (null == name) {
            return false;
        }
        Activity activity;
        for (WeakReference<Activity> temp : activityStack) {
            activity = temp.get();
            if (null == activity) {
                continue;
            }
            // Matches a substring of the full class name: "Login" matches both com.a.LoginActivity
            // and com.a.LoginHelpActivity.
            if (activity.getClass().getName().contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断堆栈中是否有活动界面
     *
     * @return true - 有活动界面，false - 无活动界面
     */
    public boolean hasActivities() {
        // Counts list entries, including any whose activity was already collected.
        return activityStack.size() > 0;
    }


    /**
     * 获取当前堆栈中活动界面数量
     *
     * @return 活动界面数量
     */
    public int getActivityCount() {
        return activityStack.size();
    }

    /**
     * 通知存活状态
     *
     * @param activity 活动界面
     */
    private void notifyActive(Activity activity) {
        AppForegroundListener listener;
        // Each notify method walks the listener list the same way and skips listeners that have
        // been collected.
        for (WeakReference<AppForegroundListener> wl : listeners) {
            listener = wl.get();
            if (null != listener) {
                listener.onAppBecomingActive(activity);
            }
        }
    }

    /**
     * 通知程序已经进入前台
     *
     * @param activity 活动界面
     */
    private void notifyForeground(Activity activity) {
        AppForegroundListener listener;
        for (WeakReference<AppForegroundListener> wl : listeners) {
            listener = wl.get();
            if (null != listener) {
                listener.onAppBecomingForeground(activity);
            }
        }
    }

    /**
     * 通知程序进入后台
     *
     * @param activity 活动界面
     */
    private void notifyBackground(Activity activity) {
        AppForegroundListener listener;
        for (WeakReference<AppForegroundListener> wl : listeners) {
            listener = wl.get();
            if (null != listener) {
                listener.onAppBecomingBackground(activity);
            }
        }
    }

    /**
     * 通知程序已退出
     *
     * @param activity 活动界面
     */
    private void notifyInactive(Activity activity) {
        AppForegroundListener listener;
        for (WeakReference<AppForegroundListener> wl : listeners) {
            listener = wl.get();
            if (null != listener) {
                listener.onAppBecomingInactive(activity);
            }
        }
    }

    /**
     * 查找指定的活动界面在堆栈中的位置
     *
     * @param activity 活动界面
     * @return 位置
     */
    private int indexOf(Activity activity) {
        // Compares by identity; a cleared reference gives null and never matches a non-null
        // activity.
        if (null == activity) {
            return -1;
        }
        Activity temp;
        for (int pos = 0; pos < activityStack.size(); pos++) {
            temp = activityStack.get(pos).get();
            if (temp == activity) {
                return pos;
            }
        }
        return -1;
    }


    private static class ActivityTrackerHolder {
        public static final ActivityTracker INSTANCE = new ActivityTracker();
    }
}
