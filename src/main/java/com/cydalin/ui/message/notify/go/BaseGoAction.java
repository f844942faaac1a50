/*
 * Decides where a tapped notification should take the user and starts it. The constructor picks a
 * GoAction from the registry by type. resolveIntent then walks a fixed order: URL messages first,
 * then the splash when not logged in, the target page when it is already on top, the main screen
 * for APP, and the action's own intent when allowed; otherwise the message gets background
 * handling. Subclasses supply the splash intent, the target and main classes, the login check and
 * the background handling. Intents that this class starts or returns carry NEW_TASK, so they can
 * be started from a non-activity context.
 */
package com.cydalin.ui.message.notify.go;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.message.notify.action.GoActionRegistry;
import com.cydalin.ui.message.notify.action.MainActivityAction;

public abstract class BaseGoAction {

    protected Context context;
    public GoAction action;

    public BaseGoAction(Context context, String type) {
        this.context = context;
        // getAction falls back to MainActivityAction, so action is non-null after construction.
        // The field is public, though, and can be reassigned.
        action = GoActionRegistry.getInstance().getAction(type);
    }

    public static enum GoType {
        APP, URL, ACTIVITY, CUSTOM, NONE;

        public static GoType getGoType(String goValue) {
            GoType goType = NONE;
            if (TextUtils.isEmpty(goValue)) {
                goType = NONE;
            } else {
                try {
                    // Matching ignores case through toUpperCase, so "url" gives URL. An event type
                    // such as "EVENT_CAPT_VIDEO" matches no constant, valueOf throws, and NONE is
                    // returned.
                    goType = GoType.valueOf(goValue.toUpperCase());
                } catch (Exception e) {
                    goType = NONE;
                }
            }
            return goType;
        }
    }

    public boolean isFallbackAction() {
        // True when the registry had no handler for the type and handed back its default.
        return action instanceof MainActivityAction;
    }

    protected abstract Intent createSplashIntent(GoMessage message);
    protected abstract Class getTargetClass();
    protected abstract Class getMainClass();

    /**
     * 创建默认的意图
     */
    protected Intent createDefaultIntent() {
        return new Intent(context, getMainClass());
    }

    /**
     * 创建Url意图
     */
    protected Intent createUrlIntent(String goUrl) {
        Logs.debug("BaseGoAction", "openUrl:url=" + goUrl);

        if (TextUtils.isEmpty(goUrl)) {
            goUrl = null;
        } else if (goUrl.contains("http://") || goUrl.contains("https://")) {
        } else if (goUrl.length() > 7 && goUrl.toLowerCase().contains("http://")) {
            goUrl = "http://" + goUrl.substring(goUrl.toLowerCase().indexOf("http://") + 7);
        } else if (goUrl.length() > 8 && goUrl.toLowerCase().contains("https://")) {
            goUrl = "https://" + goUrl.substring(goUrl.toLowerCase().indexOf("https://") + 8);
        } else {
            // Any string with no http or https scheme yields no intent.
            goUrl = null;
        }

        Intent intent = null;
        if (!TextUtils.isEmpty(goUrl)) {
            Uri uri = Uri.parse(goUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        return intent;
    }

    public void launch(GoMessage msg) {
        // Uses the action's intent directly, without the login, target-page or permission checks
        // of resolveIntent. setFlags then replaces any flags the action added.
        Intent intent = createActionIntent(msg);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public void startIntent(GoMessage message){
        // Goes through the full decision chain. When that ends in background handling or yields
        // nothing, no activity is started here.
        Intent intent = resolveIntent(message);
        if(intent!=null){
            context.startActivity(intent);
        }

    }

    public Intent resolveIntent(GoMessage msg) {
        Intent intent = null;
        // msg.type serves both as the go type and as the registry key. Event types therefore parse
        // as NONE and reach the action branch.
        GoType goType = GoType.getGoType(msg.type);
        //区分type
        if (GoType.URL.equals(goType)) {
            //URL
            intent = createUrlIntent(msg.url);
        } else if (isNotLoggedIn(msg)) {
            //未登录
            intent = createSplashIntent(msg);
        } else if (isOnTargetPage()) {
            //当前页就是跳转页
            intent = createTargetIntent(msg);
        } else if (goType == GoType.APP) {
            //APP(跳转到MainActivity)
            intent = createDefaultIntent();
        } else if (isActionAvailable(msg)) {
            //Action可用
            intent = createActionIntent(msg);
        } else {
            //不可用
            if (isMainActivityAlive() && msg.homeId > 0 && msg.homeId != FamilyManager.getId()) {
                //主页面存活
                handleInBackground(msg);
            } else {
                // Reached when the action is not allowed and either the main screen is gone or the
                // home id is not positive or already current; the message is dropped.
                Logs.debug("BaseGoAction", "main activity not alive,homeId<=-1,do nothing!");
            }
        }

        // Background handling leaves intent null. For example, a home-5 message while family 3 is
        // current fails the home match; with the main screen alive it goes to handleInBackground
        // and null is returned.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public Intent createActionIntent(GoMessage msg) {
        // Guard for a null action. The constructor normally fills this field from the registry.
        if (action != null) {
            return action.createIntent(context, msg);
        }
        return null;
    }

    protected boolean isActionAvailable(GoMessage msg) {
        // Delegates to the action's own rules. By default these require the action to be enabled
        // and the home id to match.
        return action.isAllowed(msg);
    }

    /**
     * 后台处理
     */
    public abstract void handleInBackground(final GoMessage msg);

    /**
     * 主页是否存活
     */
    private boolean isMainActivityAlive() {
        // Matches the tracker's entries by simple class name.
        return ActivityTracker.getInstance().hasActivity(getMainClass().getSimpleName());
    }

    protected abstract boolean isNotLoggedIn(GoMessage msg);

    /**
     * 是否是跳转页
     */
    private boolean isOnTargetPage() {
        Class targetCls = getTargetClass();
        Activity top = ActivityTracker.getInstance().getTopActivity();
        // No target class, or no tracked top activity, means the user is not on the target page.
        if (targetCls == null || top == null) {
            return false;
        }
        String targetName = targetCls.getSimpleName();
        String topName = top.getClass().getSimpleName();
        // Compared by simple name, so classes sharing a simple name in different packages count as
        // the same page.
        return topName.equals(targetName);
    }

    /**
     * create intent for target page
     * @param msg input go message
     * @return intent for target page
     */
    private Intent createTargetIntent(GoMessage msg) {
        Intent intent = new Intent(context, getTargetClass());
        // The target page gets the message under "key_msg_bundle", the same key the splash and
        // main intents use.
        intent.putExtra("key_msg_bundle", buildBundle(msg));
        return intent;
    }

    /**
     * 构建bundle
     */
    public static Bundle buildBundle(GoMessage msg) {
        Bundle bundle = new Bundle();
        // These keys match PushGoAction.toBundle and the "push_msg_data" key read in
        // handlePushMessage, so bundles from either source can be replayed.
        bundle.putString("push_msg_data", msg.msgData);
        bundle.putInt("family_id", msg.homeId);
        return bundle;
    }

    protected void startMainWithMessage(GoMessage msg) {
        Intent intent = new Intent(context, getMainClass());
        intent.putExtra("key_msg_bundle", buildBundle(msg));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Flags the start as coming from a message, alongside the bundle.
        intent.putExtra("is_from_msg", true);
        context.startActivity(intent);
    }
}
