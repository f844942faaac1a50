/*
 * Single-device monitor screen that reads the "device_id" extra set by createIntent and places an
 * IpcMonitorFragment for that device in the fragment_monitor container; an empty id shows a toast,
 * and back press simply finishes.
 */
package com.cydalin.ui.ipc.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;

/**
 *  接口单路监控页面
 */
public class IPCSingleActivity extends BaseSpotmauActivity {

    /**
     * The "device_id" extra set here is the key onCreate reads, so callers should start the
     * activity through this method.
     */
    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, IPCSingleActivity.class);
        intent.putExtra("device_id", deviceId);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_single;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceId = getIntent().getStringExtra("device_id");
        if (TextUtils.isEmpty(deviceId)) {
            Toast.makeText(this, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            finish();
        }
        // The fragment is rebuilt on every onCreate, and replace removes whatever fragment the
        // container already holds, including one restored after recreation.
        Fragment fragment = IpcMonitorFragment.newInstance(-1, deviceId, 2, true);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_monitor, fragment);
        transaction.commit();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }
}
