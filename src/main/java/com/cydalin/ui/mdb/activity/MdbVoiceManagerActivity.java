/*
 * Shows and manages the custom voices stored for one device, acting as the view for a
 * VoiceDataPresenter. The presenter drives the screen through the show* callbacks. showVoiceList
 * builds a new adapter, showHeader adds the ring and alert rows to it, and showRingSetting and
 * showAlertSetting fill those rows, so they must come in that order. The lifecycle methods make
 * the presenter refresh status on start, stop on stop and reload the voices on a new intent. User
 * actions go back to the presenter: rename and delete from a long-press menu, sync from the title
 * bar icon. The header rows open the local tone picker, and a link in the readme text opens a help
 * page.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cydalin.base.MvpContract;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterActivity;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.dialog.ModifyVoiceNameDialog;
import com.cydalin.ui.mdb.adapter.VoiceListAdapter;
import com.cydalin.ui.mdb.contract.VoiceContracts;
import com.cydalin.ui.mdb.presenter2.VoiceDataPresenter;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class MdbVoiceManagerActivity extends BasePresenterActivity implements VoiceContracts.VoiceView {

    private String deviceId;
    private CustomTitlebar titlebar;
    private RecyclerView voiceList;
    private VoiceListAdapter adapter;
    private TextView readmeText;
    private SettingItemView ringSetting;
    private SettingItemView alertSetting;

    /**
     * Shared between the long-press handler, which sets it, and the rename and delete dialogs,
     * which read it later, so it always refers to the last long-pressed voice.
     */
    private int selectedIndex;

    @Override
    protected Presenter initPresenter() {
        return createPresenter();
    }

    /**
     * Reads deviceId at call time, so the presenter gets whatever deviceId holds when
     * initPresenter runs.
     */
    protected VoiceDataPresenter createPresenter() {
        return new VoiceDataPresenter(deviceId, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads the list when an existing instance receives a new intent, for example after new
        // voices are uploaded and this screen is opened again.
        super.onNewIntent(intent);
        ((VoiceContracts.VoicePresenter) presenter).loadVoices();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((VoiceContracts.VoicePresenter) presenter).refreshVoiceStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((VoiceContracts.VoicePresenter) presenter).stop();
    }

    @Override
    public void initData() {
        // Without an intent the screen closes before any view is looked up.
        if (readIntentExtras()) {
            initViews();
        } else {
            finish();
        }
    }

    private boolean readIntentExtras() {
        if (getIntent() != null) {
            // A missing extra still counts as success and leaves deviceId null.
            deviceId = getIntent().getStringExtra("deviceId");
            return true;
        } else {
            return false;
        }
    }

    private void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_voice_manager);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.mdb_voice_mag_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        showSyncDialog();
                        break;
                }
            }
        });


        readmeText = (TextView) findViewById(R.id.readme_tv);
        SpannableString spannableString = new SpannableString(readmeText.getText());
        // The clickable span covers characters 0 to 2 of the readme text, so only those two
        // characters act as the help link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openHelp();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same 0 to 2 range is coloured so that the link stands out from the rest of the text.
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), 0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //关键代码,去除长按时的背景高亮
        readmeText.setHighlightColor(0);
        readmeText.setText(spannableString, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what passes taps to the ClickableSpan; without it the span would
        // not react.
        readmeText.setMovementMethod(LinkMovementMethod.getInstance());
        voiceList = (RecyclerView) findViewSafely(R.id.voice_list);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_voice_manager2;
    }



    @Override
    public void showVoiceList(boolean isActive) {
        if (isActive) {
            // The sync icon is only shown when the list is active, and tapping it triggers the
            // RightimgBtn case that opens the sync dialog.
            titlebar.showBackTitleAndRightIcon(getString(R.string.mdb_voice_mag_title), R.drawable.btn_ipc_vioce_sync);
        }

        // Each call replaces the adapter, so any header added before is lost and showHeader must
        // run again after this.
        adapter = new VoiceListAdapter(this, deviceId);
        adapter.setOnVoiceLongClickListener(new VoiceListAdapter.VoiceLongClickListener() {
            @Override
            public void onVoiceLongClick(View view, int voiceIndex) {
                // The adapter's index is lowered by one before use, so a long press reporting
                // voiceIndex 3 makes the presenter act on index 2.
                selectedIndex = voiceIndex - 1;
                ((VoiceContracts.VoicePresenter) presenter).stop();
                showLongClickMenu(view);
            }
        });
        // Editing in the list is allowed only in the same active state that shows the sync icon.
        adapter.setEditable(isActive);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        voiceList.setLayoutManager(layoutManager);
        voiceList.setAdapter(adapter);
    }

    @Override
    public void showHeader() {
        // Inflated against voiceList for its layout params without being attached; the adapter
        // takes it as a header below.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_mdb_voice_manager_header, voiceList, false);
        ringSetting = (SettingItemView) headerView.findViewById(R.id.mdb_siv_local_voice_ring);
        ringSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 opens the tone picker for the ring sound, 1 below for the alert sound.
                setVoiceFor(0);
            }
        });

        alertSetting = (SettingItemView) headerView.findViewById(R.id.mdb_siv_local_voice_alert);
        alertSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVoiceFor(1);
            }
        });

        // Needs the adapter from showVoiceList, which must therefore have run first.
        adapter.addHeaderView(headerView);
    }

    @Override
    public void showRingSetting(String name, boolean synVisible) {
        // ringSetting and alertSetting exist only after showHeader, so these setters must follow
        // it.
        ringSetting.getContentTextView().setText(name);
        ringSetting.setSynVisible(synVisible);
    }

    @Override
    public void showAlertSetting(String name, boolean synVisible) {
        alertSetting.getContentTextView().setText(name);
        alertSetting.setSynVisible(synVisible);
    }

    @Override
    public void showVoices(List<VoiceData> voiceDatas, List<VoiceData> originalVoices) {
        adapter.setVoices(voiceDatas, originalVoices);
    }

    @Override
    public void showVoices(List<VoiceData> voiceDatas) {
        adapter.setItems(voiceDatas);
    }

    private void showLongClickMenu(View view) {
        String[] menu = ResourceUtil.getStringArray(R.array.voice_list_long_click_menu);
        final ListPopupMenu listPopupMenu = new ListPopupMenu(this, menu);
        listPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the menu string array: 0 renames, 1 deletes; any
                // other position only closes the menu.
                switch (position) {
                    case 0:
                        showRenameDialog();
                        break;
                    case 1:
                        showDeleteDialog();
                        break;
                }
                listPopupMenu.dismiss();
            }
        });
        listPopupMenu.showAtBottom(view);
    }

    private void showRenameDialog() {
        // The dialog is prefilled with the presenter's name for the long-pressed voice.
        ModifyVoiceNameDialog dialog = new ModifyVoiceNameDialog(this, ((VoiceContracts.VoicePresenter) presenter).getVoiceName(selectedIndex));
        dialog.setCallback(new ModifyVoiceNameDialog.OnVoiceRenameListener() {
            @Override
            public void onRename(String oldName, String newName) {
                ((VoiceContracts.VoicePresenter) presenter).renameVoice(selectedIndex, newName);
            }
        });
        dialog.show();
    }

    private void showDeleteDialog() {
        DeviceMenuHelper.createMdbVoiceDeleteDialog(this, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.cancel();
                // The dialog closes on either button, but only the right button deletes.
                if (CustomDialog.ButtonType.rightButton.equals(buttonType)) {
                    ((VoiceContracts.VoicePresenter) presenter).deleteVoice(selectedIndex);
                }
            }
        }).show();
    }

    private void showSyncDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.common_dialog_title));
        dialog.setButtonTexts(getString(R.string.btn_cancle), getString(R.string.mdb_setting_sync_voice_ok));
        dialog.setMessage(getString(R.string.mdb_setting_sync_voice_hint));
        // Tapping outside does not close the dialog, so the user has to choose a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                dialog.dismiss();
                // Only the right button starts the sync; cancel just closes the dialog.
                if (buttontype == CustomDialog.ButtonType.rightButton) {
                    ((VoiceContracts.VoicePresenter) presenter).syncVoices();
                }
            }
        });
        dialog.show();
    }

    private void setVoiceFor(int voiceFor) {
        ActivityLauncher.openMdbLocalTones((Context) this, deviceId, voiceFor);
    }

    private void openHelp() {
        ActivityLauncher.openCustomWeb(this, AppContext.getInstance().getAppConfig().getVoiceHelpUrl());
    }
}
