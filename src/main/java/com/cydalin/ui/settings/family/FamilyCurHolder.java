/*
 * Row holder for a family the user has applied to join. It shows the family name and image with a
 * fixed hint and no contact text. A grey cancel button withdraws the application, and a successful
 * cancel dispatches code 13 with the item through the family service.
 */
package com.cydalin.ui.settings.family;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyApply;

/**
 * 自定义描述：申请加入的家庭项
 */
public class FamilyCurHolder extends BaseFamilyHolder<FamilyApply>
{
    public FamilyCurHolder(Context context, View view)
    {
        super(context, view);
    }

    @Override
    protected String getName()
    {
        return StringUtils.isBlank(item.name) ? "" : item.name;
    }

    @Override
    protected String getAvatarUrl()
    {
        return resolveUrl(item.image);
    }

    @Override
    protected CharSequence getPhoneText()
    {
        return getEmptyPhone();
    }

    @Override
    protected String getMessage()
    {
        return ResourceUtil.getString(R.string.family_selection_apply_txt_2);
    }

    @Override
    protected boolean isOperateVisible()
    {
        // The styling lives inside isOperateVisible, so the cancel look is reapplied each time the
        // base bindItem asks, which is twice per bind.
        operateView.setText(ResourceUtil.getString(R.string.str_gobal_cancel));
        operateView.setBackgroundResource(R.drawable.style_btn_bg_stroke_gray_normal);
        operateView.setTextColor(context.getResources().getColorStateList(R.color.style_btn_text_color_gray_no_press));
        return true;
    }

    @Override
    protected void onOperateClick(View v)
    {
        cancelJoin();
    }

    //取消申请加入某家庭
    private void cancelJoin()
    {
        loadingDialog.show(ResourceUtil.getString(R.string.family_apply_cancel_loading));
        FamilyServiceHolder.getService().cancelJoinApply("cancelJoinFamily", item.home_id, new ResultCallback()
        {
            @Override
            public void onResultCallback(int status, Object result)
            {
                onCancelResult(status, (String) result);
            }

            public void onCancelResult(int status, String json)
            {
                Logs.debug("FamilyCurController", "cancelJoinFamily:status == " + status);
                loadingDialog.cancel();
                // Any status other than 200 only toasts failure and dispatches nothing.
                if (status != 200)
                {
                    loadingDialog.showToast(R.string.family_apply_cancel_failed);
                }
                else
                {
                    loadingDialog.showToast(R.string.family_apply_cancel_success);
                    FamilyServiceHolder.getService().dispatchResult(13, item);
                }
            }
        });
    }

    @Override
    protected void applyLineRule(boolean isMsg)
    {
        // The argument is ignored and true is always passed, placing the base block under the
        // message; this override runs from the base constructor.
        super.applyLineRule(true);
    }

    //转换为http地址
    private String resolveUrl(String image)
    {
        // Null, empty and http-prefixed values pass through; anything else is treated as a path
        // and expanded by UrlBuilder into a full URL.
        return (TextUtils.isEmpty(image) || image.startsWith("http")) ? image : UrlBuilder.buildHttpUrl(true, image);
    }

    /**
     * 联系方式文本
     */
    protected String getEmptyPhone()
    {
        return "";
    }

}
