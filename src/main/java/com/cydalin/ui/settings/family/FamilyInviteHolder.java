/*
 * Binds one invitation sent to a registered user into a family list row. The status label, name,
 * contact line, avatar URL and hint text all come from the invite's status, phone and email. A tap
 * or long press opens a bottom popup menu whose entries depend on the status. The chosen label
 * decides whether the invitation record is deleted or the invitation is sent again. Both actions
 * call the family service asynchronously and show a loading dialog until the callback, then turn
 * the response code into a message; on success they pass the item to the service's dispatchResult.
 */
package com.cydalin.ui.settings.family;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;

/**
 * 邀请成员holder
 */
public class FamilyInviteHolder extends BaseFamilyHolder<FamilyInviteInfo> {

    public FamilyInviteHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected String getStatusText() {
        // Only the statuses new, reject and approve have a label; any other value, including null,
        // returns null.
        if("new".equals(item.status))
            return ResourceUtil.getString(R.string.family_invite_status_new);
        if("reject".equals(item.status))
            return ResourceUtil.getString(R.string.family_invite_status_reject);
        if("approve".equals(item.status))
            return ResourceUtil.getString(R.string.family_invite_status_approve);
        return null;
    }

    @Override
    protected String getName() {
        return StringUtils.isEmpty(item.user_name)?"":item.user_name;
    }

    /**
     * Phone takes priority over email. Approved invites get just the contact in parentheses. Other
     * statuses append the join suffix, and its last two characters are coloured with the main
     * colour. For phone 5551234 the text is "(5551234) 加入", which is 12 characters long, so the
     * span covers indices 10 to 12, the two suffix characters.
     */
    @Override
    protected CharSequence getPhoneText() {
        String address;
        if(!StringUtils.isEmpty(item.phone)){
            if("approve".equals(item.status))
                return "("+item.phone+")";
            else
                address = "("+item.phone+") 加入";
        }else if(!StringUtils.isEmpty(item.email)) {
            if("approve".equals(item.status))
                return "("+item.email+")";
            else
                address = "("+item.email+") 加入";
        }else{
            address = ResourceUtil.getString(R.string.family_invite_status_unknow);
        }
        //未知邮箱或手机不做颜色调整
        if(address.equals(ResourceUtil.getString(R.string.family_invite_status_unknow))){
            return address;
        }
        SpannableString contact = new SpannableString(address);
        contact.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), address.length()-2, address.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return contact;
    }




    /**
     * Relative avatar paths are expanded into full URLs by UrlBuilder. Values that already start
     * with http (https included) and empty or null values are returned unchanged.
     */
    @Override
    protected String getAvatarUrl() {
        String avatar = item.avatar;
        if(!StringUtils.isEmpty(avatar)&&!avatar.startsWith("http"))
            avatar = UrlBuilder.buildHttpUrl(true,avatar);
        return avatar;
    }

    @Override
    protected String getSignature() {
        return item.md5_file;
    }

    /**
     * Ignores hasNext and always passes true to the base rule, so every invite row gets the same
     * line treatment whether or not it is last.
     */
    @Override
    protected void applyLineRule(boolean hasNext) {
        super.applyLineRule(true);
    }

    /**
     * Long press and tap both end in bindViews, so the two gestures open the same menu.
     */
    @Override
    protected void onLongPress(View v) {
        onItemClick(v);
    }

    @Override
    protected void onItemClick(View v) {
        bindViews(v);
    }

    /**
     * Rows not yet approved show the invite hint; approved rows fall back to the base holder's
     * message.
     */
    @Override
    protected String getMessage() {
        if(!"approve".equals(item.status))
            return ResourceUtil.getString(R.string.familymag_invitemen_hint);
        return super.getMessage();
    }

    /**
     * Each status has its own string array of menu entries; for any other status the array is null
     * and is passed to setData as it is. The context is cast to Activity, so this holder must be
     * created with an Activity context.
     */
    private void bindViews(View v){
        final String[] res ;
        if("new".equals(item.status))
            res = context.getResources().getStringArray(R.array.invite_member_new);
        else if("reject".equals(item.status))
            res = context.getResources().getStringArray(R.array.invite_member_reject);
        else if("approve".equals(item.status))
            res = context.getResources().getStringArray(R.array.invite_member_approve);
        else
            res = null;

        final ListPopupMenu menu = new ListPopupMenu((Activity) context);
        menu.setData(res);

        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Actions are chosen by label text, not by position, so the arrays must contain
                // exactly the strings of the del, cancel and again resources. Any other label only
                // dismisses the menu. Both delete and cancel remove the record.
                String content = parent.getAdapter().getItem(position).toString();
                if(ResourceUtil.getString(R.string.family_invite_member_del).equals(content)||
                        ResourceUtil.getString(R.string.family_invite_member_cancel).equals(content)){
                    deleteRecord();
                }else if(ResourceUtil.getString(R.string.family_invite_member_again).equals(content)){
                    resetInvite();
                }
                menu.dismiss();
            }
        });
        menu.showAtBottom(v);

    }
    /**
     * Sends the invite again through auditApply with the current family id and the invited user's
     * user_id.
     */
    private void resetInvite(){
        loadingDialog.showLoading(ResourceUtil.getString(R.string.family_invite_men_ing));
        // The item and the adapter position are captured before the request because a RecyclerView
        // holder can be rebound to another item while the call is pending. The success path
        // updates the captured object, not whatever the holder shows at that time.
        final FamilyInviteInfo target = item;
        final int requestPosition = getAdapterPosition();
        FamilyServiceHolder.getService().auditApply("resetInvite", FamilyManager.getId(), item.user_id, new ResultCallback() {
            @Override
            public void onResultCallback(int requestCode, Object result) {
                int error = requestCode;
                Boolean boolVal = (Boolean) result;
                    handleResult(error,boolVal);
            }
            private void handleResult(int error,Boolean boolVal){
                loadingDialog.hideLoading();
                // Each known response code maps to its own message resource. Code 407 opens the
                // invite dialog for the phone instead, and any other code shows the generic
                // failure text.
                if(200==error ){
                    // The status is changed in place on the item object before the event is
                    // dispatched, so listeners receive it already set back to new.
                    target.status="new";
                    ArrayMap<Integer, FamilyInviteInfo> datas = new ArrayMap<Integer, FamilyInviteInfo>(1);
                    // The current adapter position is used while this holder still shows the same
                    // item; otherwise the position from the request is used. The event carries a
                    // one-entry map from that position to the item.
                    int position = item == target ? getAdapterPosition() : -1;
                    datas.put(position != -1 ? position : requestPosition, target);
                    FamilyServiceHolder.getService().dispatchResult(9,datas);//RESET
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_su));
                }else if(404==error){
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_failed_404));
                }else if(406==error){
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_failed_406));
                }else if(505==error){
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_failed_505));
                }else if(407==error){
                    DialogHelper.showInviteDialog(context,item.phone, 2).show();
                }else{
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_failed));
                }
            }
        });
    }

    /**
     * Deletes the invitation by its invite_id. On success the message is shown first and the item
     * is dispatched afterwards.
     */
    private void deleteRecord(){
        loadingDialog.showLoading(ResourceUtil.getString(R.string.family_invite_men_delrecord_ing));
        FamilyServiceHolder.getService().deleteUser("deletedRecord", item.invite_id, new ResultCallback() {
            @Override
            public void onResultCallback(int requestCode, Object result) {
                int error = requestCode;
                String boolVal = (String) result;
                handleResult(error,boolVal);
            }
            private void handleResult(int error,String boolVal){

                loadingDialog.hideLoading();
                if(200==error ){
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_delrecord_su));
                    FamilyServiceHolder.getService().dispatchResult(10,item);//DEL
                }else if(403==error){
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_delrecord_failed_403));
                }else if(501==error){
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_delrecord_failed_501));
                }else{
                    loadingDialog.showMessage(ResourceUtil.getString(R.string.family_invite_men_delrecord_failed));
                }
            }
        });
    }
}
