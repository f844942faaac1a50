/*
 * Shows an available app update and runs its download through an UpgradeController. initListener
 * creates the controller, and initData then uses it to parse the version string passed in the
 * intent extra "version_str". The public show and update methods switch the screen between a
 * button panel (upgrade or later) and a progress panel with a cancel button. A forced update hides
 * the later button and swallows the back key. Destroying the screen asks the controller to cancel
 * the download.
 */
package com.cydalin.ui.usr.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.controller.UpgradeController;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends BaseSpotmauActivity {

    /**
     * Created lazily by showMessage and reused for later messages; showLoading cancels and drops
     * it, so the next message builds a new one.
     */
    private ProgressDialog progressDialog = null;
    private UpgradeController presenter;

    private TextView versionText;
    private TextView versionSizeText;
    private TextView logText;
    private Button upgradeButton;
    private CustomTitlebar titleBar;
    private Button laterButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private TextView progressHint;
    private TextView tipsText;

    private LinearLayout upgradeButtonLayout;
    private LinearLayout progressLayout;
    public String version = null;

    /**
     * Set by showForceUpgrade and cleared by showNormalUpgrade; while it is true, onKeyDown
     * swallows the back key.
     */
    private boolean forceUpdate = false;
    private ImageView logoImage;
    /**
     * Time of the last accepted upgrade tap in milliseconds; it starts at 0, so the first tap
     * passes isClickTooFast.
     */
    private long lastClickTime;

    @Override
    public void initData() {
        Intent intent = getIntent();
        version = intent.getStringExtra("version_str");

        versionText = (TextView) findViewById(R.id.show_upgrade_version);
        versionSizeText = (TextView) findViewById(R.id.show_upgrade_version_size);
        logText = (TextView) findViewById(R.id.show_upgrade_log);
        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        laterButton = (Button) findViewById(R.id.later_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        progressBar = (ProgressBar) findViewById(R.id.upgrade_progress);
        tipsText = (TextView) findViewById(R.id.upgrade_tips);

        upgradeButtonLayout = (LinearLayout) findViewById(R.id.upgrade_button_layout);
        progressLayout = (LinearLayout) findViewById(R.id.upgrade_gress_layout);
        // presenter is only assigned in initListener, so that method must have run before this one
        // or this call throws a NullPointerException.
        presenter.parseUpgradeInfo(version);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a repeated tap inside the debounce window so the permission check and
                // download are not started twice in a row.
                if (isClickTooFast()) {
                    return;
                }
                checkPermissionsAndUpgrade();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelDownload();
            }
        });

        titleBar = (CustomTitlebar) findViewById(R.id.tb_upgrade);
        titleBar.showTitleOnly(ResourceUtil.getString(R.string.update_title));


        progressHint = (TextView) findViewById(R.id.progress_hint);

        logoImage = (ImageView) findViewById(R.id.iv_upgrade_logo);
        logoImage.setImageResource(AppContext.getInstance().getAppConfig().getLogoResId());
    }

    /**
     * On API 23 and later, collects whichever of the two storage permissions are not yet granted
     * and asks for them with request code 1004, which onRequestPermissionsResult matches. The
     * download starts here only when none are missing. Older versions grant them at install, so
     * the download starts at once.
     */
    private void checkPermissionsAndUpgrade() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The array is sized to the list so toArray fills it in place instead of allocating a
            // new one.
            String[] permissions = new String[permissionList.size()];
            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(permissions),
                        1004);
            } else {
                doUpgrade();
            }
        } else {
            doUpgrade();
        }
    }

    private void doUpgrade() {
        presenter.startDownload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1004:
                // Only the first entry of grantResults decides: if it is granted the download
                // starts, otherwise a hint toast is shown. An empty array, as when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doUpgrade();
                } else {
                    showToast(R.string.permission_req_deny_sd_hint);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showForceUpgrade(VersionInfo.VersionItem versionItem) {
        // Shows the button panel and tips but no later button, so upgrading is the only choice
        // offered.
        forceUpdate = true;
        upgradeButtonLayout.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        laterButton.setVisibility(View.GONE);
    }

    public void showNormalUpgrade(VersionInfo versionInfo) {
        forceUpdate = false;
        upgradeButtonLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        laterButton.setVisibility(View.VISIBLE);
    }

    public void showVersionDetail(VersionInfo.VersionItem item) {
        versionText.setText(item.version);
        logText.setText(item.description);
        // A size of zero or less leaves the size text unchanged. Otherwise the size is taken as
        // bytes, turned into mebibytes and rounded to two decimals: 3,000,000 gives 2.8610, times
        // 100 is 286.1, rounded to 286, shown as "2.86M".
        if(item.file_size>0){
            float m = ((float) item.file_size / 1024 / 1024);
            m= Math.round(m*100)/100.0F;
            versionSizeText.setText(m+"M");
        }
    }

    public void showProgressView(){
        upgradeButtonLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);
    }

    public void showUpgradeInfo(VersionInfo versionInfo) {
        // A forced update passes the first entry of versions, so that list must be non-empty in
        // that case.
        if (versionInfo.is_force) {
            showForceUpgrade(versionInfo.versions.get(0));
        } else {
            showNormalUpgrade(versionInfo);
        }
    }

    public void updateProgress(int progress) {
        // Switches to the progress panel on every call, even when the value is out of range; only
        // values from 0 to 100 move the bar and the percent text.
        showProgressView();
        if(progress>=0&&progress<=100){
            progressBar.setProgress(progress);
            progressHint.setText(progress+"％");
        }
    }
    public boolean isClickTooFast(){
        long currentTime=System.currentTimeMillis();
        long t=currentTime - lastClickTime;
        // A tap less than 800 ms after the last accepted one is rejected without moving
        // lastClickTime, so the window counts from the accepted tap. With taps at 0, 500 and 900
        // ms, the one at 500 is dropped and the one at 900 passes. A zero or negative gap, as when
        // the clock steps back, is accepted.
        if( 0<t && t<800){
            return true;
        }
        lastClickTime=currentTime;
        return false;
    }
    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upgrade;
    }

    @Override
    public void initListener() {
        presenter = new UpgradeController(this);
    }

    @Override
    public void showMessage(String msg) {
        // Skips the dialog while the activity is finishing, so no dialog is shown on a window that
        // is going away.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        // Cancels and discards the dialog only while it is showing; a dialog that exists but is
        // hidden is kept for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
    /**
     * 拦截按下返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While forceUpdate is set, the back key is consumed and the screen cannot be left with
        // it; every other case goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && forceUpdate) {
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including after the later button calls finish, so the controller
        // is always told to stop the download when the screen goes away.
        presenter.cancelDownload();
    }
}
