/*
 * Holds the scene bean and the chosen family member (id and display name), and translates between
 * door-bell rows and the bean's condition list. start fills in the signed-in user as the default
 * member. restoreTriggers turns each stored condition back into a trigger, picks up a saved member
 * from its subjoins, and has the view check that trigger. saveSelection replaces every condition
 * with the one for the checked row. The member picker's result arrives in onActivityResult, which
 * updates the member and asks the view to refresh.
 */
package com.cydalin.ui.onekey.trigger.device.doorbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.onekey.trigger.device.OnekeySelectMemActivity;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class DoorBellPresenter extends DoorBellContract.DoorBellPresenterBase {
    /**
     * Chosen family member. saveSelection treats a value below 1 as no member and then saves no
     * family trigger.
     */
    private int userId;
    private String userName;
    private IntelligentBean intelligentBean;

    @Override
    public void start() {
        loadUserInfo();
    }

    public void loadArguments(Activity activity, Bundle args) {
        if (args != null) {
            intelligentBean = (IntelligentBean) args.getSerializable("intelligent_bean");
        }
        // The screen cannot work without a bean, so the hosting activity is finished unless it is
        // already finishing.
        if (intelligentBean == null && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private void loadUserInfo() {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        userId = userSession.getUserId();
        userName = pickDisplayName(userSession.getUserInfo());
    }

    /**
     * 显示家庭成员列表
     *
     * @param activity 上下文
     */
    public void openMemberSelect(Activity activity) {
        Intent intent = new Intent(activity, OnekeySelectMemActivity.class);
        intent.putExtra("userId", userId);
        // Request code 136 is the one onActivityResult matches.
        activity.startActivityForResult(intent, 136);
    }

    /**
     * 保存点击列表项的选择
     *
     * @param targetView 被点击的控件
     */
    public void saveSelection(SettingItemView targetView) {
        // Conditions are cleared first, so after this call the bean holds at most one condition.
        // It holds none if the row is unchecked or its title maps to no trigger.
        intelligentBean.clearCndBean();
        if (targetView.getCheck()) {
            SceneTrigger trigger = SceneTrigger.getDoorBellTrigger(targetView.getTitleTextView().getText().toString());
            if (trigger == null) {
                return;
            }
            switch (trigger) {
                case DOOR_BELL_3: {
                    // With no member chosen the family trigger is skipped, and the bean stays
                    // empty after the clear above.
                    if (userId < 1) {
                        return;
                    }
                    // Family match: face_result 2, the chosen user's id, percent at least
                    // USER_FACE_PERCENT, and the name stored as a subjoin so toTrigger can read it
                    // back.
                    SceneSubjoinBeanForV5 subjoin1 = new SceneSubjoinBeanForV5("face_result", "2", "==");
                    SceneSubjoinBeanForV5 subjoin2 = new SceneSubjoinBeanForV5("face_user_id", String.valueOf(userId), "==");
                    SceneSubjoinBeanForV5 subjoin3 = new SceneSubjoinBeanForV5("percent", "USER_FACE_PERCENT", ">=");
                    SceneSubjoinBeanForV5 subjoin4 = new SceneSubjoinBeanForV5("__USER_NAME__", userName, "!=");
                    ArrayList<SceneSubjoinBeanForV5> conditions = new ArrayList<>(4);
                    conditions.add(subjoin1);
                    conditions.add(subjoin2);
                    conditions.add(subjoin3);
                    conditions.add(subjoin4);
                    intelligentBean.addCndBean(trigger.getTriggerKey(), trigger.getTriggerCmp(), trigger.getTriggerValue(), conditions);
                    break;
                }
                case DOOR_BELL_4: {
                    // Stranger: face_result 1 only, which toTrigger maps back to DOOR_BELL_4.
                    SceneSubjoinBeanForV5 subjoin5 = new SceneSubjoinBeanForV5("face_result", "1", "==");
                    ArrayList<SceneSubjoinBeanForV5> conditions2 = new ArrayList<>(1);
                    conditions2.add(subjoin5);
                    intelligentBean.addCndBean(trigger.getTriggerKey(), trigger.getTriggerCmp(), trigger.getTriggerValue(), conditions2);
                    break;
                }

                default:
                    intelligentBean.addCndBean(trigger.getTriggerKey(), trigger.getTriggerCmp(), trigger.getTriggerValue());
                    break;
            }
        }
    }

    private String pickDisplayName(UserInfo userInfo) {
        // Tries name, then phone, then email, returning null when all three are empty.
        if (!TextUtils.isEmpty(userInfo.name)) {
            return userInfo.name;
        }
        if (!TextUtils.isEmpty(userInfo.phone)) {
            return userInfo.phone;
        }
        if (!TextUtils.isEmpty(userInfo.email)) {
            return userInfo.email;
        }
        return null;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * 更新View已选中的项目
     */
    public void restoreTriggers() {
        if (intelligentBean == null) {
            return;
        }
        ArrayList<CndBean> cndBeans = intelligentBean.getCndList();
        if (CollectionUtils.isNotEmpty(cndBeans)) {
            for (CndBean cndBean : cndBeans) {
                if (cndBean == null) {
                    continue;
                }
                SceneTrigger trigger = toTrigger(cndBean);
                // Each non-null trigger is pushed to the view; nothing is pushed after the view
                // detaches.
                if (trigger != null && getAttachedView() != null) {
                    getAttachedView().setTriggerChecked(trigger);
                }
            }
        }
    }

    private SceneTrigger toTrigger(CndBean cndBean) {
        // The base mapping comes from key, cmp and val. A face_result subjoin then overrides it: 1
        // gives DOOR_BELL_4 and 2 gives DOOR_BELL_3.
        SceneTrigger sceneTrigger = SceneTrigger
                .getSceneTrigger(CategoryType.Doorbell, "", String.valueOf(cndBean.key), cndBean.cmp, cndBean.val);
        if (cndBean.subjoin != null && !cndBean.subjoin.isEmpty()) {
            for (SceneSubjoinBeanForV5 subjoin : cndBean.subjoin) {
                if (subjoin.key.equals("face_result") && subjoin.value.equals("1")) {
                    sceneTrigger = SceneTrigger.DOOR_BELL_4;
                } else if (subjoin.key.equals("face_result") && subjoin.value.equals("2")) {
                    sceneTrigger = SceneTrigger.DOOR_BELL_3;
                }
                if ("face_user_id".equals(subjoin.key)) {
                    // Restoring the saved member here means a later save, and the name shown for
                    // DOOR_BELL_3, use the stored user rather than the session user.
                    userId = Integer.parseInt(subjoin.value);
                }
                if ("__USER_NAME__".equals(subjoin.key)) {
                    userName = subjoin.value;
                }
            }
        }
        return sceneTrigger;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 136:
                if (data != null) {
                    // A missing extra gives -1, which saveSelection treats as no member.
                    userId = data.getIntExtra("userId", -1);
                    userName = data.getStringExtra("nickname");
                }
                if (getAttachedView() != null) {
                    // The view's refreshContent re-saves the family row, which writes the new
                    // member into the bean.
                    getAttachedView().refreshContent();
                }
                break;
            default:
                break;
        }
    }
}
