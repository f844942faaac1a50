/*
 * Scans a QR code and resolves it either to a user, when the intent extra type is 1, or to a
 * family. The result text is split on '#'. The second part must exist and must not be the other
 * mode's tag, and the first part is parsed as an int id. A member search fetches base user info
 * and opens SearchMemInfoActivity for a result; when that result is OK, a type 1 result is passed
 * back. A family search fetches the family by id and opens the apply-to-join screen, saying
 * whether the user is already bound according to the list fetched at start. Each failure shows a
 * toast and calls scheduleRestart.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.settings.activity.SearchMemInfoActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

public class QrCodeFamilySearchActivity extends BaseQrScanActivity
{

    /**
     * Filled asynchronously by clearDecodeFormats, and only in family mode. It stays null in
     * member mode or until the reply arrives, and while null isFamilyBound answers false.
     */
    private List<FamilyInfo> familyList;

    private boolean isMemberSearch = false;
    private boolean fromGuide = false;

    @Override
    protected void initView()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing intent or missing extras leaves both flags false, which means a family
            // search that did not start from the guide.
            isMemberSearch = intent.getIntExtra("type", -1) == 1;
            fromGuide = intent.getBooleanExtra("from_guide", false);
        }

        // Only family mode needs the bound-family list, which is used later to set the flag for
        // the join screen.
        if (!isMemberSearch)
        {
            clearDecodeFormats();
        }

    }

    @Override
    protected void setTitleBar(CustomTitlebar titleBar)
    {
        titleBar.showBackAndTitle(ResourceUtil.getString(isMemberSearch ? R.string.searchmem_title : R.string.family_join_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener()
        {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view)
            {
                switch (buttonType)
                {
                    case LeftimgBtn:
                    {
                        finish();
                        break;
                    }
                }
            }
        });

        titleBar.setBottomLineVisibility(false);
        titleBar.setTitleTxtColors(ResourceUtil.getColor(R.color.public_color_white));
        titleBar.setBackImg(R.drawable.btn_titlebar_back_white);
    }

    @Override
    protected String getScanHint()
    {
        return ResourceUtil.getString(isMemberSearch ? R.string.qr_member_search_scan_code_hint : R.string.qr_family_search_scan_code_hint);
    }

    private String showScanHint()
    {
        return ResourceUtil.getString(isMemberSearch ? R.string.qr_member_search_no_scan_result : R.string.qr_family_search_no_scan_result);
    }

    @Override
    protected void handleResultText(String resultText)
    {
        if (TextUtils.isEmpty(resultText))
        {
            ToastUtils.showShort(this, showScanHint());
            scheduleRestart();
            return;
        }
        // Example: "42#homeid" gives "42" and "homeid", accepted in family mode and rejected in
        // member mode. "42" alone, or "42#" after split drops the trailing empty string, has
        // length 1 and counts as empty. Any second part other than the opposing tag, such as
        // "42#x", goes on to the search.
        String[] resultInfo = resultText.split("#");
        if (resultInfo.length <= 1)
        {//空
            ToastUtils.showShort(this, showScanHint());
            scheduleRestart();
            return;
        } else if (!isMemberSearch && null != resultInfo[1] && resultInfo[1].equals("userid"))
        {//搜索家庭中出现用户码
            ToastUtils.showShort(this, R.string.qr_family_search_scan_wrong_result);
            scheduleRestart();
            return;
        } else if (isMemberSearch && null != resultInfo[1] && resultInfo[1].equals("homeid"))
        {//搜索用户中出现家庭码
            ToastUtils.showShort(this, R.string.qr_member_search_scan_wrong_result);
            scheduleRestart();
            return;
        } else
        {//正常处理结果
            // A non-numeric id or one outside int range gets the wrong-result toast for the
            // current mode.
            try
            {
                int id = Integer.parseInt(resultInfo[0]);
                search(id);
            } catch (NumberFormatException e)
            {
                ToastUtils.showShort(this, isMemberSearch ? R.string.qr_member_search_scan_wrong_result : R.string.qr_family_search_scan_wrong_result);
                scheduleRestart();
            }
        }

    }

    private void search(int id)
    {
        if (isMemberSearch)
        {
            searchMember(id);
        } else
        {
            searchHome(id);
        }
    }

    // 搜索用户
    private void searchMember(final int userId)
    {
        showMessage(ResourceUtil.getString(R.string.family_search_loading));
        Logs.debug("QrCodeFamilySearchActivity", "searchMember:userId=" + userId);
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // The reply calls showLoading first in both outcomes. Only errcode 200 with non-null info
        // opens the member screen; anything else shows a toast and restarts the scan.
        userSession.getUserConfig().fetchUserBaseInfo("getUserBaseInfo", userId, new ResultCallback<UserBaseInfo>()
        {
            @Override
            public void onResultCallback(int errcode, UserBaseInfo userBaseInfo)
            {
                handleUserInfo(errcode, userBaseInfo);
            }

            public void handleUserInfo(int errcode, UserBaseInfo userBaseInfo)
            {
                showLoading();
                if (errcode == 200 && userBaseInfo != null)
                {
                    openMemberInfo(userBaseInfo);
                } else
                {
                    ToastUtils.showShort(QrCodeFamilySearchActivity.this, R.string.qr_member_search_no_family_found);
                    scheduleRestart();
                }

            }

        });


    }

    /**
     * Request code 1230 ties this launch to the branch in onActivityResult.
     */
    private void openMemberInfo(UserBaseInfo userBaseInfo)
    {
        Intent intent = new Intent(this, SearchMemInfoActivity.class);
        intent.putExtra("user", userBaseInfo);
        startActivityForResult(intent, 1230);
    }

    /**
     * The scanner finishes right after launching, so it is not returned to.
     */
    private void openFamilyInfo(FamilyInfo familyInfo)
    {
        ActivityLauncher.openApplyJoinFamily(this, familyInfo, isFamilyBound(familyInfo.id), fromGuide);
        finish();
    }

    // 搜索家庭
    private void searchHome(final int homeId)
    {
        showMessage(ResourceUtil.getString(R.string.family_search_loading));
        Logs.debug("QrCodeFamilySearchActivity", "searchHome:homeId=" + homeId);
        FamilyServiceHolder.getService().getFamilyById("get_base_info", homeId, new ResultCallback<FamilyInfo>()
        {
            @Override
            public void onResultCallback(int errcode, FamilyInfo familyInfo)
            {
                handleFamilyInfo(errcode, familyInfo);
            }

            public void handleFamilyInfo(int errcode, FamilyInfo familyInfo)
            {
                Logs.debug("QrCodeFamilySearchActivity", "searchHome:" + familyInfo);
                // In this callback showLoading runs after the branch, not before it as in the
                // member search.
                if (errcode == 200 && familyInfo != null)
                {
                    openFamilyInfo(familyInfo);
                } else
                {
                    ToastUtils.showShort(QrCodeFamilySearchActivity.this, R.string.qr_family_search_no_family_found);
                    scheduleRestart();
                }
                showLoading();

            }

        });
    }

    private void clearDecodeFormats()
    {
        //获取用户所属的家庭列表（已加入）
        FamilyServiceHolder.getService().getHomesByUser("get_family_user_bind", new ResultCallback<List<FamilyInfo>>()
        {
            @Override
            public void onResultCallback(int errcode, List<FamilyInfo> list)
            {
                handleFamilyList(errcode, list);
            }

            public void handleFamilyList(int errcode, List<FamilyInfo> list)
            {
                familyList = list;
            }

        });
    }

    /**
     * A linear search by id; it returns false while the list is still null.
     */
    private boolean isFamilyBound(int familyId)
    {
        if (familyList != null)
        {
            for (FamilyInfo familyInfo : familyList)
            {
                if (familyInfo.id == familyId)
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1230 the screen closes whatever the outcome. Only RESULT_OK passes a result
        // with type 1; any other outcome sets no result here.
        if (requestCode == 1230)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Intent result = new Intent();
                result.putExtra("type", 1);
                setResult(Activity.RESULT_OK, result);
            }
            finish();
        }
    }
}
