/*
 * Binds a request from another user to join a family: name, avatar and a fixed hint, plus an
 * operate control that is always visible. Clicking that control opens a two-entry bottom menu. The
 * chosen entry sends approve or reject to the family service, and the loading dialog stays up
 * until the callback. A 200 response passes the item to the service's dispatchResult.
 */
package com.cydalin.ui.settings.family;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.ui.usr.utils.ListPopupMenu;

/**
 * 加入申请holder
 */
public class FamilyJoinRequestHolder extends BaseFamilyHolder<FamilyUserInvite> {
    public FamilyJoinRequestHolder(Context context, View itemView) {
        super(context, itemView);
    }
    @Override
    protected String getName() {
        return StringUtils.isEmpty(item.name)?"":item.name;
    }

    @Override
    protected String getAvatarUrl() {
        // The image may be a relative path, which UrlBuilder expands; http or https URLs and empty
        // or null values are returned unchanged.
        String avatar = item.image;
        if(!StringUtils.isEmpty(avatar)&&!avatar.startsWith("http"))
            avatar = UrlBuilder.buildHttpUrl(true,avatar);
        return avatar;
    }

    @Override
    protected boolean isOperateVisible() {
        return true;
    }

    @Override
    protected String getMessage() {
        return ResourceUtil.getString(R.string.familymag_invite_hint);
    }

    @Override
    protected void onOperateClick(View v) {
        bindViews(v);
    }

    private void bindViews(View v){
        // The click handler maps position 0 to approve and position 1 to reject, so this array
        // must keep the order agree, then reject. The context is cast to Activity, so it must be
        // one.
        final String[] res =new String[]{ResourceUtil.getString(R.string.familymag_invite_agree),ResourceUtil.getString(R.string.familymag_invite_reject)};
        final ListPopupMenu menu = new ListPopupMenu((Activity) context,res);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        auditJoin("approve");
                        break;
                    case 1:
                        auditJoin("reject");
                        break;
                    default:
                        break;
                }
                menu.dismiss();
            }
        });
        menu.showAtBottom(v);

    }

    /**
     * Sends the status string together with the request's home_id under the auditInvite tag
     * through setMemberName. On 200 the item is dispatched, on 404 the familymag_family_del
     * message is shown, and any other code shows the generic audit failure.
     */
    public void auditJoin(final String status){
        loadingDialog.showLoading(ResourceUtil.getString(R.string.familymag_audit_applys_ing));
        FamilyServiceHolder.getService().setMemberName("auditInvite", item.home_id, status, new ResultCallback() {
            @Override
            public void onResultCallback(int requestCode, Object result) {
                int error = requestCode;
                Boolean boolVal = (Boolean) result;
                handleResult(error, boolVal);
            }

            private void handleResult(int error, Boolean boolVal) {

                loadingDialog.hideLoading();
                if (200 == error) {
                    FamilyServiceHolder.getService().dispatchResult(7, item);
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.familymag_audit_succ));
                } else if (404 == error) {
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.familymag_family_del));
                } else {
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.familymag_audit_fail));
                }
            }
        });
    }
}
