/*
 * Binds an invitation sent to a phone number that has no account yet: nickname, phone with a
 * highlighted join suffix, avatar, a fixed alert-coloured status and the invite hint. A tap or
 * long press opens a two-entry bottom menu built from a string array; position 0 sends the
 * invitation again and position 1 cancels it. Both calls go through the family service, with the
 * loading dialog shown until the callback. Only a successful cancel dispatches the item; a
 * successful re-send only shows a message.
 */
package com.cydalin.ui.settings.family;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyCancelInviteReq;
import com.cydalin.spotmau.family.bean.FamilyInviteUnregisterReq;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.usr.utils.ListPopupMenu;

/**
 * 邀请界面用于显示未注册用户的邀请信息
 */
public class FamilyUnregisteredInviteHolder extends BaseFamilyHolder<FamilyUnregisterInviteInfo> {

    public FamilyUnregisteredInviteHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected String getName() {
        return StringUtils.isEmpty(item.nick_name)?"":item.nick_name;
    }


    @Override
    protected CharSequence getPhoneText() {
        SpannableString contact;
        // Always built from the phone, and the span colours the last two characters, which are the
        // join suffix. For phone 5551234 the text is 12 characters long and the span covers
        // indices 10 to 12.
        String address="("+item.phone+") 加入";
        contact = new SpannableString(address);
        contact.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), address.length()-2, address.length(), Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        return contact;
    }

    @Override
    protected String getAvatarUrl() {
        return toAvatarUrl(item.avatar);
    }

    @Override
    protected int getStatusColor() {
        return R.color.public_color_text_alert;
    }

    @Override
    protected String getStatusText() {
        return ResourceUtil.getString(R.string.family_inivite_unregister_status);
    }

    @Override
    protected String getMessage() {
        return ResourceUtil.getString(R.string.familymag_invitemen_hint);
    }

    /**
     * hasNext is ignored; true is always passed to the base rule.
     */
    @Override
    protected void applyLineRule(boolean hasNext) {
        super.applyLineRule(true);
    }

    @Override
    protected void onLongPress(View v) {
        bindViews(v);
    }
    /**
     * A tap delegates to onLongPress, so both gestures reach bindViews.
     */
    @Override
    protected void onItemClick(View v) {
        onLongPress(v);
    }

    private void bindViews(View v){
        // The click handler works by position, so the invite_unregister_member array must list the
        // re-invite entry first and the cancel entry second. The context is cast to Activity.
        final String[] res = context.getResources().getStringArray(R.array.invite_unregister_member);
        final ListPopupMenu menu = new ListPopupMenu((Activity) context);
        menu.setData(res);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        inviteUnregistered();
                        break;
                    case 1:
                        cancelInvite();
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
     * Builds a request from the row's phone and the current family id. The result is only reported
     * as a message and nothing is dispatched, so the row stays in the list.
     */
    private void inviteUnregistered(){
        loadingDialog.showLoading(ResourceUtil.getString(R.string.family_unregister_invite_ing));
        FamilyInviteUnregisterReq req = new FamilyInviteUnregisterReq();
        req.phone = item.phone;
        req.home_id = FamilyManager.getId();
        FamilyServiceHolder.getService().inviteUnregisterMember("inviteUnregisterMen", req, new ResultCallback() {
            @Override
            public void onResultCallback(int requestCode, Object result) {
                int error = requestCode;
                Boolean boolVal = (Boolean) result;
                handleResult(error, boolVal);
            }

            private void handleResult(int error, Boolean boolVal) {
                loadingDialog.hideLoading();
                if (200 == error) {
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_unregister_invite_su));
                } else {
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_unregister_invite_failed));
                }
            }
        });
    }

    /**
     * Cancels using the current family id and the row's phone, under the same request tag as
     * inviteUnregistered. On 200 the item is dispatched before the success message is shown.
     */
    private void cancelInvite(){
        loadingDialog.showLoading(ResourceUtil.getString(R.string.family_unregister_cancel_invite_ing));
        FamilyCancelInviteReq cancelReq = new FamilyCancelInviteReq(FamilyManager.getId(),item.phone);
        FamilyServiceHolder.getService().cancelUnregisterInvite("inviteUnregisterMen", cancelReq, new ResultCallback() {
            @Override
            public void onResultCallback(int requestCode, Object result) {
                int error = requestCode;
                Boolean boolVal = (Boolean) result;
                handleResult(error, boolVal);
            }

            private void handleResult(int error, Boolean boolVal) {
                loadingDialog.hideLoading();
                if (200 == error) {
                    FamilyServiceHolder.getService().dispatchResult(12, item);//DEL
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_unregister_cancel_invite_su));
                } else {
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_unregister_cancel_invite_failed));
                }
            }
        });
    }
    /**
     * Empty or null values and values starting with http are returned as they are, and anything
     * else is expanded by UrlBuilder. TextUtils.isEmpty treats both null and the empty string as
     * empty.
     */
    private String toAvatarUrl(String image){
        String url ;
        if(!TextUtils.isEmpty(image)&&!image.startsWith("http"))
            url = UrlBuilder.buildHttpUrl(true, image);
        else
            url = image;
        return url;
    }
}
