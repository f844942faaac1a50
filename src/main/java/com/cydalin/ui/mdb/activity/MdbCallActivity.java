/*
 * Incoming-call screen that wakes the device, shows over the lock screen and hosts
 * MdbCalledFragment in fl_call_content. The keyguard is disabled in onCreate and re-enabled in
 * onDestroy, so it stays off only while this activity is alive. The back key is swallowed so the
 * call screen cannot be closed with it.
 */
package com.cydalin.ui.mdb.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.config.MdbCalledFragment;
import com.cydalin.ui.mdb.controller.CallController;

public class MdbCallActivity extends BaseSpotmauActivity{

  private CallController presenter;
  private MdbCalledFragment callFragment;
  private BaseFragment currentFragment;
  private KeyguardManager.KeyguardLock keyguardLock;

  @Override
  public int getLayoutId() {
    return R.layout.activity_cateye_call;
  }

  @Override
  public void initData() {
    showCallFragment();
  }

  @Override
  public BasePresenter getPresenter() {
    // Each call builds a new CallController and replaces the field.
    presenter = new CallController(this);
    return presenter;
  }

  @Override
  protected boolean checkReady() {
    final Window window = getWindow();
    // The flags turn the screen on, show the window above the lock screen, dismiss the keyguard
    // and keep the screen on for the whole call.
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    return super.checkReady();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logs.debug("MdbCallActivity", "onCreate: ...");
    keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
            .newKeyguardLock("name");
    // Paired with reenableKeyguard in onDestroy; the field is cleared there so it is re-enabled
    // only once.
    keyguardLock.disableKeyguard();// 解锁屏幕
  }

  @Override
  protected void onDestroy() {
    if (keyguardLock != null) {
      keyguardLock.reenableKeyguard();
      keyguardLock = null;
    }
    super.onDestroy();
  }

  /**
   * Hides any fragment already shown, adds the new one and shows it. commitAllowingStateLoss lets
   * the commit run even after state was saved, at the cost of the change not being restored.
   */
  public void showCallFragment(){
    callFragment = new MdbCalledFragment();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if(currentFragment != null){
      transaction.hide(currentFragment);
    }
    currentFragment = callFragment;
    // A freshly built fragment is never added yet, so this branch always adds it.
    if(!currentFragment.isAdded()){
      transaction.add(R.id.fl_call_content,currentFragment);
    }
    transaction.show(currentFragment);
    transaction.commitAllowingStateLoss();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Returning false without calling super keeps the default back handling from closing the
      // call screen.
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

}
