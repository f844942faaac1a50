/*
 * Row holder for a pending request to join the current family, showing the applicant's name,
 * avatar, contact and a fixed hint. Its always-visible operate button opens a menu to approve,
 * reject, or reject and blacklist. Blacklisting asks for confirmation, sends the reject audit and,
 * only after that succeeds, sends a separate addBlackUser request. Each outcome is reported
 * through the service's dispatchResult with a numeric code and the item. A loading dialog is shown
 * for the length of each request.
 */
package com.cydalin.ui.settings.family;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.HomeApplyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;

/**
 * 自定义描述：家庭 申请通知
 */
public class FamilyApplyHolder extends BaseFamilyHolder<HomeApplyInfo>
{
    public FamilyApplyHolder(Context context, View view)
    {
        super(context, view);
    }

    @Override
    protected String getName()
    {
        return  StringUtils.isBlank(item.username) ? "" : item.username;
    }

    @Override
    protected String getAvatarUrl()
    {
        String img = item.avatar;
        // Blank or already absolute values pass through unchanged; a relative path is expanded by
        // UrlBuilder.buildHttpUrl(true, ...). Since the test is the plain http prefix, https URLs
        // also pass through.
        return StringUtils.isBlank(img) || img.startsWith("http") ? img : UrlBuilder.buildHttpUrl(true, img);
    }
    @Override
    protected String getSignature()
    {
        return item.md5_file;
    }

    @Override
    protected String getMessage()
    {
        return ResourceUtil.getString(R.string.family_apply_msg_hint);
    }

    @Override
    protected CharSequence getPhoneText()
    {
        return getContactText();
    }

    /**
     * get the text should show in the item
     */
    protected String getContactText()
    {
        // Phone is used when not blank, else email; e.g. phone 123 gives (123).
        return "(" + (StringUtils.isBlank(item.phone) ? item.email : item.phone) + ")";
    }

    @Override
    protected void onOperateClick(View v)
    {
        showAuditMenu(v);
    }

    private void showAuditMenu(View v)
    {
        String[] menuItems = ResourceUtil.getStringArray(R.array.family_apply_menu);
        final ListPopupMenu menu = new ListPopupMenu((Activity) context, menuItems);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View menuView, int position, long id)
            {
                // Positions follow the family_apply_menu array order: 0 approves, 1 rejects, 2
                // rejects and blacklists. Any other position only dismisses the menu.
                switch (position)
                {
                    case 0:
                        audit("approve", false);
                        break;
                    case 1:
                        audit("reject", false);
                        break;
                    case 2:
                        audit("reject", true);
                        break;
                }
                menu.dismiss();
            }
        });
        menu.showAtBottom(v);
    }

    private void sendAudit(final String audit, final boolean addBlack)
    {
        // This dialog is cancelled in the callback whatever the status.
        loadingDialog.show(ResourceUtil.getString(R.string.familymag_audit_applys_ing));

        //审核某人的加入申请
        FamilyServiceHolder.getService().joinHome("auditapply", FamilyManager.getId(),
                item.user_id, audit, new ResultCallback()
                {
                    @Override
                    public void onResultCallback(int status, Object result)
                    {
                        // The result is cast to String, so the service must deliver the response
                        // body as a String.
                        onAuditResult(status, (String) result);
                    }

                    public void onAuditResult(int status, String json)
                    {
                        Logs.verbose("FamilyApplyHolder", "auditApply:" + status + json);
                        loadingDialog.cancel();
                        if (200 == status)
                        {
                            // A plain audit dispatches 4 for approve and 5 for reject, then toasts
                            // success. The blacklist variant shows no toast here and goes on to
                            // addToBlacklist.
                            if (!addBlack)
                            {
                                if ("approve".equals(audit)){
                                    FamilyServiceHolder.getService().dispatchResult(4, item);
                                } else {
                                    FamilyServiceHolder.getService().dispatchResult(5, item);
                                }
                                loadingDialog.showToastText(ResourceUtil.getString(R.string.familymag_audit_succ));
                            }
                            else
                            {
                                addToBlacklist();
                            }
                        }
                        else
                        {
                            // 403 is handled apart from other failures: it shows the
                            // familymag_cancel_apply text with the applicant's name and still
                            // dispatches 5, the same code as a successful reject.
                            if (403 == status)
                            {
                                loadingDialog.showToastText(ResourceUtil.formatString(R.string.familymag_cancel_apply, new Object[]{item.username}));
                                FamilyServiceHolder.getService().dispatchResult(5, item);
                            }
                            else
                            {
                                // Any other status toasts the failure text that matches what was
                                // attempted.
                                if (!addBlack)
                                {
                                    loadingDialog.showToastText(ResourceUtil.getString(R.string.familymag_audit_fail));
                                }
                                else
                                {
                                    loadingDialog.showToastText(ResourceUtil.getString(R.string.familymag_addblack_fail));
                                }
                            }
                        }
                    }
                });
    }

    public void audit(final String audit, final boolean addBlack)
    {
        if (addBlack)
        {
            // Blacklisting goes through the confirm dialog first, and the audit is sent only when
            // the dialog reports Boolean true.
            CustomDialog dialog = DialogHelper.showAddBlackDialog(false, context, null, new ResultCallback()
            {
                @Override
                public void onResultCallback(int status, Object result)
                {
                    onConfirm(status,(Boolean) result);
                }

                public void onConfirm(int result, Boolean otherParam)
                {
                    if (otherParam)
                    {
                        sendAudit(audit, addBlack);
                    }
                }
            });
            // If no dialog is returned, nothing is shown and no request is sent.
            if (dialog != null)
            {
                dialog.show();
            }
        }
        else
        {
            sendAudit(audit, addBlack);
        }
    }

    public void addToBlacklist()
    {

        loadingDialog.show(ResourceUtil.getString(R.string.familymag_addblack_ing));

        FamilyServiceHolder.getService().addBlackUser("addBlackUser", FamilyManager.getId(), item.user_id, new ResultCallback()
        {
            @Override
            public void onResultCallback(int status, Object result)
            {
                onBlacklistResult(status, (String) result);
            }

            public void onBlacklistResult(int status, String json)
            {
                Logs.verbose("FamilyApplyHolder", "addBlackUser:" + status + json);
                loadingDialog.cancel();
                // This is reached only after the reject succeeded, so a blacklist failure still
                // dispatches 5 as for a plain reject, while success dispatches 6.
                if (200 == status)
                {
                    FamilyServiceHolder.getService().dispatchResult(6, item);
                }
                else
                {
                    FamilyServiceHolder.getService().dispatchResult(5, item);
                    loadingDialog.showToastText(ResourceUtil.getString(R.string.familymag_addblack_fail));
                }
            }
        });
    }

    @Override
    protected boolean isOperateVisible()
    {
        // Always true, so every application row shows the operate button and hides the arrow.
        return true;
    }
}
