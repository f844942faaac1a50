/*
 * Keeps one process-wide map from event type strings to GoAction handlers, filled once when the
 * lazily created singleton is built. Each action reports its own event types and is stored under
 * every non-empty one. Unknown or null types fall back to a fresh MainActivityAction, so getAction
 * never returns null.
 */
package com.cydalin.ui.message.notify.action;

import android.text.TextUtils;

import com.cydalin.ui.message.notify.go.GoAction;

import java.util.HashMap;

public class GoActionRegistry {

    protected HashMap<String, GoAction> actionMap = new HashMap<>();

    private GoActionRegistry() {
        registerActions();
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the registry is built on the first getInstance call, and class
         * initialization runs that only once even across threads.
         */
        private static final GoActionRegistry INSTANCE = new GoActionRegistry();
    }

    public static GoActionRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public GoAction getAction(String goEvent) {
        GoAction action = actionMap.get(goEvent);
        if (action == null) {
            action = getDefaultAction();
        }
        return action;
    }

    public void registerActions() {

        register(new SysAppUpgradeAction());
        register(new FirmwareUpgradeAction());
        register(new DeviceRingingAction());
        register(new MediaEventAction());
        register(new FamilyInviteAction());
        register(new CloudStoreRenewAction());
    }

    private void register(GoAction action) {
        String[] eventTypes = action.getEventTypes();
        if (eventTypes == null) {
            return;
        }
        for (String eventType : eventTypes) {
            // Empty entries are skipped. A non-empty type that is already mapped is overwritten by
            // the later registration.
            if (TextUtils.isEmpty(eventType)) {
                continue;
            }
            actionMap.put(eventType, action);
        }
    }

    /**
     * 默认行动(跳转到main主页)
     */
    public GoAction getDefaultAction() {
        return new MainActivityAction();
    }
}
