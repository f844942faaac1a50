/*
 * Drives the current-family settings screen. It fetches the home's details, then loads members,
 * join requests and invitations from the family service and pushes each merged list to
 * FamilyCurActivity. Service callbacks report back through a main-looper handler: message 0 starts
 * the follow-up loads once the home details arrive, message 1 rebuilds the invitation list, and
 * message 2 rebuilds the request list. One loaded flag per source is shared between the loaders
 * and the merge methods, and a merged list is shown only when every source it draws from has its
 * flag set. The class also uploads a new home avatar, toggles the voice-box setting, and dissolves
 * or leaves the home.
 */
package com.cydalin.ui.settings.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.AiVoiceBoxSettingReq;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.bean.HomeApplyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.entrance.dialog.EntranceDialogs;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.support.MediaUriUtils;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FamilyCurPresenter extends BasePresenter {
    private FamilyCurActivity activity;
    /**
     * Bitmap decoded by the last uploadAvatar call. It is kept so that the success callback in
     * modifyHomeIcon can show the same image.
     */
    private Bitmap avatarBitmap;
    private ProgressDialogHelper dialog;
    /**
     * There is one loaded flag per list source. loadFamilyInfo clears all five, and each loader
     * sets its own flag when its data is in. refreshInviteList needs the first three to be true
     * and refreshApplyList needs the last two before either will merge.
     */
    private boolean homeLoaded;
    private boolean inviteLoaded;
    private boolean unregisterLoaded;
    private boolean applyLoaded;
    private boolean pendingLoaded;
    /**
     * Raw lists, one per source. Any of them may be null after a failed load, or when the current
     * user is not the family head.
     */
    private ArrayList<FamilyUserInvite> homeInvites;
    private ArrayList<FamilyInviteInfo> inviteList;
    private ArrayList<FamilyUnregisterInviteInfo> unregisterList;
    private ArrayList<HomeApplyInfo> applyList;
    private ArrayList<FamilyApply> pendingList;
    /**
     * Raw-typed lists handed to the activity. The remove and replace methods edit these in place
     * and also edit the matching source list, so that a later merge agrees with what is on screen.
     */
    private ArrayList members = new ArrayList();
    private ArrayList inviteItems = new ArrayList();
    private ArrayList applyItems = new ArrayList();

    public FamilyCurPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override // com.cydalin.base.BasePresenter
    public void attach(BaseActivity activity) {
        this.activity = (FamilyCurActivity) activity;
    }

    @Override // com.cydalin.base.BasePresenter
    public void initHandler() {
        // Bound to the main looper, so merges and activity updates triggered from service
        // callbacks run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                boolean sucess = true;
                if (msg == null) {
                    return;
                }
                // Message codes: what 0 means the home info arrived, 1 means an invitation source
                // reported, and 2 means the apply source reported. arg1 carries the service
                // status, and anything other than 200 is passed on as a failure.
                switch (msg.what) {
                    case 0:
                        // Only the member load shows its own dialog. clearPending sets its flag
                        // right away, so when the apply load reports back, the merge check already
                        // sees that source as done.
                        FamilyCurPresenter.this.loadMembers(true);
                        FamilyCurPresenter.this.loadApplies(false);
                        FamilyCurPresenter.this.clearPending(false);
                        FamilyCurPresenter.this.clearHomeInfo(false);
                        FamilyCurPresenter.this.loadInvites(false);
                        FamilyCurPresenter.this.loadUnregisterInvites(false);
                        return;
                    case 1:
                        if (msg.arg1 != 200) {
                            sucess = false;
                        }
                        FamilyCurPresenter.this.refreshInviteList(sucess);
                        return;
                    case 2:
                        if (msg.arg1 != 200) {
                            sucess = false;
                        }
                        FamilyCurPresenter.this.refreshApplyList(sucess);
                        return;
                    default:
                        return;
                }
            }
        };
    }

    @Override // com.cydalin.base.BasePresenter
    public void onCreate() {
        super.onCreate();
        this.dialog = new ProgressDialogHelper(this.activity);
        // Runs alongside the home-info request and does not depend on its result.
        loadFamilyInfo();
        loadVoiceBox();
    }

    /**
     * Requests the id, name, role, desc and image of the current home. Before the request it
     * clears every loaded flag, so no list from an earlier load can merge. On failure all three
     * lists are shown as failed in the activity.
     */
    public void loadFamilyInfo() {
        final int homeId = FamilyManager.getId();
        List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("name");
        fields.add("role");
        fields.add("desc");
        fields.add("image");
        this.homeLoaded = false;
        this.inviteLoaded = false;
        this.unregisterLoaded = false;
        this.applyLoaded = false;
        this.pendingLoaded = false;
        this.dialog.show(ResourceUtil.getString(R.string.familymag_getfamilyinfo_ing));
        FamilyServiceHolder.getService().createHomeWithDevices("getHomeInfo", homeId, fields, new ResultCallback<FamilyInfo>() {
            public void onResultCallback(int status, FamilyInfo data) {
                if (200 != status || data == null) {
                    FamilyCurPresenter.this.dialog.cancel();
                    FamilyCurPresenter.this.dialog.showToastText(ResourceUtil.getString(R.string.familymag_getfamilyinfo_fail));
                    FamilyCurPresenter.this.activity.updateMemberList(null, false);
                    FamilyCurPresenter.this.activity.updateApplyList((ArrayList) null, false);
                    FamilyCurPresenter.this.activity.updateInviteList(null, false);
                    return;
                }
                // The requested home id is written into the answer before saving, so the stored
                // info carries the id this request used.
                data.id = homeId;
                FamilyManager.saveFamilyInfo(data);
                FamilyCurPresenter.this.activity.refreshFamilyInfo();
                // The follow-up loads are started through the handler rather than directly, so
                // they begin on the main looper.
                FamilyCurPresenter.this.handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * On status 200 the members are stored with the family head moved to the front, then shown.
     * Any other status sets members to null and reports the list as failed. The dialog is
     * cancelled only when this call opened it.
     */
    public void loadMembers(final boolean showLoading) {
        if (showLoading) {
            this.dialog.show(ResourceUtil.getString(R.string.familymag_getmemberlist_ing));
        }
        FamilyServiceHolder.getService().getBlacklist("getMembers", FamilyManager.getId(), new ResultCallback<List<FamilyMemberInfo>>() {
            public void onResultCallback(int status, List<FamilyMemberInfo> data) {
                if (showLoading) {
                    FamilyCurPresenter.this.dialog.cancel();
                }
                Logs.debug("FamilyCurActivity", "getMember:" + status + ", data == " + data);
                if (status == 200) {
                    FamilyCurPresenter.this.members = FamilyCurPresenter.this.sortMembersByHead(data);
                    FamilyCurPresenter.this.activity.updateMemberList(FamilyCurPresenter.this.members, true);
                    return;
                }
                FamilyCurPresenter.this.members = null;
                FamilyCurPresenter.this.activity.updateMemberList(null, false);
            }
        });
    }

    /**
     * Loads the invitations the user has received; a failed load counts as loaded and empty.
     */
    public void clearHomeInfo(boolean showLoading) {
        // Cleared first so that refreshInviteList cannot merge until this answer is in.
        this.homeLoaded = false;
        FamilyServiceHolder.getService().getUserInvites("getUserInvites", new ResultCallback<List<FamilyUserInvite>>() {
            public void onResultCallback(int status, List<FamilyUserInvite> data) {
                FamilyCurPresenter.this.homeLoaded = true;
                FamilyCurPresenter.this.homeInvites = (ArrayList) data;
                // This source always reports status 200 to the handler, so its own outcome never
                // marks the invitation list as failed.
                FamilyCurPresenter.this.handler.obtainMessage(1, 200, 0).sendToTarget();
            }
        });
    }

    public void loadInvites(final boolean showLoading) {
        // Only the family head loads sent invitations. For anyone else the source is marked loaded
        // and empty at once, without a request and without posting a handler message.
        if (!FamilyManager.isFamilyHead()) {
            this.inviteLoaded = true;
            this.inviteList = null;
            return;
        }
        if (showLoading) {
            this.dialog.show(ResourceUtil.getString(R.string.familymag_getinvite_loading));
        }
        this.inviteLoaded = false;
        FamilyServiceHolder.getService().getInvites("getInviteMemberList", new ResultCallback<List<FamilyInviteInfo>>() {
            public void onResultCallback(int status, List<FamilyInviteInfo> data) {
                Logs.debug("FamilyCurActivity", "getInviteMemberList :status == " + status + ", data == " + data);
                if (showLoading) {
                    FamilyCurPresenter.this.dialog.cancel();
                }
                // A non-200 answer leaves inviteLoaded false, so the merge keeps waiting for it.
                // The status still goes to the handler in arg1, so the failure is shown.
                if (status == 200) {
                    FamilyCurPresenter.this.inviteLoaded = true;
                    FamilyCurPresenter.this.inviteList = (ArrayList) data;
                } else {
                    FamilyCurPresenter.this.inviteList = null;
                }
                Message message = FamilyCurPresenter.this.handler.obtainMessage();
                message.what = 1;
                message.arg1 = status;
                FamilyCurPresenter.this.handler.sendMessage(message);
            }
        });
    }

    public void loadUnregisterInvites(final boolean showLoading) {
        // Like loadInvites, a non-head gets an empty, already-loaded source without any request.
        if (!FamilyManager.isFamilyHead()) {
            this.unregisterLoaded = true;
            this.unregisterList = null;
            return;
        }
        if (showLoading) {
            this.dialog.show(ResourceUtil.getString(R.string.familymag_getinvite_loading));
        }
        FamilyServiceHolder.getService().getUnregisterInvites("getInviteMemberList", FamilyManager.getId(), new ResultCallback<List<FamilyUnregisterInviteInfo>>() {
            public void onResultCallback(int status, List<FamilyUnregisterInviteInfo> data) {
                Logs.debug("FamilyCurActivity", "getInviteUnregisterList :status == " + status + ", data == " + data);
                if (showLoading) {
                    FamilyCurPresenter.this.dialog.cancel();
                }
                // Only a 200 answer sets unregisterLoaded. Either way the status is posted as
                // message 1, so the invitation merge is re-checked.
                if (status == 200) {
                    FamilyCurPresenter.this.unregisterLoaded = true;
                    FamilyCurPresenter.this.unregisterList = (ArrayList) data;
                } else {
                    FamilyCurPresenter.this.unregisterList = null;
                }
                Message message = FamilyCurPresenter.this.handler.obtainMessage();
                message.what = 1;
                message.arg1 = status;
                FamilyCurPresenter.this.handler.sendMessage(message);
            }
        });
    }

    /**
     * Loads join requests for the head only. A 200 answer is cut down by filterNewApplies to
     * requests whose status is new, and the result is posted as message 2 so refreshApplyList can
     * merge it with the pending list.
     */
    public void loadApplies(final boolean showLoading) {
        if (!FamilyManager.isFamilyHead()) {
            this.applyLoaded = true;
            this.applyList = null;
            return;
        }
        if (showLoading) {
            this.dialog.show(ResourceUtil.getString(R.string.familymag_getapplys_ing));
        }
        this.applyLoaded = false;
        FamilyServiceHolder.getService().getHomeApplies("getApplyMemberList", FamilyManager.getId(), new ResultCallback<List<HomeApplyInfo>>() {
            public void onResultCallback(int status, List<HomeApplyInfo> data) {
                if (showLoading) {
                    FamilyCurPresenter.this.dialog.cancel();
                }
                Logs.debug("FamilyCurActivity", "getApplyMemberList:" + status + ", data == " + data);
                if (status == 200) {
                    FamilyCurPresenter.this.applyLoaded = true;
                    FamilyCurPresenter.this.applyList = FamilyCurPresenter.this.filterNewApplies(data);
                } else {
                    FamilyCurPresenter.this.applyList = null;
                }
                Message message = FamilyCurPresenter.this.handler.obtainMessage();
                message.what = 2;
                message.arg1 = status;
                FamilyCurPresenter.this.handler.sendMessage(message);
            }
        });
    }

    /**
     * No request is made here. The pending source is only marked loaded with no entries, so the
     * apply merge waits on loadApplies alone.
     */
    public void clearPending(boolean showLoading) {
        this.pendingLoaded = true;
        this.pendingList = null;
    }

    /**
     * Re-requests only sources that are not yet loaded and shows the dialog. If both sources are
     * already loaded, it merges at once. Otherwise the message posted by loadApplies triggers the
     * merge, which closes the dialog.
     */
    public void refreshApplies() {
        if (!this.pendingLoaded) {
            clearPending(false);
        }
        if (!this.applyLoaded) {
            loadApplies(false);
        }
        this.dialog.show(ResourceUtil.getString(R.string.familymag_getapplys_ing));
        if (this.applyLoaded && this.pendingLoaded) {
            refreshApplyList(true);
        }
    }

    /**
     * Unlike refreshApplies, this never merges directly. The dialog is closed by refreshInviteList
     * when one of the re-requested loaders posts message 1.
     */
    public void refreshInvites() {
        if (!this.homeLoaded) {
            clearHomeInfo(false);
        }
        if (!this.inviteLoaded) {
            loadInvites(false);
        }
        if (!this.unregisterLoaded) {
            loadUnregisterInvites(false);
        }
        this.dialog.show(ResourceUtil.getString(R.string.familymag_getinvite_loading));
    }

    /**
     * The switch is checked only when ai_voice_box is 1. A failed or empty answer shows it
     * unchecked.
     */
    public void loadVoiceBox() {
        FamilyServiceHolder.getService().getVoiceSetting(new ResultCallback<AiVoiceBoxSettingReq>() {
            public void onResultCallback(int status, AiVoiceBoxSettingReq data) {
                if (status == 200 && data != null) {
                    FamilyCurPresenter.this.activity.setVoiceBoxChecked(data.ai_voice_box == 1);
                } else {
                    FamilyCurPresenter.this.activity.setVoiceBoxChecked(false);
                }
            }
        });
    }

    /**
     * On a non-200 answer the switch is set to the opposite of isEnable, which puts the user's
     * toggle back in the UI.
     */
    public void setVoiceBox(final boolean isEnable) {
        FamilyServiceHolder.getService().updateNotifyEnabled(isEnable, new ResultCallback<Boolean>() {
            public void onResultCallback(int status, Boolean data) {
                if (status == 200) {
                    FamilyCurPresenter.this.activity.setVoiceBoxChecked(isEnable);
                } else {
                    FamilyCurPresenter.this.activity.setVoiceBoxChecked(!isEnable);
                }
            }
        });
    }

    /**
     * Finds the member whose role is family_head, keeping the last one if several match, removes
     * it and reinserts it at index 0. Example: members A, B(head), C become B, A, C. The input
     * list itself is reordered and returned through a cast, so it must be an ArrayList, and every
     * role must be non-null.
     */
    private ArrayList<FamilyMemberInfo> sortMembersByHead(List<FamilyMemberInfo> members) {
        FamilyMemberInfo familyHead = null;
        for (FamilyMemberInfo member : members) {
            if (member.role.equals("family_head")) {
                familyHead = member;
            }
        }
        members.remove(familyHead);
        members.add(0, familyHead);
        return (ArrayList) members;
    }

    /**
     * If reading the storage state throws, the error is only logged and the state stays null,
     * which goes on to the camera. The no-SD-card toast appears only for a known state other than
     * mounted.
     */
    public void takePhoto(String path, int request) {
        String sdcardState = null;
        try {
            sdcardState = Environment.getExternalStorageState();
        } catch (Exception ex) {
            Logs.debug("FamilyCurActivity", "take photo:" + (ex == null ? "null" : ex.getMessage()));
        }
        if (sdcardState != null && !sdcardState.equals("mounted")) {
            this.dialog.showToastText(ResourceUtil.getString(R.string.modify_avatar_nosdcard));
        } else {
            MediaUriUtils.shareImageFile(this.activity, path, request);
        }
    }

    public void cropPhoto(Uri uri, int width, int height, String path, boolean delay) {
        MediaUriUtils.shareMedia(this.activity, uri, width, width, height, path, delay);
    }

    public void pickPhoto(int requestCode) {
        ImageUtils.pickImage(this.activity, requestCode);
    }

    /**
     * Decodes the file scaled by reqWidth, compresses it to JPEG at quality 60, Base64-encodes the
     * bytes and sends the text through modifyHomeIcon. A failed decode or a missing network ends
     * with a toast before anything is sent.
     */
    public void uploadAvatar(String fileName, int reqWidth) {
        File filePathFileName = new File(fileName);
        Uri imageUrl = Uri.fromFile(filePathFileName);
        if (imageUrl != null) {
            this.avatarBitmap = ImageUtils.loadSampledBitmap(this.activity, imageUrl, reqWidth);
            if (this.avatarBitmap == null) {
                this.dialog.showToastText(ResourceUtil.getString(R.string.modify_avatar_empty));
            } else if (!NetworkUtil.isConnected(this.activity)) {
                this.dialog.showToastText(ResourceUtil.getString(R.string.common_net_error));
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                this.avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                byte[] bitmapByte = bos.toByteArray();
                modifyHomeIcon(Base64Util.encodeToString(bitmapByte));
            }
        }
    }

    /**
     * The network is checked here as well because this is the step that sends the request. Only
     * the icon argument is filled in and the two other fields are null. On success the activity
     * shows the bitmap kept in avatarBitmap.
     */
    private void modifyHomeIcon(String icon) {
        if (!NetworkUtil.isConnected(this.activity)) {
            this.dialog.showToastText(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        this.dialog.show(ResourceUtil.getString(R.string.familymag_modify_icon_ing));
        FamilyServiceHolder.getService().updateHomeInfo("setHomeName", FamilyManager.getId(), null, icon, null, new ResultCallback<String>() {
            public void onResultCallback(int status, String s) {
                FamilyCurPresenter.this.dialog.cancel();
                if (200 == status) {
                    FamilyCurPresenter.this.dialog.showToastText(ResourceUtil.getString(R.string.familymag_modify_icon_succ));
                    FamilyCurPresenter.this.activity.showAvatar(FamilyCurPresenter.this.avatarBitmap);
                    return;
                }
                FamilyCurPresenter.this.dialog.showToastText(ResourceUtil.getString(R.string.familymag_modify_icon_fail));
            }
        });
    }

    /**
     * showMessage is called before the request and showLoading in the callback, whatever the
     * status. A 200 answer moves the user to family selection, and anything else shows the
     * delete-failed toast.
     */
    public void deleteHome() {
        this.activity.showMessage(ResourceUtil.getString(R.string.family_del_home_loading));
        FamilyServiceHolder.getService().dissolveHome("tag_del_home", FamilyManager.getId(), new ResultCallback<Boolean>() {
            public void onResultCallback(int status, Boolean t) {
                FamilyCurPresenter.this.activity.showLoading();
                if (status != 200) {
                    FamilyCurPresenter.this.activity.showTipToast(R.string.family_del_home_fail);
                } else {
                    EntranceDialogs.goToFamilySelect(FamilyCurPresenter.this.activity);
                }
            }
        });
    }

    /**
     * Status handling: 200 goes to family selection, 501 opens the family error dialog with
     * argument 3, 505 and 507 show their specific toasts, and any other status shows the generic
     * leave-failed toast.
     */
    public void exitHome() {
        this.activity.showMessage(ResourceUtil.getString(R.string.family_exist_home_loading));
        FamilyServiceHolder.getService().auditInvite("exist_home", FamilyManager.getId(), new ResultCallback<Boolean>() {
            public void onResultCallback(int status, Boolean aBoolean) {
                FamilyCurPresenter.this.activity.showLoading();
                switch (status) {
                    case 200:
                        EntranceDialogs.goToFamilySelect(FamilyCurPresenter.this.activity);
                        return;
                    case 501:
                        DialogHelper.showFamilyErrorDialog((Context) FamilyCurPresenter.this.activity, 3);
                        return;
                    case 505:
                        FamilyCurPresenter.this.activity.showTipToast(R.string.family_exist_home_fail_not_in_family);
                        return;
                    case 507:
                        FamilyCurPresenter.this.activity.showTipToast(R.string.family_exist_home_fail_family_header);
                        return;
                    default:
                        FamilyCurPresenter.this.activity.showTipToast(R.string.family_exist_home_fail);
                        return;
                }
            }
        });
    }

    /**
     * Keeps, in order, only the applies whose status is new. Example: statuses new, other, new
     * keep the first and third entries. A null or empty input returns null, while a non-empty
     * input with nothing new returns an empty list. Each status must be non-null.
     */
    private ArrayList<HomeApplyInfo> filterNewApplies(List<HomeApplyInfo> data) {
        if (data != null && !data.isEmpty()) {
            ArrayList<HomeApplyInfo> newApplies = new ArrayList<>();
            for (HomeApplyInfo apply : data) {
                if (apply.status.equals("new")) {
                    newApplies.add(apply);
                }
            }
            return newApplies;
        }
        return null;
    }

    /**
     * A failure first shows the list as failed and closes the dialog. The merge itself runs only
     * when both apply flags are true, so the last source to report is the one that rebuilds
     * applyItems: new applies first, then pending ones.
     */
    private void refreshApplyList(boolean succeed) {
        if (!succeed) {
            this.activity.updateApplyList((ArrayList) null, false);
            this.dialog.cancel();
        }
        synchronized ("FamilyCurActivity") {
            if (this.applyLoaded && this.pendingLoaded) {
                this.applyItems.clear();
                if (this.applyList != null && !this.applyList.isEmpty()) {
                    this.applyItems.addAll(this.applyList);
                }
                if (this.pendingList != null && !this.pendingList.isEmpty()) {
                    this.applyItems.addAll(this.pendingList);
                }
                this.activity.updateApplyList(this.applyItems, true);
                this.dialog.cancel();
            }
        }
    }

    /**
     * Rebuilds inviteItems from scratch in a fixed order: home invites, then sent invites, then
     * unregistered invites. Example: 2 home invites and 3 sent invites give 5 items, with the sent
     * ones at positions 2 to 4. replaceInvite relies on this offset.
     */
    private void refreshInviteList(boolean succeed) {
        synchronized ("FamilyCurActivity") {
            if (!succeed) {
                this.activity.updateInviteList(null, false);
                this.dialog.cancel();
            }
            if (this.homeLoaded && this.inviteLoaded && this.unregisterLoaded) {
                this.inviteItems.clear();
                if (this.homeInvites != null && !this.homeInvites.isEmpty()) {
                    this.inviteItems.addAll(this.homeInvites);
                }
                if (this.inviteList != null && !this.inviteList.isEmpty()) {
                    this.inviteItems.addAll(this.inviteList);
                }
                if (this.unregisterList != null && !this.unregisterList.isEmpty()) {
                    this.inviteItems.addAll(this.unregisterList);
                }
                this.activity.updateInviteList(this.inviteItems, true);
                this.dialog.cancel();
            }
        }
    }

    /**
     * Removes from the merged lists every entry that only the family head loads (new applies, sent
     * invites and unregistered invites) and sets those sources to null. Received invites and
     * pending applies stay. The invite sources are stripped only when inviteItems is non-empty.
     * Both lists are then pushed to the activity as loaded.
     */
    public void refreshAllLists() {
        if (this.applyItems != null && !this.applyItems.isEmpty() && this.applyList != null && !this.applyList.isEmpty()) {
            for (Object apply : this.applyList) {
                this.applyItems.remove(apply);
            }
            this.applyList = null;
        }
        if (this.inviteItems != null && !this.inviteItems.isEmpty()) {
            if (this.inviteList != null && !this.inviteList.isEmpty()) {
                for (Object invite : this.inviteList) {
                    this.inviteItems.remove(invite);
                }
                this.inviteList = null;
            }
            if (this.unregisterList != null && !this.unregisterList.isEmpty()) {
                for (Object invite : this.unregisterList) {
                    this.inviteItems.remove(invite);
                }
                this.unregisterList = null;
            }
        }
        this.activity.updateApplyList(this.applyItems, true);
        this.activity.updateInviteList(this.inviteItems, true);
    }

    /**
     * The item is taken out of both applyItems and the source list that matches its type, so a
     * later rebuild from the sources does not bring it back.
     */
    public void removeApply(Object apply) {
        if (this.applyItems != null && !this.applyItems.isEmpty()) {
            this.applyItems.remove(apply);
            if (apply instanceof HomeApplyInfo) {
                this.applyList.remove(apply);
            } else if (apply instanceof FamilyApply) {
                this.pendingList.remove(apply);
            }
            this.activity.updateApplyList(this.applyItems, true);
        }
    }

    /**
     * As in removeApply, the source list is chosen by the object's type, and it is kept in step
     * with inviteItems.
     */
    public void removeInvite(Object invite) {
        if (this.inviteItems != null && !this.inviteItems.isEmpty()) {
            this.inviteItems.remove(invite);
            if (invite instanceof FamilyUnregisterInviteInfo) {
                this.unregisterList.remove(invite);
            } else if (invite instanceof FamilyInviteInfo) {
                this.inviteList.remove(invite);
            } else if (invite instanceof FamilyUserInvite) {
                this.homeInvites.remove(invite);
            }
            this.activity.updateInviteList(this.inviteItems, true);
        }
    }

    /**
     * Any argument that is not a FamilyMemberInfo triggers a full member reload with the dialog.
     * Otherwise only the first member with the same user_id is removed and the list is shown
     * again. If nothing matches, nothing changes.
     */
    public void removeMember(Object member) {
        if (!(member instanceof FamilyMemberInfo)) {
            loadMembers(true);
        } else if (this.members != null && !this.members.isEmpty()) {
            for (int i = 0; i < this.members.size(); i++) {
                if (((FamilyMemberInfo) this.members.get(i)).user_id == ((FamilyMemberInfo) member).user_id) {
                    this.members.remove(i);
                    this.activity.updateMemberList(this.members, true);
                    return;
                }
            }
        }
    }

    /**
     * position indexes the merged inviteItems. Only a FamilyInviteInfo is also written to its
     * source list; other types change just the merged list. Example: with 2 home invites, position
     * 3 updates index 1 of inviteList.
     */
    public void replaceInvite(int position, Object invite) {
        if (this.inviteItems != null && !this.inviteItems.isEmpty()) {
            this.inviteItems.set(position, invite);
            if (invite instanceof FamilyInviteInfo && this.inviteList != null && !this.inviteList.isEmpty()) {
                // the combined list starts with the home invites, so shift the position past them
                if (this.homeInvites != null && !this.homeInvites.isEmpty()) {
                    this.inviteList.set(position - this.homeInvites.size(), (FamilyInviteInfo) invite);
                } else {
                    this.inviteList.set(position, (FamilyInviteInfo) invite);
                }
            }
            this.activity.updateInviteList(this.inviteItems, true);
        }
    }

    @Override // com.cydalin.base.BasePresenter
    public void onDestroy() {
        // Drops queued handler messages before the base teardown, so queued loads and list updates
        // do not run after the screen is destroyed.
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        super.onDestroy();
    }
}
