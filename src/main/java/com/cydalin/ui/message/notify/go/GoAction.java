/*
 * Base for per-event notification handlers. Subclasses build the intent and may report their event
 * types or narrow when they apply.
 */
package com.cydalin.ui.message.notify.go;

import android.content.Context;
import android.content.Intent;

import com.cydalin.spotmau.family.manage.FamilyManager;

public abstract class GoAction {

    public abstract Intent createIntent(Context context, GoMessage msg);

    public boolean isAllowed(GoMessage message) {
        return isEnabled() && isHomeMatched(message);
    }

    private boolean isHomeMatched(GoMessage msg) {
        int hid = msg.homeId;
        // -1 and 0 match any family; any other id must equal the current family's id. For example,
        // 7 against a current 3 fails.
        return hid == -1 || hid == 0 || FamilyManager.getId() == hid;
    }

    public String[] getEventTypes() {
        // null keeps the action out of the registry map.
        return null;
    }

    protected boolean isEnabled() {
        return true;
    }

    public boolean isDisplayable(GoMessage message) {
        return true;
    }

}
