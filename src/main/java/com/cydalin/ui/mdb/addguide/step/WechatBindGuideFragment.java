/*
 * Last setup-guide step: shows whether an account is bound to the device and offers a finish
 * button, a link to more settings and the binding row. An AccountPresenter over an AccountModel
 * for the device is created once and started in onActivityCreated. It reports through
 * showAccountInfo, which sets the status text and adds a red dot only while the account is unbound
 * and the hint flag is not yet stored. A receiver registered in initViews and removed in
 * onDestroyView listens for bind and unbind broadcasts: a bind makes onStart reload the account,
 * and an unbind resets the row to unbound.
 */
package com.cydalin.ui.mdb.addguide.step;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.addguide.view.AccountView;
import com.cydalin.ui.mdb.addguide.model.AccountModel;
import com.cydalin.ui.mdb.addguide.presenter.AccountPresenter;
import com.cydalin.ui.mdb.config.MdbConfigBaseFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

/**
 * 实现功能：微信绑定总指南 -- 其他设置--微信绑定
 */
public class WechatBindGuideFragment extends MdbConfigBaseFragment implements View.OnClickListener, AccountView {
    private AccountPresenter presenter;

    /**
     * Only a bind broadcast sets this flag and nothing clears it, so every later onStart reloads
     * the account.
     */
    private boolean bindSucceeded;
    private TextView statusView;
    /**
     * openId and nickname are cached from the last showAccountInfo and passed on by startBind.
     * Resetting the row to unbound clears them to null.
     */
    private String openId;
    private String nickname;

    private BindStatusReceiver bindReceiver;

    public static WechatBindGuideFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        WechatBindGuideFragment fragment = new WechatBindGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        CustomTitlebar titlebar = (CustomTitlebar)view.findViewById(R.id.title_bar);
        titlebar.showTitleOnly(ResourceUtil.getString(R.string.mdb_addsuc_guide_wechat_title));

        SettingItemView itemView = (SettingItemView) view.findViewById(R.id.siv_mdb_add_guide_wechat_bind);
        statusView = itemView.getContentTextView();
        statusView.setCompoundDrawablePadding(ResourceUtil.getDimensionPixelSize(R.dimen.public_drawable_padding));
        itemView.setOnClickListener(this);
        Button finishButton = (Button)view.findViewById(R.id.btn_mdb_add_guide_wechat_finish);
        TextView moreTextView = (TextView)view.findViewById(R.id.tv_mdb_add_guide_wechat_more);
        finishButton.setOnClickListener(this);
        moreTextView.setOnClickListener(this);

        SpannableString spanString = new SpannableString(moreTextView.getText());
        UnderlineSpan span = new UnderlineSpan();
        spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreTextView.setText(spanString);

        this.registerBindReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter == null) {
            presenter = new AccountPresenter(this, new AccountModel((MdbDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        this.setPresenter(presenter);
        presenter.start();
    }

    @Override
    public void showAccountInfo(boolean bound, String openId, String nickname) {
        this.nickname = nickname;
        this.openId = openId;
        if (bound) {
            statusView.setText(ResourceUtil.getString(R.string.submsg_wx_guide_bind));
        } else {
            statusView.setText(ResourceUtil.getString(R.string.submsg_wx_guide_unbind));
        }
        // Example: unbound with no stored hint shows the red dot. After a tap stores the hint,
        // showAccountInfo(false, ...) clears it. A drawable id of 0 means no drawable on that
        // side.
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                isHintShown() || bound ? 0 : R.drawable.shape_round_red_alert_small, 0);
    }

    private void registerBindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_bind_action");
        filter.addAction("wx_unbind_action");

        bindReceiver = new BindStatusReceiver();
        // The receiver is registered on the host activity, so onDestroyView unregisters it from
        // that same activity. Nulling the field there keeps a repeated onDestroyView from
        // unregistering twice.
        activity.registerReceiver(bindReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        if (bindReceiver != null) {
            activity.unregisterReceiver(bindReceiver);
            bindReceiver = null;
        }
        super.onDestroyView();
    }

    private void markHintShown() {
        // isHintShown reads the same key and module, defaulting to false, so the dot shows until
        // this runs.
        AppSettings.getInstance().putBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_1", true);
    }

    private boolean isHintShown() {
        return AppSettings.getInstance().getBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_1", false);
    }

    private void startUnbind() {
        ActivityLauncher.openPrivacyPolicy(activity);
    }

    private void startBind() {
        ActivityLauncher.openWeixinUnbind(activity, nickname, openId);
    }

    private void goToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    private void openMoreInfo() {
        ActivityLauncher.openMdbSettings(activity, deviceId);
    }

    @Override
    public void onStart() {
        // onStart runs again when the pages launched from here return, so a bind broadcast
        // received meanwhile triggers a reload.
        super.onStart();
        if (this.bindSucceeded) {
            this.presenter.loadAccount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mdb_add_guide_wechat_finish:
                goToMain();
                break;

            case R.id.siv_mdb_add_guide_wechat_bind:
                // The branch depends on the text shown, not on stored state. Any text other than
                // the bound text takes the first branch.
                if (!statusView.getText().equals(ResourceUtil.getString(R.string.submsg_wx_guide_bind))) {
                    markHintShown();
                    // Since the hint is now stored, this clears the red dot as well as the cached
                    // nickname and openId.
                    showAccountInfo(false, null, null);
                    startUnbind();
                } else {
                    startBind();
                }
                break;

            case R.id.tv_mdb_add_guide_wechat_more:
                openMoreInfo();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mdb_wechat;
    }

    class BindStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("wx_bind_action".equals(intent.getAction())) {
                bindSucceeded = true;
            } else if ("wx_unbind_action".equals(intent.getAction())) {
                // The row is updated only while the host activity exists and is not finishing.
                if (activity != null && !activity.isFinishing()) {
                    showAccountInfo(false, null, null);
                }
            }
        }
    }
}
