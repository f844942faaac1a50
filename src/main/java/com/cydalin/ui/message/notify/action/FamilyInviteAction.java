/*
 * Handles five family membership events by opening either the family switch screen or the current
 * family screen, passing the message's home id.
 */
package com.cydalin.ui.message.notify.action;

import android.content.Context;
import android.content.Intent;

import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.usr.activity.FamilySwitchActivity;

/**
 * 家庭管理
 */
public class FamilyInviteAction extends GoAction {

    @Override
    public String[] getEventTypes() {
        return new String[]{"REJECT_INVITE_JOIN_HOME", "GRANT_HOME_PERM", "NEW_USER_JOIN_APPLY","INVITE_USER_JOIN_HOME","CANCEL_INVITE_JOIN_HOME"};
    }

    /**
     * Returns isEnabled(), which this class leaves at its default true, so these messages skip the
     * home-id match and are always allowed.
     */
    @Override
    public boolean isAllowed(GoMessage message) {
        return isEnabled();
    }

    @Override
    public boolean isDisplayable(GoMessage message) {
        return false;
    }

    @Override
    public Intent createIntent(Context context, GoMessage message) {

        Intent intent;
        // Invite and cancel-invite go to the switch screen; the reject, grant and join-apply types
        // fall through to the current family screen.
        if ("INVITE_USER_JOIN_HOME".equals(message.type) || "CANCEL_INVITE_JOIN_HOME".equals(message.type)) {
            intent=  new Intent(context, FamilySwitchActivity.class);

        } else {
            intent=  new Intent(context, FamilyCurActivity.class);

        }
        intent.putExtra("family_id", message.homeId);
        intent.putExtra("send_type", 0);

        return intent;

    }

}
