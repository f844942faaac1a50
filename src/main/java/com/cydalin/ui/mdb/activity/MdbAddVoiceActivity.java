/*
 * Offers three ways to add a voice for an MdbDevice: a synthesis screen, a recording made with an
 * external recorder app or the in-app record screen, and picking an existing file after an
 * agreement notice. The presenter answers isDialogAllowed and sets recordSaved through
 * setRecordSaved. startRecording and onActivityResult read recordSaved and hasError to decide
 * whether a recorder result is passed back to the presenter. When a recorder returns, the
 * presenter gets either the returned data or a search for recordings made since startTime.
 * showVoiceManager opens the manager screen and closes this one.
 */
package com.cydalin.ui.mdb.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydalin.base.MvpContract;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterActivity;
import com.cydalin.ui.mdb.contract.SettingsContracts;
import com.cydalin.ui.mdb.presenter2.VoiceUploadPresenter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.voice.activity.VoiceSyntheticActivity;

public class MdbAddVoiceActivity extends BasePresenterActivity implements View.OnClickListener, SettingsContracts.SettingsView {


  private ImageButton finishButton;
  private ImageButton recordButton;
  private ImageButton compositeButton;
private ImageButton selectButton;
  /**
   * Read from the "device_id" extra and passed to every usage event and every screen launched from
   * here.
   */
  private String deviceId ;
  /**
   * Set just before a recorder is launched, so findRecentRecording can look only at recordings
   * newer than that launch.
   */
  private long startTime;
  /**
   * Set when no recorder activity could be started; onActivityResult then ignores any result.
   */
  private boolean hasError =false;
  /**
   * Set by the presenter through setRecordSaved; when true, recording goes straight to the in-app
   * screen and recorder results are ignored.
   */
  private boolean recordSaved =false;


  @Override
  public int getLayoutId() {
    return R.layout.activity_add_voice;
  }

  @Override
  protected Presenter initPresenter() {

    // Delegating to createPresenter lets a subclass supply its own VoiceUploadPresenter.
    return createPresenter();
  }

  protected VoiceUploadPresenter createPresenter() {
    return new VoiceUploadPresenter(this);
  }

  @Override
  public void initData() {
    deviceId = getIntent().getStringExtra("device_id");
    DeviceBase deviceBase =  DeviceCenter.getInstance().getDevice(deviceId);
    // The id must resolve to an MdbDevice; the return after finish keeps the buttons from being
    // looked up and wired for a screen that is closing.
    if(!(deviceBase instanceof MdbDevice)) {
      showTipToast(R.string.global_invalid_device);
      finish();
      return;
    }

    compositeButton = (ImageButton) findViewById(R.id.btn_voice_composite);
    recordButton = (ImageButton) findViewById(R.id.btn_voice_record);
    selectButton = (ImageButton) findViewById(R.id.btn_voice_select);
    finishButton = (ImageButton) findViewById(R.id.btn_finsh);

    compositeButton.setOnClickListener(this);
    recordButton.setOnClickListener(this);
    selectButton.setOnClickListener(this);
    finishButton.setOnClickListener(this);
  }



  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_voice_composite:
        startSynthesis();
      break;
      case R.id.btn_voice_record:
        startRecording();
      break;
      case R.id.btn_voice_select:
        // Once the presenter allows it, the notice is skipped and the upload screen opens at once.
        if (((SettingsContracts.SettingsPresenter) presenter).isDialogAllowed()) {
          uploadVoice();
        } else {
          showNoticeDialog();
        }
      break;
      case R.id.btn_finsh:
        finish();
      break;
    }
  }

  private void startRecording() {
    UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-yuyinluzhi", 1, deviceId);
    // Both fields are reset before any launch so onActivityResult judges this attempt, not a
    // previous one.
    hasError = false;
    startTime = System.currentTimeMillis();
    if(recordSaved){
      openRecordActivity();
    }else{
      try {
        // Builds whose brand string contains the checked name get an explicit recorder component;
        // every other device uses the generic record-sound action.
        if(Build.BRAND.contains("Meizu")){
          startMeizuRecorder();
        }else{
          startSystemRecorder();
        }
      }catch (ActivityNotFoundException ex){
        Logs.error("MdbAddVoiceActivity", Log.getStackTraceString(ex));
        hasError = true;
        openRecordActivity();
      }
    }
  }

  /**
   * OK stays disabled until the checkbox is ticked, and the first nine characters of the agreement
   * text become a link that opens the user agreement page.
   */
  public void showNoticeDialog() {
    final CustomDialog dialog = new CustomDialog(this);
    View viewConfirm = LayoutInflater.from(this).inflate(R.layout.mdb_add_voice_notice,null);
    final CheckBox checkBox =  (CheckBox)viewConfirm.findViewById(android.support.design.R.id.checkbox);
    TextView tvConfirmTextView = (TextView) viewConfirm.findViewById(R.id.agree_tv);
    SpannableString spannable = new SpannableString(tvConfirmTextView.getText());
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        openAgreement();
      }
      public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
      }
    };
    // The span covers characters 0 to 8 of the layout text, so that text must be at least nine
    // characters long or setSpan throws.
    spannable.setSpan(clickableSpan, 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A highlight color of 0 is fully transparent, so a tapped link gets no colored background.
    tvConfirmTextView.setHighlightColor(0);
    tvConfirmTextView.setText(spannable, TextView.BufferType.SPANNABLE);
    // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
    tvConfirmTextView.setMovementMethod(LinkMovementMethod.getInstance());
    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          dialog.enableRightButton();
        }else {
          dialog.disableRightButton();
        }

      }
    });
    dialog.setContentView(viewConfirm);
    dialog.setTitle(R.string.common_dialog_notice);
    dialog.setButtonTexts(R.string.common_cancel,R.string.common_ok);
    // OK starts disabled; only the checkbox listener above enables it.
    dialog.disableRightButton();

    dialog.setCallback(new CustomDialog.DialogCallback() {

      @Override
      public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {

        switch (buttonType) {
          // This case has no break, so after uploadVoice it runs on into leftButton and the dialog
          // is cancelled too.
          case rightButton: {
            uploadVoice();
          }
          case leftButton:
            dialog.cancel();
            break;
        }

      }
    });
    dialog.show();
  }

  @Override
  public void setRecordSaved(boolean uploaded) {
    recordSaved = uploaded;
  }

  private void uploadVoice() {
    UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-yuyinshangchuan", 1, deviceId);
    ((SettingsContracts.SettingsPresenter) presenter).setDialogAllowed(true);
    ActivityLauncher.openMdbVoiceSelect(this,deviceId);

    finish();
  }

  private void startSynthesis(){
    UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-yuyinhecheng", 1, deviceId);
    Intent intent = VoiceSyntheticActivity.createIntent(this, deviceId);
    startActivity(intent);
  }
  /**
   * Finishing here leaves only the record screen on the stack, so a late recorder result never
   * reaches this activity.
   */
  private void openRecordActivity() {


    Intent intent = new Intent(this, MdbRecordVoiceActivity.class);
    intent.putExtra("device_id",deviceId);
    startActivity(intent);
    finish();
  }

  //开启系统录音机录播
  private void startSystemRecorder(){
    Intent mIntent = new Intent("android.provider.MediaStore.RECORD_SOUND");
    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Request code 1010 is matched in onActivityResult, where the returned data, if any, goes to
    // the presenter.
    startActivityForResult(mIntent,1010);

  }

  //魅族系统录音机录播
  private void startMeizuRecorder() {
    Intent intent = new Intent();
    ComponentName cn = new ComponentName("com.android.soundrecorder","com.android.soundrecorder.MzRecorderActivity");
    intent.setComponent(cn);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // The result of request 1012 never reads its data; it always leads to a search by startTime.
    startActivityForResult(intent,1012);
  }

  private void openAgreement() {
    ActivityLauncher.openCustomWeb(this, AppContext.getInstance().getAppConfig().getUserAgreementUrl());
  }

  @Override
  public void showVoiceManager() {
    ActivityLauncher.openMdbVoiceManager(this,deviceId);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logs.debug("MdbAddVoiceActivity","requestCode == " + requestCode + ", resultCode == " + resultCode + ", mIsErr == " + hasError);
    // A failed launch or an already saved recording means there is nothing to hand to the
    // presenter.
    if(hasError || recordSaved){
      return;
    }
    switch (requestCode) {
      case 1010:

        // Example: the recorder returns RESULT_OK with data, so onVoiceSelected gets it; on cancel
        // or null data the presenter searches for files recorded since startTime instead.
        if (resultCode == RESULT_OK&& data!=null) {
          ((SettingsContracts.SettingsPresenter) presenter).onVoiceSelected(data,deviceId);
        } else {
          ((SettingsContracts.SettingsPresenter) presenter).findRecentRecording(startTime,deviceId);

        }
      break;
      case 1012:
        ((SettingsContracts.SettingsPresenter) presenter).findRecentRecording(startTime,deviceId);
      break;
    }
  }
}
