package com.cydalin.ui.usr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.AndroidLogger;
import com.cydalin.common.log.FileLogger;
import com.cydalin.common.log.Logger;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.contract.UpgradeSource;
import com.cydalin.spotmau.upgrade.contract.UpgradeView;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.settings.dialog.ShareDialogFragment;
import com.cydalin.ui.settings.utils.ShareHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseSpotmauActivity implements View.OnClickListener {
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * results that carry this code.
     */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1003;

    private CustomTitlebar titleBar;
    private ImageView aboutLogo;
    private TextView copyrightText;
    private TextView versionText;
    private RelativeLayout upgradeLayout;
    private ImageView upgradeNewBadge;
    public int devModeTapCount;
    public int copyrightTapCount;
    /**
     * Version taps made no more than 10 seconds apart. onPause does not clear it; a gap of more
     * than 10 seconds restarts the count at 1.
     */
    public int versionTapCount;
    private IAppSettingManager settingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before the content view is set, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        settingManager = AppSettings.getInstance();
        // Each new instance starts both hidden sequences from zero.
        devModeTapCount = 0;
        copyrightTapCount = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public BasePresenter getPresenter() {
        // The screen has no presenter; all its logic lives in this activity.
        return null;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_about_titlebar);
        titleBar.showBackAndTitle(ResourceUtil.getString(R.string.about_title));
        // Only the left image button reacts, and it closes the screen the same way the system back
        // action does.
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                if (type == CustomTitlebar.ButtonType.LeftimgBtn){
                    finish();
                }
            }
        });

        upgradeLayout= (RelativeLayout) findViewById(R.id.rl_about_upgrade);
        upgradeNewBadge=(ImageView) findViewById(R.id.iv_about_upgradenew);

        aboutLogo = (ImageView) findViewById(R.id.iv_about);
        versionText = (TextView) findViewById(R.id.tv_version_code);
        versionText.setText("当前版本： V" + AppInfoUtil.getVersionName(this, getPackageName()));

        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appVerName = AppInfoUtil.getVersionName(AboutActivity.this, getPackageName());
                int appVerCode = AppInfoUtil.getVersionCode(AboutActivity.this, getPackageName());
                Logs.debug("AboutActivity", "--------app-----v@" + appVerName + "-" + appVerCode);
                try {
                    long currentTime = System.currentTimeMillis();
                    // lastVersionTapTime starts at 0, so the first tap always falls outside the
                    // 10-second window and sets the count to 1. Later taps add 1 only while each
                    // arrives within 10 seconds of the previous one.
                    if (currentTime - lastVersionTapTime > 10 * 1000) {
                        versionTapCount = 1;
                    } else {
                        versionTapCount++;
                    }
                    lastVersionTapTime = currentTime;
                    // With quick taps, tap 10 shows the version name and code in a toast, and tap
                    // 15 shows a countdown of 20 - 15 = 5.
                    if (10 == versionTapCount) {
                        ToastUtils.showShort(AboutActivity.this,"version:" +appVerName + "-" + appVerCode);
                    } else if (versionTapCount == 15) {
                        showError(getResources().getString(R.string.change_log_printer_countdown, "" + (20 - versionTapCount)));
                    } else if (versionTapCount > 20) {
                        showLogModeHint();
                    } else if (versionTapCount == 20) {
                        // On tap 20 the logging config gets an extra tag and is flushed. Then the
                        // current log-output mode is shown and the count goes back to 0, so
                        // another 20 quick taps are needed to repeat this.
                        Logs.getConfig().setExtraTags("CoapPx-MonitorCt");
                        Logs.getConfig().flush();
                        showLogModeHint();
                        versionTapCount = 0;
                    }
                    Logs.debug("AboutActivity", "logPrinterCount:" + versionTapCount);
                } catch (Exception e) {
                }
            }
        });

        aboutLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devModeTapCount++;
                // Taps 1–10 only log. Taps 11–19 show a countdown, for example 20 - 11 = 9 on tap
                // 11. Tap 20 enables debug. Any later tap just repeats the mode message.
                if (20 < devModeTapCount) {
                    showError("当前已处于灰度测试模式");
                } else if (devModeTapCount == 20) {
                    settingManager.setDebug(true);
                    showError("当前已处于灰度测试模式");
                    copyrightTapCount = 0;
                } else if (10 < devModeTapCount) {
                    showError(getResources().getString(R.string.show_dev_countdown, "" + (20 - devModeTapCount)));
                }
                Logs.debug("AboutActivity", devModeTapCount + " hitCount to test");
            }
        });

        copyrightText = (TextView) findViewById(R.id.tv_copyright);
        copyrightText.setText(AppContext.getInstance().getAppConfig().getCopyrightText());
        copyrightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyrightTapCount++;
                // Only the 20th tap switches debug off and clears the logo counter, so the logo
                // sequence can turn debug on again. Taps after the 20th only log.
                if (copyrightTapCount <= 20 && copyrightTapCount == 20) {
                    settingManager.setDebug(false);
                    devModeTapCount = 0;
                }
                Logs.debug("AboutActivity", copyrightTapCount + " hitCount back to normal");
            }
        });

        // Row listeners and the badge are set up once the views above have been found, because
        // updateUpgradeBadge uses upgradeNewBadge.
        bindClickListeners();
        updateUpgradeBadge();
    }

    /**
     * Checks the console logger first. If both loggers are configured, only the console message
     * appears; if neither is, nothing is shown.
     */
    private void showLogModeHint() {
        List<Logger> loggers = Logs.getConfig().getLoggers();
        if (loggers.contains(AndroidLogger.getInstance())) {
            showError("当前已处于控制台输出日志模式");
        } else if (loggers.contains(FileLogger.getInstance())) {
            showError("当前已处于文件输出日志模式");
        }
    }

    /**
     * Time of the previous version tap in milliseconds; it is compared against the 10-second
     * window.
     */
    private long lastVersionTapTime;

    @Override
    protected void onPause() {
        devModeTapCount = 0;
        copyrightTapCount = 0;
        super.onPause();
    }

    private void checkPermissionAndShare() {
        // Runtime permission checks apply from API 23 onward. Older versions hold storage access
        // from install, so they open the share dialog directly.
        if (Build.VERSION.SDK_INT >= 23){
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // The array size matches the list size, so toArray fills it in place. The request is
            // made only when at least one storage permission is missing.
            String[] requested = new String[permissions.size()];
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toArray(requested), REQUEST_CODE_STORAGE_PERMISSION);
            } else {
                showShareDialog();
            }
        } else {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        ArrayList<Integer> shareType = new ArrayList<>();
        // Share type codes are passed to the dialog in exactly this order: 0, 2, 3, 4, 1.
        shareType.add(0);
        shareType.add(2);
        shareType.add(3);
        shareType.add(4);
        shareType.add(1);
        ShareDialogFragment fragment = ShareDialogFragment.newInstance(
            this, ShareHelper.createWebShareParams(this), shareType);
        fragment.show(getSupportFragmentManager(), "share");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            // Only the first result decides. An empty result array, as from a cancelled request,
            // falls through to the denial toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareDialog();
            } else {
                showToast(R.string.permission_req_deny_sd_hint);
            }
        }
        // Passes the result on to the base class after handling, so other request codes still
        // reach it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about_mall:
                openMall();
                break;
            case R.id.rl_about_notice:
                // The notice, privacy and user-agreement URLs come from the app config, and
                // openUrl ignores empty ones.
                String noticeUrl = AppContext.getInstance().getAppConfig().getLegalNoticeUrl();
                openUrl(noticeUrl);
                break;
            case R.id.rl_about_privacy:
                String privacyUrl = AppContext.getInstance().getAppConfig().getHiddenPolicyUrl();
                openUrl(privacyUrl);
                break;
            case R.id.rl_about_share:
                checkPermissionAndShare();
                break;
            case R.id.rl_about_upgrade:
                checkUpgrade();
                break;
            case R.id.rl_about_user:
                String userUrl = AppContext.getInstance().getAppConfig().getUserAgreementUrl();
                openUrl(userUrl);
                break;
        }
    }

    private void openUrl(String url) {
        // An empty or missing URL makes the row click do nothing, instead of opening the web view
        // with no address.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        ActivityLauncher.openCustomWeb(this, url);
    }

    private void openMall() {
        String mallUrl = AppContext.getInstance().getAppConfig().getMallUrl();
        if (StringUtils.isEmpty(mallUrl)) {
            return;
        }
        ActivityLauncher.openUrlInBrowser(this, mallUrl);
        // The usage event is logged only after the browser has been launched, never on the
        // empty-URL early return.
        UsageLogger.uploadBehaviorEvent("guanyu", "guanyu", "guanyu-shop", 1, null);

    }

    private void checkUpgrade() {
        // Shows a progress message at once; the result arrives later through the callback set
        // below.
        showMessage(ResourceUtil.getString(R.string.upgrade_result_progress));
        UpgradeView upgradeView = ComponentHub.getComponent(UpgradeView.class);
        // Setting the callback replaces any earlier one on the shared upgrade source. Each
        // upgrade-row click registers a callback bound to this activity.
        upgradeView.getSource().setCallback(new UpgradeSource.Callback() {

            @Override
            public void onResult(int resultCode, VersionInfo newVer) {
                showLoading();
                // -3: check failed, 3: new version available, 4: already up to date
                switch (resultCode) {
                    case -3:
                        ToastUtils.showResText(AboutActivity.this, R.string.upgrade_result_failure, 0);
                        Logs.info("AboutActivity", "check error !");
                        break;

                    case 3:
                        // The flag is stored so that updateUpgradeBadge can show the new-version
                        // badge later. The version string goes to UpgradeActivity under
                        // "version_str".
                        AppPrefs.setAppNew(true);
                        Intent intent = new Intent(AboutActivity.this, UpgradeActivity.class);
                        intent.putExtra("version_str", newVer.toString());
                        startActivity(intent);
                        break;

                    case 4:
                        AppPrefs.setAppNew(false);
                        ToastUtils.showResText(AboutActivity.this, R.string.upgrade_result_is_new, 0);
                        break;
                }
            }
        });
        // Marks the upgrade entry as seen, then refreshes the badge from the app-new flag as it
        // stands now. A result that arrives later does not redraw the badge here.
        AppPrefs.setNewLook(true);
        updateUpgradeBadge();
        UsageLogger.uploadBehaviorEvent("guanyu", "guanyu", "guanyu-gengxin", 1, null);
    }

    private void updateUpgradeBadge() {
        // GONE rather than INVISIBLE, so the row keeps no empty space for the badge.
        if (AppPrefs.isAppNew()){
            upgradeNewBadge.setVisibility(View.VISIBLE);
        } else {
            upgradeNewBadge.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        View viewUserProtocol = this.findViewById(R.id.rl_about_user);
        View viewShare = this.findViewById(R.id.rl_about_share);
        View viewMall = this.findViewById(R.id.rl_about_mall);
        View viewNotice = this.findViewById(R.id.rl_about_notice);
        View viewPrivacy = this.findViewById(R.id.rl_about_privacy);
        View viewUpdate = this.findViewById(R.id.rl_about_upgrade);

        viewUserProtocol.setOnClickListener(this);
        viewShare.setOnClickListener(this);
        // The mall row gets a click listener only when enabled. When hidden it stays INVISIBLE,
        // keeping its layout space, and cannot reach openMall.
        if (isMallEnabled()) {
            viewMall.setVisibility(View.VISIBLE);
            viewMall.setOnClickListener(this);
        } else {
            viewMall.setVisibility(View.INVISIBLE);
        }
        viewNotice.setOnClickListener(this);
        viewPrivacy.setOnClickListener(this);
        viewUpdate.setOnClickListener(this);
    }

    private boolean isMallEnabled() {
        // The mall row is disabled here, so bindClickListeners always hides it.
        return false;
    }
}
