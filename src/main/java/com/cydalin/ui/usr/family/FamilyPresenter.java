/*
 * Fills one cache of lists for the family screen through a fixed chain of requests: families, then
 * applications, then invitations. Each request starts from the previous callback, and the view is
 * shown the data once the chain ends. Cancel and invitation actions call the repository and, on
 * success, drop the item from the cache and send the cache again. After registerListener, any
 * incoming message batch that holds a family notice reruns the whole chain. Callbacks check
 * isAttached before touching the view, since they may arrive after the view is gone.
 */
package com.cydalin.ui.usr.family;

import android.util.SparseArray;

import com.cydalin.common.ResultCallback;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.ui.Presenter;

import java.util.ArrayList;
import java.util.List;

public class FamilyPresenter extends Presenter<FamilyContract.View> implements OnMessageChangeCallback, FamilyContract.Presenter {
    private FamilyRepository repository;
    /**
     * Keys 1, 2 and 3 match the adapter's view types for families, applications and invitations.
     * The same instance is handed to the view each time and is then edited in place by removeItem.
     */
    private SparseArray<List> cache = new SparseArray<>();

    public FamilyPresenter(FamilyContract.View view, FamilyRepository repository) {
        super(view);
        this.repository = repository;
    }

    @Override
    public void loadFamilies() {
        fetchFamilies();
    }

    /**
     * Only a failed family request shows an error; the result codes of the application and
     * invitation requests are ignored.
     */
    private void fetchFamilies() {
        if (!isAttached()) {
            return;
        }

        getAttachedView().setLoading(true);
        repository.requestFamilies(new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                handleFamilies(result, (List<FamilyInfo>) data);
            }

            private void handleFamilies(int result, List<FamilyInfo> data) {
                if (!isAttached()) {
                    return;
                }

                if (ResponseCodes.isSuccessCode(result)) {
                    if (data != null) {
                        // Moves the current home to the front, so ids [5, 7, 9] with current 7
                        // become [7, 5, 9]. The loop breaks right after the move, so changing the
                        // list while indexing it has no further effect.
                        int currentHomeId = repository.getCurrentHomeId();
                        for (int i = 0; i < data.size(); i++) {
                            FamilyInfo bean = data.get(i);
                            if (bean.id == currentHomeId) {
                                data.remove(i);
                                data.add(0, bean);
                                break;
                            }
                        }
                    }
                    // Clearing also drops the old application and invitation lists. This matters
                    // because an empty invitation result adds no key 3, and stale invitations
                    // would otherwise remain.
                    cache.clear();
                    cache.put(1, data);
                    //next
                    loadApplies();
                } else {
                    // Loading ends here only on failure; on success it ends in the invitation
                    // callback.
                    getAttachedView().setLoading(false);
                    showError();
                }
            }
        });
    }

    /**
     * Has no isAttached check because it only fills the cache; the next step checks before
     * touching the view.
     */
    private void loadApplies() {
        repository.requestApplies(new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                handleApplies(result, (List<FamilyApply>) data);
            }

            private void handleApplies(int ignore, List<FamilyApply> data) {
                List<FamilyApply> list = new ArrayList<>();
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        FamilyApply familyApply = data.get(i);
                        //列表中不显示已审核通过和被拒绝的申请
                        if ("approve".equals(familyApply.status) || "reject".equals(familyApply.status)) {
                            continue;
                        }
                        list.add(familyApply);
                    }
                }
                // Always stored, and empty when nothing is pending, so key 2 is present after
                // every successful chain.
                cache.put(2, list);
                loadInvites();
            }
        });
    }

    private void loadInvites() {
        repository.requestInvites(new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                handleInvites(result, (List<FamilyUserInvite>) data);
            }

            private void handleInvites(int ignore, List<FamilyUserInvite> data) {
                if (!isAttached()) {
                    return;
                }

                // With a null or empty result, key 3 stays absent from the cache.
                if (data != null && data.size() > 0) {
                    List<FamilyUserInvite> inviteList = new ArrayList<FamilyUserInvite>();
                    //只显示"new"状态的邀请
                    for (FamilyUserInvite invite : data) {
                        if ("new".equals(invite.status)) {
                            inviteList.add(invite);
                        }
                    }
                    cache.put(3, inviteList);
                }
                getAttachedView().setLoading(false);
                showData();
            }
        });
    }

    private void showError() {
        if (isAttached()) {
            getAttachedView().showError();
        }
    }

    private void showData() {
        if (isAttached()) {
            getAttachedView().showData(cache);
        }
    }

    //取消申请
    @Override
    public void cancelApply(final FamilyApply familyApply) {
        if (!isAttached()) {
            return;
        }

        getAttachedView().setApplyLoading(true);
        repository.cancelJoin(familyApply, new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                handleApplyResult(result, (String) data);
            }

            private void handleApplyResult(int result, String data) {
                if (!isAttached()) {
                    return;
                }

                getAttachedView().setApplyLoading(false);
                // Code 200 reports success and removes the item, 501 removes it without reporting
                // a state, and any other code reports failure and keeps the item.
                if (result == 200) {
                    getAttachedView().updateApplyState(true, familyApply);
                    removeItem(2, familyApply);
                } else if (result == 501) {
                    removeItem(2, familyApply);
                } else {
                    getAttachedView().updateApplyState(false, familyApply);
                }
            }
        });
    }

    /**
     * Only removes the application from the cache and the view; no request is sent.
     */
    @Override
    public void rejectApply(FamilyApply familyApply) {
        removeItem(2, familyApply);
    }

    /**
     * Removes the item by equals from the list under the given key. The view is refreshed only
     * when something was removed, and a missing list or item is ignored.
     */
    private void removeItem(int type, Object item) {
        List list = cache.get(type);
        if (list != null && list.remove(item)) {
            if (isAttached()) {
                getAttachedView().showData(cache);
            }
        }
    }

    //处理家庭邀请
    @Override
    public /**
     * 接受邀请
     * @param userInvite 用户邀请
     */
    void approveInvite(FamilyUserInvite userInvite) {
        handleInvite(true, userInvite);
    }

    @Override
    public /**
     * 拒绝邀请
     * @param userInvite 用户邀请
     */
    void rejectInvite(FamilyUserInvite userInvite) {
        handleInvite(false, userInvite);
    }

    /**
     * Shared by approve and reject. Only code 200 counts as success, and the Boolean payload is
     * not read.
     */
    private void handleInvite(boolean approve, final FamilyUserInvite userInvite) {
        if (!isAttached()) {
            return;
        }

        getAttachedView().setInviteLoading(true);
        repository.handleInvite(approve, userInvite, new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                handleInviteResult(result, (Boolean) data);
            }

            private void handleInviteResult(int result, Boolean data) {
                if (!isAttached()) {
                    return;
                }

                getAttachedView().setInviteLoading(false);
                if (result == 200) {
                    getAttachedView().updateInviteState(true, userInvite);
                    removeItem(3, userInvite);
                } else {
                    getAttachedView().updateInviteState(false, userInvite);
                }
            }
        });
    }

    /**
     * Reruns the whole three-step load when the repository finds a family notice in the new batch.
     */
    @Override
    public void onMessageChange(ArrayList<SMessage> newMessageList) {
        if (repository.containsNotice(newMessageList)) {
            loadFamilies();
        }
    }

    /**
     * The remaining message callbacks are empty and do nothing for this screen.
     */
    public void onCustomMessageChange() {}

    @Override
    public void onUnreadChange() {}

    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> contactList) {}

    /**
     * Each registration needs a matching unregisterListener; otherwise the dispatcher keeps
     * calling this presenter.
     */
    @Override
    public void registerListener() {
        repository.registerListener(this);
    }

    @Override
    public void unregisterListener() {
        repository.unregisterListener(this);
    }
}
