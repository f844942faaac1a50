/*
 * Binds one confirmed family member into a row: role label and colour, name, contact and avatar. A
 * tap opens the member detail screen with the member passed as an intent extra under the key
 * member. A long press opens the member management menu, but only for a family head looking at
 * someone else's row.
 */
package com.cydalin.ui.settings.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.settings.activity.FamilyMemInfoActivity;
import com.cydalin.ui.settings.utils.FamilyMemberActions;

/**
 * 家庭成员详情
 */
public class FamilyMemberHolder extends BaseFamilyHolder<FamilyMemberInfo> {

    public FamilyMemberHolder(Context context, View itemView) {
        super(context, itemView);
    }
    @Override
    protected String getStatusText() {
        // Only the role family_member is labelled as a member. Every other role value, null
        // included, gets the head label here and the main colour in getStatusColor.
        if("family_member".equals(item.role))
            return ResourceUtil.getString(R.string.familymag_member);
        else
            return ResourceUtil.getString(R.string.familymag_header);
    }

    @Override
    protected int getStatusColor() {
        if("family_member".equals(item.role))
            return R.color.public_color_text_explain;
        else
            return R.color.public_color_main;
    }

    @Override
    protected String getName() {
        return StringUtils.isEmpty(item.name)?"":item.name;
    }

    /**
     * The phone is used when it is not empty; otherwise the email is used.
     */
    protected String getContactText(){
        String contacter = StringUtils.isEmpty(item.phone)?item.email:item.phone;
        return "("+contacter+")";
    }


    @Override
    protected CharSequence getPhoneText() {
        return getContactText();
    }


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

    @Override
    protected void onItemClick(View v) {
        if(item==null )
            return;
        Intent intent = new Intent(context,FamilyMemInfoActivity.class);
        intent.putExtra("member", item);
        context.startActivity(intent);
    }

    @Override
    protected void onLongPress(View v) {
        if(item==null )
            return;

        // The menu appears only when the current user is the family head, the session holds user
        // info, and the row's user_id differs from the current user's, so a head cannot open it on
        // their own entry.
        UserSession session=ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo=session.getUserInfo();
        boolean flag= FamilyManager.isFamilyHead();
        if(flag&&null!=userInfo&&item.user_id!=userInfo.user_id){
            FamilyMemberActions.showMemberMenu(v, (Activity) context, item);
        }
    }
}
