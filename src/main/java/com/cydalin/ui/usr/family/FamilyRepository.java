/*
 * Wraps the family service and the message dispatcher for the family screen. Each request passes a
 * fixed tag and the caller's callback to FamilyService, and listener registration goes straight to
 * the dispatcher. containsNotice decides whether a batch of new messages carries one of seven
 * family-related custom codes.
 */
package com.cydalin.ui.usr.family;

import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.api.IMessageMaster;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.ui.message.MessageTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyRepository {
    private FamilyService familyService;
    private IMessageMaster messageDispatcher;

    /**
     * The service and dispatcher are looked up once per repository, while cancelJoin and
     * handleInvite fetch the service again at call time.
     */
    public FamilyRepository() {
        familyService = FamilyServiceHolder.getService();
        messageDispatcher = MessageMaster.Companion.getInstance();
    }

    public void requestFamilies(ResultCallback<List<FamilyInfo>> callback) {
        familyService.getHomesByUser("request_family", callback);
    }

    public void requestApplies(ResultCallback<List<FamilyApply>> callback) {
        familyService.getUserApplies("request_family_applys", callback);
    }

    public void requestInvites(ResultCallback<List<FamilyUserInvite>> callback) {
        familyService.getUserInvites("getUserInvites", callback);
    }

    public void cancelJoin(FamilyApply familyApply, ResultCallback<String> callback) {
        FamilyServiceHolder.getService().cancelJoinApply("cancel_join_home", familyApply.home_id, callback);
    }

    public void handleInvite(boolean approve, FamilyUserInvite familyInvite, ResultCallback<Boolean> callback) {
        // approve true gives action "approve" and request tag "handleInviteapprove"; false gives
        // "reject" and "handleInvitereject".
        String action = approve ? "approve" : "reject";
        FamilyServiceHolder.getService().setMemberName("handleInvite" + action, familyInvite.home_id, action, callback);
    }

    public void registerListener(OnMessageChangeCallback l) {
        messageDispatcher.addOnMessageChangeListener(l);
    }

    public void unregisterListener(OnMessageChangeCallback l) {
        messageDispatcher.removeOnMessageChangeListener(l);
    }

    /**
     * This is the same id the adapter compares against, so the family moved to the front is the
     * one marked current.
     */
    public int getCurrentHomeId() {
        return FamilyManager.getId();
    }

    /**
     * Returns true at the first message whose custom code matches. Null messages are skipped, a
     * message whose code lookup throws is logged and skipped, and an empty list gives false. A
     * null list is not handled and throws at the loop.
     */
    public boolean containsNotice(ArrayList<SMessage> newMessageList) {
        for (SMessage msg : newMessageList) {
            if (msg == null) {
                continue;
            }
            try {
                String customGo = MessageTypeUtils.getMessageCustomGo(msg);
                if ("REMOVE_FROM_HOME".equals(customGo) || "USER_HAS_BEEN_DELETED".equals(customGo)
                        || "JOIN_APPLY_REJECTED".equals(customGo) || "JOIN_APPLY_APPROVED".equals(customGo)
                        || "GRANT_HOME_PERM".equals(customGo) || "INVITE_USER_JOIN_HOME".equals(customGo)
                        || "CANCEL_INVITE_JOIN_HOME".equals(customGo)) {
                    return true;
                }
            } catch (Exception e) {
                Logs.error("FamilySelectRepository", "onReceive error:" + Log.getStackTraceString(e));
            }
        }
        return false;
    }
}
