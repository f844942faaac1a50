/*
 * Screen that turns up to 100 typed characters into a voice clip through VoiceManager, shows it in
 * a VoiceItemView, and uploads it under a chosen name for one device. A SyntheticRecord keeps the
 * text and voice type of the last successful synthesis and its local VoiceData. The synthesize
 * button is enabled only while the inputs differ from that record, and the title-bar save only
 * while they match it and audio exists. A successful upload renames the local file, sets saved,
 * opens the device's voice manager screen and finishes; otherwise onDestroy deletes the unsaved
 * file. stopPlayback runs before synthesis, before the rename dialog and in onPause.
 */
package com.cydalin.ui.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.dialog.ModifyNameDialog;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.VoiceItemView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceSyntheticActivity extends BaseSpotmauActivity implements TextWatcher {

    /**
     * The deviceId extra is read back in initView and is used both for the upload and for the
     * screen opened after saving.
     */
    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, VoiceSyntheticActivity.class);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    private CustomTitlebar titleBar;
    private EditText textInput;
    private TextView limitText;
    private SettingItemView voiceTypeItem;
    private Button syntheticButton;
    private VoiceItemView voiceItem;
    private ListPopupMenu voiceTypeDialog;
    private ModifyNameDialog modifyDialog;

    /**
     * Only 1 and 2 are ever assigned, and updateVoiceTypeText shows every value other than 1 as
     * female, so the default 2 appears as female.
     */
    private int voiceType = 2;
    /**
     * Null until the first successful synthesis; after that it is updated in place rather than
     * replaced.
     */
    private SyntheticRecord record;
    private ProgressDialogHelper progressDialog;

    private String deviceId;
    private VoiceManager voiceManager = VoiceManager.getInstance();

    /**
     * Set only by finishWithDevice, and read by onDestroy to decide whether the local clip is
     * kept.
     */
    private boolean saved = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_synthetic;
    }

    @Override
    public void initView() {
        deviceId =  getIntent().getStringExtra("deviceId");
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showTitleAndRight(getResources().getString(R.string.voice_synthetic_title), getResources().getString(R.string.str_gobal_save));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type)
                {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        stopPlayback();
                        showRenameDialog();
                        break;
                }
            }
        });
        // record is still null here, so the save button starts disabled and the short-circuit in
        // isUnchangedRecord never reaches textInput, which is not yet assigned.
        updateTitleBarSave();

        textInput = (EditText) findViewById(R.id.et_voice_text);
        limitText = (TextView) findViewById(R.id.tv_voice_text_limit);
        textInput.addTextChangedListener(this);
        InputFilter[] inputFilters = new InputFilter[1];
        // The 100-character cap must match the 100 shown by updateCountText; change both together.
        inputFilters[0] = new InputFilter.LengthFilter(100);
        textInput.setFilters(inputFilters);
        updateCountText(0);

        voiceTypeItem = (SettingItemView) findViewById(R.id.siv_voice_type);
        voiceTypeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceTypePicker();
            }
        });

        updateVoiceTypeText();

        syntheticButton = (Button) findViewById(R.id.btn_synthetic);
        syntheticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                // The button is only clickable in the states allowed by updateSubmitEnabled, so
                // this runs with non-empty text or with inputs that differ from the record.
                synthesize(textInput.getText().toString(), voiceType);
            }
        });
        voiceItem = (VoiceItemView) findViewById(R.id.miv_voice);
        voiceItem.setLineVisible(false);
    }

    private void finishWithDevice() {
        // Set before finish so onDestroy keeps the file that saveVoice has just renamed.
        saved = true;
        ActivityLauncher.openMdbVoiceManager(this, deviceId);
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onPause() {
        stopPlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // record.voiceData always points at the newest synthesized file, so leaving without a
        // successful save removes it.
        if(!saved && record != null && record.voiceData != null) {
            //未存储
            File file = new File(voiceManager.getFilePath(record.voiceData));
            file.delete();
        }
        super.onDestroy();
    }

    private void showVoiceTypePicker() {
        // Created once and reused, so the item listener is attached only the first time.
        if(voiceTypeDialog == null) {
            voiceTypeDialog = new ListPopupMenu(this, getResources().getStringArray(R.array.voice_synthetic_type_array));
            voiceTypeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // list position 0 selects type 2 (female), position 1 selects type 1 (male)
                    int type = -1;
                    switch (position)
                    {
                        case 0:
                            type = 2;
                            break;
                        case 1:
                            type = 1;
                            break;
                    }
                    // Any position other than 0 or 1 leaves voiceType as it is, but the popup is
                    // still dismissed.
                    if(type != -1) {
                        voiceType = type;

                        updateVoiceTypeText();
                        updateSubmitEnabled();
                        // For example, after synthesizing "hi" with type 2, picking male makes the
                        // inputs differ from the record, which enables synthesize and disables
                        // save.
                        updateTitleBarSave();
                    }


                    voiceTypeDialog.dismiss();
                }
            });
        }
        voiceTypeDialog.showAtBottom(getWindow().getDecorView());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including text cut short by the length filter, so the counter and
        // both buttons follow the current text.
        updateCountText(s.length());
        updateSubmitEnabled();
        updateTitleBarSave();
    }

    private void updateCountText(int count) {
        limitText.setText(String.format(Locale.getDefault(), "%d/%d", count, 100));
    }

    private void updateVoiceTypeText() {
        if(voiceType == 1) {
            voiceTypeItem.getContentTextView().setText(R.string.voice_synthetic_voice_type_male);
        } else {
            voiceTypeItem.getContentTextView().setText(R.string.voice_synthetic_voice_type_female);
        }
    }

    /**
     * Before any synthesis only non-empty text is required. Afterwards, for a record of "hello"
     * with type 2, the button stays disabled until the text or the type changes.
     */
    private void updateSubmitEnabled() {
        boolean enabled;
        if(record == null) {
            enabled = textInput.length() > 0;
        } else {
            enabled = !isUnchangedRecord();

        }
        syntheticButton.setEnabled(enabled);
    }

    private boolean isUnchangedRecord() {
        // record.text comes from getText().toString(), so it is never null here.
        return record != null && record.text.equals(textInput.getText().toString()) && record.voiceType == voiceType;
    }

    /**
     * 更新保存按钮状态
     */
    private void updateTitleBarSave() {
        boolean enabled;
        // Save needs audio whose text and type match the screen, so the uploaded clip always
        // matches what the user sees.
        enabled = record != null && record.voiceData != null && isUnchangedRecord();
        titleBar.setRightEnable(enabled);
    }

    /**
     * 合成音频
     * @param text 文本
     * @param voiceType 声音类型
     */
    private void synthesize(final String text, final int voiceType) {
        // The progress dialog is shared with saveVoice and created lazily by whichever runs first.
        if(progressDialog == null) {
            progressDialog = new ProgressDialogHelper(this);
        }
        progressDialog.show(getString(R.string.voice_synthetic_in_progress));

        String path = voiceManager.getVoiceDir();
        voiceManager.synthesizeVoice(text, voiceType, path, new ResultCallback() {
            @Override
            public void onResultCallback(int ret, Object rspData) {
                VoiceData data = (VoiceData) rspData;
                handleResult(ret, data);
            }

            public void handleResult(int ret, VoiceData data) {
                progressDialog.cancel();
                // Success needs both code 200 and non-null data. On any failure the record and its
                // previous file are left as they were.
                if(ret == 200 && data != null) {
                    //成功
                    if(record != null) {
                        //原有的记录需删除文件
                        if(record.voiceData != null) {
                            // The previous clip's file is deleted before the new data takes its
                            // place, so only one unsaved file exists at a time.
                            File f = new File(voiceManager.getFilePath(record.voiceData));
                            f.delete();
                            record.voiceData = null;
                        }
                        record.text = text;
                        record.voiceType = voiceType;

                    } else {
                        record = new SyntheticRecord(text, voiceType);
                    }
                    // The clip is named with the current date in yyyy-MM-dd format, using
                    // SimpleDateFormat's default locale.
                    data.setName(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    record.voiceData = data;

                    // The inputs now match the record, so synthesize becomes disabled and save
                    // enabled.
                    updateSubmitEnabled();
                    updateTitleBarSave();
                    showVoiceItem(record.voiceData);


                } else if (ret == 400){
                    //失败-参数
                    showTipToast(R.string.voice_synthetic_fail_params);
                } else if (ret == 1004) {
                    showTipToast(R.string.network_error);
                } else {
                    //失败-其它
                    showTipToast(R.string.voice_synthetic_fail);
                }
            }
        });


    }

    private void showVoiceItem(VoiceData data) {
        voiceItem.setVisibility(View.VISIBLE);
        voiceItem.setContent(data);
        voiceItem.setSynStatus(false);
    }

    private void stopPlayback() {
        voiceManager.stopRecording();
    }

    /**
     * Mutable holder for the last synthesis result. voiceData stays null until a synthesis
     * succeeds, and is cleared while its old file is being replaced.
     */
    public class SyntheticRecord {
        public String text;
        public int voiceType;

        public VoiceData voiceData = null;


        public SyntheticRecord(String text, int voiceType) {
            this.text = text;
            this.voiceType = voiceType;
        }
    }

    /**
     * 显示重命名对话框
     */
    private void showRenameDialog() {
        // Relies on record being set; the save button that leads here is enabled only when record
        // and its voiceData exist.
        if(record.voiceData == null) return;
        modifyDialog = new ModifyNameDialog(this,getString(R.string.voice_modify_name_title), getString(R.string.voice_synthetic_default_name), "", 10);
        modifyDialog.setCallback(new ModifyNameDialog.OnModifyListener() {
            @Override
            public void onModify(String newName) {
                if(TextUtils.isEmpty(newName)) {
                    // An empty name falls back to the same default string that the dialog was
                    // given.
                    newName = getString(R.string.voice_synthetic_default_name);
                }
                saveVoice(newName);
            }
        });
        modifyDialog.show();
    }

    private void saveVoice(String name) {
        // Captured as final so the callback works with the clip that was current when saving
        // began.
        final VoiceData data = record.voiceData;
        if(data == null) return;

        if (progressDialog == null) {
            progressDialog = new ProgressDialogHelper(this);
        }
        progressDialog.show(getString(R.string.global_saving));
        // The path is taken before the upload so the success branch renames exactly the file that
        // was sent.
        final String path = voiceManager.getFilePath(data);
        voiceManager.uploadVoice(deviceId, name, data.getFormat(), path, new ResultCallback() {
            @Override
            public void onResultCallback(int i, Object o) {
                VoiceData vd = (VoiceData) o;
                handleResult(i, vd);
            }

            public void handleResult(int ret, VoiceData resultData) {
                progressDialog.cancel();
                if (200 == ret) {
                    //成功
                    showTipToast(R.string.voice_synthetic_save_success);
                    // The local file is moved to the path derived from the VoiceData the server
                    // returned. On failure nothing is renamed, so the user can retry with another
                    // name.
                    File f = new File(voiceManager.getFilePath(resultData));
                    new File(path).renameTo(f);

                    VoiceSyntheticActivity.this.finishWithDevice();

                } else if (6000 == ret) {
                    //失败-文件个数超限
                    showTipToast(R.string.voice_synthetic_save_fail_limit);

                } else if (6001 == ret) {
                    //失败-文件名重复
                    showTipToast(R.string.voice_synthetic_save_fail_repetition);
                } else {
                    //失败-其它
                    showTipToast(R.string.voice_synthetic_save_fail);
                }
            }
        });
    }
}
