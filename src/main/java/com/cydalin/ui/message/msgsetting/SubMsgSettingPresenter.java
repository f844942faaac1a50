/*
 * Loads a family's message subscription and its member list in parallel, then fills three
 * expandable groups (devices, members, message types) with the current selections for
 * SubMsgSettingActivity, and turns the user's choices back into subscription rules. Each load
 * reports in its own callback and sets its own flag. bindGroups does its work only once both flags
 * are set, so the groups are built by whichever successful result arrives last. saveSettings
 * chooses between create, modify and delete depending on whether a subscription was loaded. Every
 * subscription result comes back through the shared saveCallback, which finishes the activity
 * after a successful save.
 */
package com.cydalin.ui.message.msgsetting;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ArrayUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.api.OnSubscriptionOperationCallback;
import com.cydalin.smessage.bean.Subscription;
import com.cydalin.smessage.bean.SubscriptionRule;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.message.msgsetting.SubMsgExpandableAdapter.ChildItem;

import java.util.ArrayList;
import java.util.List;

public class SubMsgSettingPresenter extends BasePresenter {

    /**
     * Assigned only in attachView; init and every callback dereference it, so attachView must have
     * run before init.
     */
    private SubMsgSettingActivity activity;

    private List<DeviceBase> devices;
    private List<FamilyMemberInfo> familyMembers;
    private ArrayList<MsgSettingItem> msgTypes;
    private ArrayList<SubMsgExpandableAdapter.GroupItem> groups;
    /**
     * The first subscription returned for this family and user, or null when none exists;
     * saveSettings uses null to decide on create instead of modify or delete.
     */
    private Subscription subscribeRule;
    /**
     * Set by the two load callbacks; bindGroups does nothing until both are true.
     */
    private boolean ruleLoaded;
    private boolean familyLoaded;

    private int familyId = FamilyManager.getId();
    /**
     * Both ids are read once when the presenter is built and are reused by every request below.
     */
    private int userId = ComponentHub.getComponent(UserSession.class).getUserId();

    public SubMsgSettingPresenter(SubMsgSettingActivity _activity) {
        super(_activity);
        // Field initializers, including saveCallback, run before this constructor body, so init
        // can already hand saveCallback to the first query.
        init();
    }

    /**
     * attachView
     *
     * @param view
     */
    @Override
    public void attachView(BaseActivity view) {
        this.activity = (SubMsgSettingActivity) view;
    }

    public void init() {
        activity.showMessage(ResourceUtil.getString(R.string.submsg_get_rule_loading));

        // Group order is fixed: index 0 holds devices, 1 family members and 2 message types, and
        // bindGroups and the member-clearing step address them by these indices.
        groups = new ArrayList<SubMsgExpandableAdapter.GroupItem>(3);
        groups.add(new SubMsgExpandableAdapter.GroupItem("\u8bbe\u5907\u6d88\u606f"));
        groups.add(new SubMsgExpandableAdapter.GroupItem("\u5bb6\u4eba\u6d88\u606f"));
        groups.add(new SubMsgExpandableAdapter.GroupItem("\u5bb6\u5ead\u6d88\u606f"));

        // Both loads are asynchronous; buildMsgTypes fills msgTypes right after they start, and
        // bindGroups reads msgTypes once both results are in.
        loadSubscribeRule();
        loadFamilyMembers();
        buildMsgTypes();
        loadLinkedAccounts();
    }

    private void loadSubscribeRule() {
        // The result comes back through saveCallback. Its onCallbackWithRules sets ruleLoaded and
        // subscribeRule.
        MessageMaster.Companion.getInstance().queryMessageSubs(familyId, userId, saveCallback);
    }

    private void loadFamilyMembers() {
        // On 200 the member list is stored and bindGroups is tried; any other code shows an error
        // and finishes the screen, so the groups are never bound without members.
        FamilyServiceHolder.getService().getBlacklist(null, familyId, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onMembersLoaded(code, (List<FamilyMemberInfo>) result);
            }

            /**
             * on families loaded
             * @param code
             * @param result
             */
            public void onMembersLoaded(int code, List<FamilyMemberInfo> result) {
                if (code == 200) {
                    familyLoaded = true;
                    familyMembers = result;
                    bindGroups();
                } else {
                    familyLoaded = false;
                    activity.showTipToast(R.string.submsg_get_family_err);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Each entry pairs a display label with the option titles it stands for. saveSettings sends
     * all options of a chosen entry as message titles, and bindGroups marks an entry selected when
     * any one of its options is among the saved titles.
     */
    private void buildMsgTypes() {
        msgTypes = new ArrayList<MsgSettingItem>();
        msgTypes.add(new MsgSettingItem("\u65b0\u589e/\u5220\u9664\u8bbe\u5907", new String[]{
                "\u65b0\u589e\u8bbe\u5907",
                "\u5220\u9664\u8bbe\u5907"}));
        msgTypes.add(new MsgSettingItem("\u624b\u52a8\u6267\u884c\u573a\u666f", new String[]{
                "\u624b\u52a8\u6267\u884c\u573a\u666f"}));
        msgTypes.add(new MsgSettingItem("\u81ea\u52a8\u6267\u884c\u573a\u666f", new String[]{
                "\u81ea\u52a8\u6267\u884c\u573a\u666f"}));
        msgTypes.add(new MsgSettingItem("\u5bb6\u5ead\u5c5e\u6027\u66f4\u65b0", new String[]{
                "\u5bb6\u5ead\u540d\u79f0\u66f4\u65b0",
                "\u5bb6\u5ead\u63cf\u8ff0\u66f4\u65b0"}));
    }

    /**
     * 加载绑定过的三方平台
     */
    public void loadLinkedAccounts() {
        // Returns quietly when no UserSession component is available.
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        if (userSession == null) return;

        // Only a 200 reply is acted on; other codes leave the guide untouched. updateWxGuide is
        // called once per linked account whose host equals the configured WeChat host, so two
        // matching accounts call it twice.
        userSession.getUserConfig().fetchFamilyList(null, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object profile) {
                onProfileLoaded(code, (ThirdPartyProfile) profile);
            }

            public void onProfileLoaded(int code, ThirdPartyProfile thirdPartyProfile) {
                if (code == 200) {
                    if (thirdPartyProfile.linked_accounts != null && !thirdPartyProfile.linked_accounts.isEmpty()) {
                        for (ThirdPartyProfile.LinkedAccount linkedAccount : thirdPartyProfile.linked_accounts) {
                            if (AppContext.getInstance().getAppConfig().getWechatHost().equals(linkedAccount.host)) {
                                activity.updateWxGuide(true, thirdPartyProfile.name, thirdPartyProfile.phone);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds each group's children and marks those matching the loaded subscription. It is called
     * from both load callbacks and returns early until both have succeeded, so only the later one
     * does the work.
     */
    private void bindGroups() {
        if (!familyLoaded || !ruleLoaded) return;

        for (int i = 0; i < groups.size(); i++) {
            switch (i) {
                case 0:
                    // bind devices
                    List<ChildItem> children = new ArrayList<ChildItem>();
                    // Children follow DeviceCenter's order, so a device's index in devices is also
                    // its child index below.
                    devices = DeviceCenter.getInstance().getDevices();
                    for (DeviceBase device : devices) {
                        children.add(new ChildItem(device));
                    }
                    groups.get(i).children = children;

                    // find enabled
                    if (subscribeRule != null) {
                        for (SubscriptionRule rule : subscribeRule.getRuleList()) {
                            // Example: devices [A, B, C] and device entries {B, no operators} and
                            // {B, operators [7]}: only the first entry marks B, so child 1 is
                            // selected and selectedCount becomes 1.
                            if (rule.getSubscribeMsgType().equals("device")) {
                                ArrayList<SubscriptionRule.DevOperationInfo> ruleDevices = rule.getParams().getDevOperationInfoList();
                                if (ruleDevices != null) {
                                    for (int n = 0; n < ruleDevices.size(); n++) {
                                        SubscriptionRule.DevOperationInfo ruleItem = ruleDevices.get(n);
                                        String ruleDevId = ruleItem.getDevId();
                                        DeviceBase ruleDevice = DeviceCenter.getInstance().getDevice(ruleDevId);
                                        // A device named in the rule but no longer in the list
                                        // gives index -1 and is skipped.
                                        int ruleIndex = devices.indexOf(ruleDevice);
                                        // a device entry without operators marks the device itself as selected
                                        if (ruleIndex > -1 &&
                                                (ruleItem.getOperatorIdList() == null || ruleItem.getOperatorIdList().isEmpty()
                                                        || ruleItem.getOperatorType() == null)) {
                                            groups.get(i).children.get(ruleIndex).selected = true;
                                            groups.get(i).selectedCount += 1;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 1:
                    // find enabled
                    ArrayList<Integer> rulePresets = new ArrayList<Integer>();
                    // When several device rules carry operator ids, a later rule's ids replace the
                    // earlier ones. saveSettings writes the same member list on every operator
                    // entry, so reading one entry is enough.
                    if (subscribeRule != null) {
                        for (SubscriptionRule rule : subscribeRule.getRuleList()) {
                            if (rule.getSubscribeMsgType().equals("device")) {
                                ArrayList<SubscriptionRule.DevOperationInfo> ruleDevices = rule.getParams().getDevOperationInfoList();
                                // take the operator list of the first entry that has one
                                if (ruleDevices != null && !ruleDevices.isEmpty()) {
                                    for (SubscriptionRule.DevOperationInfo ruleInfo : ruleDevices) {
                                        if (ruleInfo.getOperatorIdList() != null && !ruleInfo.getOperatorIdList().isEmpty()) {
                                            rulePresets = new ArrayList<>(ruleInfo.getOperatorIdList());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // bind family members
                    List<ChildItem> familyItems = new ArrayList<ChildItem>();
                    // A member is selected when its user_id is among those ids; ids [7, 9] with
                    // members 5, 7 and 9 select two children and set selectedCount to 2.
                    for (FamilyMemberInfo member : familyMembers) {
                        ChildItem familyItem = new ChildItem(member);
                        familyItems.add(familyItem);

                        if (rulePresets != null && rulePresets.size() > 0) {
                            if (rulePresets.contains(member.user_id)) {
                                familyItem.selected = true;
                                groups.get(i).selectedCount += 1;
                            }
                        }
                    }
                    groups.get(i).children = familyItems;

                    break;
                case 2:
                    // find enabled
                    ArrayList<String> ruleContents = new ArrayList<String>();
                    if (subscribeRule != null) {
                        for (SubscriptionRule rule : subscribeRule.getRuleList()) {
                            // If several home rules exist, the titles of the last one win.
                            if (rule.getSubscribeMsgType().equals("home")) {
                                ruleContents = rule.getParams().getMsgTitleList();
                            }
                        }
                    }

                    // bind messages
                    List<ChildItem> messageItems = new ArrayList<ChildItem>();
                    for (MsgSettingItem item : msgTypes) {
                        ChildItem messageItem = new ChildItem(item);
                        messageItems.add(messageItem);

                        if (ruleContents != null && ruleContents.size() > 0) {
                            // The break counts an entry once even when several of its options are
                            // saved: options [x, y] with saved titles [x, y] select it and add 1.
                            for (String content : ruleContents) {
                                if (ArrayUtils.contains(item.options, content)) {
                                    messageItem.selected = true;
                                    groups.get(i).selectedCount += 1;
                                    break;
                                }
                            }
                        }
                    }
                    groups.get(i).children = messageItems;
                    break;
                default:
                    break;
            }
        }

        // clear member item, if no device
        if (groups.get(0).children == null || groups.get(0).children.isEmpty()) {
            // Member choices are stored as operator lists on device entries (see
            // buildDevOperations), so without devices they could not be saved.
            groups.get(1).children = null;
        }

        // show data
        activity.showLoading();
        activity.setGroupData(groups);
    }

    /**
     * Rebuilds the whole subscription from the three selections, in the shape bindGroups reads
     * back: bare device entries mark devices, operator entries carry member ids, and a home rule
     * carries message titles.
     */
    public void saveSettings(ArrayList<DeviceBase> selectedDevices, ArrayList<FamilyMemberInfo> selectedMembers, ArrayList<MsgSettingItem> selectedTypes) {
        activity.showMessage(ResourceUtil.getString(R.string.submsg_save_loading));

        ArrayList<SubscriptionRule> rules = new ArrayList<SubscriptionRule>();

        // build member id list
        ArrayList<Integer> selectedOperators = new ArrayList<Integer>();
        if (selectedMembers != null && !selectedMembers.isEmpty()) {
            for (int i = 0; i < selectedMembers.size(); i++) {
                selectedOperators.add(selectedMembers.get(i).user_id);
            }
        }

        // devices rule
        SubscriptionRule devRule = new SubscriptionRule();
        devRule.setSubscribeMsgType("device");
        SubscriptionRule.SubscriptionParams devParams = new SubscriptionRule.SubscriptionParams();
        ArrayList<SubscriptionRule.DevOperationInfo> ruleDevices;

        // if no device is selected, member rules apply to all devices
        if (selectedDevices == null || selectedDevices.isEmpty()) {
            ruleDevices = buildDevOperations(false, (ArrayList<DeviceBase>) devices, selectedOperators);
        } else {
            ruleDevices = buildDevOperations(true, selectedDevices, selectedOperators);
        }
        // Example: devices A and B selected with members 7 and 9 give four entries: A bare, A with
        // [7, 9], B bare, B with [7, 9]. With no device selected, three known devices and member
        // 7, three entries result, each with [7].
        devParams.setDevOperationInfoList(ruleDevices);
        // set, if find member or device
        devRule.setParams(devParams);
        // With no selected device and no member the list built above is empty, so the rule is left
        // out.
        if ((selectedDevices != null && !selectedDevices.isEmpty())
                || !selectedOperators.isEmpty()) {
            rules.add(devRule);
        }

        // home rule
        if (selectedTypes != null && !selectedTypes.isEmpty()) {
            SubscriptionRule homeRule = new SubscriptionRule();
            homeRule.setSubscribeMsgType("home");
            SubscriptionRule.SubscriptionParams homeParams = new SubscriptionRule.SubscriptionParams();
            ArrayList<String> ruleContents = new ArrayList<String>();
            // Every option of each chosen type is sent; a type with two options contributes both
            // titles.
            for (MsgSettingItem item : selectedTypes) {
                for (String option : item.options) {
                    ruleContents.add(option);
                }
            }
            homeParams.setMsgTitleList(ruleContents);
            homeRule.setParams(homeParams);
            rules.add(homeRule);
        }

        // submit
        if (rules.isEmpty()) {
            // delete old rules
            if (subscribeRule != null)
                deleteRule(subscribeRule.getSubscriptionId());
            else {
                // Nothing is selected and nothing was stored, so no request is needed and the
                // screen closes as after a successful save.
                activity.showLoading();
                activity.showTipToast(R.string.submsg_save_succeed);
                activity.finish();
            }
        } else {
            // An existing subscription is modified by its id; otherwise a new one is created. Both
            // results arrive in saveCallback.
            if (subscribeRule != null)
                updateRules(rules);
            else
                submitRules(rules);
        }
    }

    /**
     * withDevice adds a bare entry per device, which bindGroups reads as a selected device; a
     * non-empty member list adds a second entry per device with operator type 1 and those ids.
     * With withDevice false and no members, the result is empty.
     */
    private ArrayList<SubscriptionRule.DevOperationInfo> buildDevOperations(boolean withDevice, ArrayList<DeviceBase> devices, ArrayList<Integer> members) {
        ArrayList<SubscriptionRule.DevOperationInfo> resultList = new ArrayList<>();
        for (DeviceBase d : devices) {
            if (withDevice) {
                SubscriptionRule.DevOperationInfo ruleInfo = new SubscriptionRule.DevOperationInfo();
                ruleInfo.setDevId(d.id);
                resultList.add(ruleInfo);
            }
            if (!members.isEmpty()) {
                SubscriptionRule.DevOperationInfo ruleInfo = new SubscriptionRule.DevOperationInfo();
                ruleInfo.setDevId(d.id);
                ruleInfo.setOperatorType(1);
                ruleInfo.setOperatorIdList(members);
                resultList.add(ruleInfo);
            }
        }
        return resultList;
    }

    private void submitRules(ArrayList<SubscriptionRule> rules) {
        MessageMaster.Companion.getInstance().createMessageSub(familyId, userId, rules, saveCallback);
    }

    private void updateRules(ArrayList<SubscriptionRule> rules) {
        MessageMaster.Companion.getInstance().modifyMessageSub(subscribeRule.getSubscriptionId(), familyId, userId, rules, saveCallback);
    }

    /**
     * Used when every selection was cleared but a subscription exists, so the stored one is
     * removed rather than replaced by an empty rule set.
     */
    private void deleteRule(String ruleId) {
        MessageMaster.Companion.getInstance().deleteMessageSub(ruleId, familyId, userId, saveCallback);
    }

    /**
     * Shared by the query and by every save request. The save-result methods below behave alike:
     * on 200 they show success and finish, otherwise they show an error and leave the screen open
     * for another try.
     */
    private OnSubscriptionOperationCallback saveCallback = new OnSubscriptionOperationCallback() {

        @Override
        public void onCallbackWithId(int code, boolean isWxBound, String wxNickName) {
            activity.showLoading();
            if (code == 200) {
                activity.showTipToast(R.string.submsg_save_succeed);
                activity.finish();
            } else {
                activity.showTipToast(R.string.submsg_save_err);
            }
        }

        @Override
        public void onCallback(int code, boolean isWxBound) {
            activity.showLoading();
            if (code == 200) {
                activity.showTipToast(R.string.submsg_save_succeed);
                activity.finish();
            } else {
                activity.showTipToast(R.string.submsg_save_err);
            }
        }

        public void onDeleteResult(int code, boolean isWxBound) {
            activity.showLoading();
            if (code == 200) {
                activity.showTipToast(R.string.submsg_save_succeed);
                activity.finish();
            } else {
                activity.showTipToast(R.string.submsg_save_err);
            }
        }

        @Override
        public void onCallbackWithRules(int code, boolean isWxBound, ArrayList<Subscription> subscriptions) {
            // Cleared first, so a failed or empty reply never leaves an older subscription in
            // place.
            subscribeRule = null;
            if (code == 200) {
                if (subscriptions != null && !subscriptions.isEmpty()) {
                    // Only the first subscription is used; any others in the list are ignored.
                    subscribeRule = subscriptions.get(0);
                }
                ruleLoaded = true;
                bindGroups();
            } else {
                // A failed query finishes the screen, so the settings are never edited without
                // knowing whether a subscription exists.
                ruleLoaded = false;
                activity.showLoading();
                activity.showTipToast(R.string.submsg_get_rule_err);
                activity.finish();
            }
        }
    };

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        activity.showLoading();
        super.onDestroy();
    }
}
