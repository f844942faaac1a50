/*
 * Shows a setup-guide page for sound settings that first offers a voice and gender choice and
 * then, when the presenter reports the lock enabled, turns the same layout into a volume page with
 * seek bars. A LockStatusPresenter built in onActivityCreated pushes device state back through the
 * show*State callbacks, and each committed seek bar value goes back through the matching set*State
 * call. When the lock is enabled, Next takes two presses: the first hides the voice item, and the
 * second sees it gone and replaces this fragment with WechatBindGuideFragment. Skip leaves the
 * guide for the main screen.
 */
package com.cydalin.ui.mdb.addguide.step;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.addguide.view.LockStatusView;
import com.cydalin.ui.mdb.addguide.presenter.LockStatusPresenter;
import com.cydalin.ui.mdb.config.MdbConfigBaseFragment;
import com.cydalin.ui.mdb.dialog.TalkSetDialog;
import com.cydalin.ui.mdb.presenter.CameraSettingPresenter;
import com.cydalin.ui.mdb.view.SeekBarItemView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

/**
 * 设备添加成功-引导界面-铃声音量界面
 */
public class SoundGuideFragment extends MdbConfigBaseFragment implements View.OnClickListener, LockStatusView, SeekBarItemView.OnProgressCommitListener {

    private CustomTitlebar titleBar;
    private ImageView pictureView;
    private TextView hintText;

    private SeekBarItemView localSeekBar;
    private SeekBarItemView insideSeekBar;
    private SeekBarItemView outsideSeekBar;

    private ViewGroup sexLayout;
    private TextView sexText;
    private SettingItemView voiceItem;

    private Button nextButton;
    private TextView skipText;

    /**
     * Package-private and created in onActivityCreated; every handler below calls it, so none of
     * them may run before that point.
     */
    LockStatusPresenter presenter;

    /**
     * Stores the id under the "deviceId" argument key; the deviceId field read elsewhere is
     * inherited from the base class, not declared here.
     */
    public static SoundGuideFragment newInstance(String deviceId) {
        SoundGuideFragment fragment = new SoundGuideFragment();

        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initViews(View view) {
        titleBar = (CustomTitlebar) view.findViewById(R.id.title_bar);
        titleBar.showTitleOnly(ResourceUtil.getString(R.string.mdb_addsuc_guide_sound_sex_title));

        pictureView = (ImageView) view.findViewById(R.id.iv_mdb_add_guide_sound_pic);
        hintText = (TextView) view.findViewById(R.id.tv_mdb_add_guide_sound_hint);

        localSeekBar = (SeekBarItemView) view.findViewById(R.id.sb_mdb_add_guide_sound_local);
        insideSeekBar = (SeekBarItemView) view.findViewById(R.id.sb_mdb_add_guide_sound_inside);
        outsideSeekBar = (SeekBarItemView) view.findViewById(R.id.sb_mdb_add_guide_sound_outside);

        // All three seek bars share this fragment as listener; onProgressCommitted tells them
        // apart by view id.
        localSeekBar.setOnSeekBarListener(this);
        insideSeekBar.setOnSeekBarListener(this);
        outsideSeekBar.setOnSeekBarListener(this);

        sexLayout = (ViewGroup) view.findViewById(R.id.rl_mdb_add_guide_sound_sex_layout);
        sexText = (TextView) view.findViewById(R.id.tv_mdb_add_guide_sound_sex);
        voiceItem = (SettingItemView) view.findViewById(R.id.view_mdb_add_guide_sound_voice);
        // Only the voice item gets a click listener among the setting rows; the gender row just
        // displays the current value.
        voiceItem.setOnClickListener(this);

        nextButton = (Button) view.findViewById(R.id.btn_mdb_add_guide_sound_next);
        skipText = (TextView) view.findViewById(R.id.tv_mdb_add_guide_sound_skip);
        nextButton.setOnClickListener(this);
        skipText.setOnClickListener(this);

        // 跳过按钮下划线
        SpannableString underLineLoginString = new SpannableString(skipText.getText());
        // The span runs from 0 to the full length, so the whole skip label is underlined;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either edge.
        underLineLoginString.setSpan(new UnderlineSpan(), 0, underLineLoginString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        skipText.setText(underLineLoginString);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The null check keeps one presenter per fragment instance, so a later onActivityCreated
        // on the same instance reuses it. The device looked up by deviceId is cast to MdbDevice,
        // so the id must name such a device.
        if (presenter == null) {
            presenter = new LockStatusPresenter(this, new CameraSettingPresenter((MdbDevice)DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(presenter);

        // start is called last, once the presenter has been registered through setPresenter.
        presenter.start();
    }

    @Override
    public void showFirstState(int state, boolean enabled, boolean availabe, boolean upLoading) {
        insideSeekBar.setEnabled(enabled && availabe);
        insideSeekBar.setProgress(state);
        insideSeekBar.setSynVisible(upLoading);
    }

    @Override
    public void showSecondState(int state, boolean enabled, boolean availabe, boolean upLoading) {
        outsideSeekBar.setEnabled(enabled && availabe);
        outsideSeekBar.setProgress(state);
        outsideSeekBar.setSynVisible(upLoading);
    }

    @Override
    public void showThirdState(int state, boolean enabled, boolean availabe, boolean upLoading) {
        localSeekBar.setEnabled(enabled && availabe);
        localSeekBar.setProgress(state);
        localSeekBar.setSynVisible(upLoading);
    }

    @Override
    public void showFourthState(int state, boolean upLoading, boolean available) {
        // The arrow follows upLoading, not availability.
        voiceItem.setItemArrow(upLoading);
        voiceItem.setItemEnabledWithAlpha(true, available);

        String txt;
        // Only indexes 0 to 3 are read, so mdb_voice_array must hold at least four entries; any
        // other value, for example 5 or -1, falls back to entry 0.
        if (state >=0 && state <= 3) {
            txt = ResourceUtil.getStringArray(R.array.mdb_voice_array)[state];
        } else {
            txt = ResourceUtil.getStringArray(R.array.mdb_voice_array)[0];
        }

        voiceItem.getContentTextView().setText(txt);
    }

    @Override
    public void showFifthState(boolean sex, boolean upLoading, boolean available) {
        // Only sex is used, with true picking the male string and false the female one; upLoading
        // and available are ignored.
        sexText.setText(sex ? R.string.mdb_talk_sex_man : R.string.mdb_talk_sex_wom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mdb_sound;
    }

    private void refreshLayout() {
        // Reached only from the Next handler while the voice item is still visible.
        boolean lockStatus = presenter.isLockEnabled();

        // Turns the page into the volume step in place. Hiding the voice and gender rows makes the
        // next Next press take the showNextPage branch of onClick.
        if (lockStatus) {
            titleBar.setTitleTxt(ResourceUtil.getString(R.string.mdb_addsuc_guide_sound_vol_title));
            pictureView.setImageResource(R.drawable.deviceadd_volume_img);
            hintText.setText(R.string.mdb_addsuc_guide_sound_hint);

            sexLayout.setVisibility(View.GONE);
            voiceItem.setVisibility(View.GONE);

            boolean isInitialized = presenter.isInitialized();

            // One set of seek bars is made visible: the single local bar when the presenter
            // reports initialized, otherwise the inside and outside pair. The other set is not
            // touched here.
            if (isInitialized) {
                localSeekBar.setVisibility(View.VISIBLE);
            } else {
                insideSeekBar.setVisibility(View.VISIBLE);
                outsideSeekBar.setVisibility(View.VISIBLE);
            }
        } else {
            // 进入下一个界面
            showNextPage();
        }
    }

    // 显示性别音色设置弹窗
    private void showTalkSetDialog() {
        TalkSetDialog dialog = TalkSetDialog.newInstance(deviceId);
        dialog.setOnDismissListener(new TalkSetDialog.OnTalkSetListener() {
            @Override
            public void onTalkSet(boolean sex, int voice) {
                // The dialog's result is shown at once with upLoading and available passed as
                // true, so the voice item shows its arrow and enabled look without waiting for the
                // presenter.
                showFifthState(sex, true, true);
                showFourthState(voice, true, true);
            }
        });

        dialog.show(getFragmentManager(), "showTalkSetDialog");
    }

    // 进入下一个界面
    private void showNextPage() {
        WechatBindGuideFragment nextFragment = WechatBindGuideFragment.newInstance(deviceId);
        // Replacing the content of fl_info_content removes this fragment. commitAllowingStateLoss
        // lets the switch happen even after the host's state is saved, though the change may then
        // be lost when that state is restored.
        getFragmentManager().beginTransaction().replace(R.id.fl_info_content,nextFragment).commitAllowingStateLoss();
    }

    // 进入主界面
    private void gotoMainActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // Finishing the host activity after starting MainActivity keeps Back from returning to the
        // guide.
        activity.finish();
    }

    @Override
    public void onProgressCommitted(View changedView, int progress) {
        // Maps each bar to its presenter setter, matching the show methods: local goes to third,
        // inside to first and outside to second. Any other id is ignored.
        switch (changedView.getId()) {
            case R.id.sb_mdb_add_guide_sound_local:
                // 本地音量改变
                presenter.setThirdState(progress);
                break;
            case R.id.sb_mdb_add_guide_sound_inside:
                // 内音量改变
                presenter.setFirstState(progress);
                break;
            case R.id.sb_mdb_add_guide_sound_outside:
                // 外音量改变
                presenter.setSecondState(progress);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_mdb_add_guide_sound_voice:
                // 性别音色
                if (presenter.canOperateWithFull()) {
                    showTalkSetDialog();
                }
                break;
            case R.id.btn_mdb_add_guide_sound_next:
                // The voice item's visibility marks the page's phase. Visible means the voice
                // phase, so refreshLayout either switches to volume or leaves; hidden means the
                // volume phase is already shown.
                if (voiceItem.getVisibility() == View.VISIBLE) {
                    refreshLayout();
                } else {
                    showNextPage();
                }

                break;
            case R.id.tv_mdb_add_guide_sound_skip:
                // 跳过按钮
                gotoMainActivity();
                break;
        }
    }
}
