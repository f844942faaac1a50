/*
 * Shows four selectable voice levels for a door lock and passes each choice to a
 * DoorlockVoicePresenterImpl built from the launching Intent. initData binds the title bar and the
 * four level rows, marks the presenter's current level, and starts user validation with request
 * code 1001 when the presenter reports no lock code and asks for validation. Row taps become level
 * numbers 0 to 3 and go to onLevelSelected, and the presenter calls back into highlightLevel to
 * move the check icon. A non-OK result for that validation closes the screen.
 */
package com.cydalin.ui.doorlock.setting.voice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.view.CustomTitlebar;

public class DoorlockSetVoiceActivity extends BaseMvpActivity implements View.OnClickListener, DoorlockVoiceContract.DoorlockVoiceView {

    private CustomTitlebar titlebar;
    /**
     * Rows for levels 0 to 3, in order; this activity is the click listener of each one.
     */
    private LinearLayout levelLayout0;
    private LinearLayout levelLayout1;
    private LinearLayout levelLayout2;
    private LinearLayout levelLayout3;

    /**
     * Check icons matching the rows; highlightLevel leaves at most one of them visible.
     */
    private ImageView levelIcon0;
    private ImageView levelIcon1;
    private ImageView levelIcon2;
    private ImageView levelIcon3;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_setvoice;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        return createVoicePresenter();
    }

    /**
     * Overridable factory that createPresenter delegates to; the presenter reads the lock from
     * this activity's Intent.
     */
    protected DoorlockVoicePresenterImpl createVoicePresenter() {
        return new DoorlockVoicePresenterImpl(getIntent());
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_dlockvoice_titlebar);
        titlebar.setTitle(ResourceUtil.getString(R.string.dlock_voice_hint));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // Only the left image button is handled and it closes the screen; other button
                // types do nothing.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    DoorlockSetVoiceActivity.this.finish();
                }
            }
        });
        levelLayout0 = (LinearLayout) findViewById(R.id.ll_dlockvoice_level0);
        levelLayout0.setOnClickListener(this);
        levelLayout1 = (LinearLayout) findViewById(R.id.ll_dlockvoice_level1);
        levelLayout1.setOnClickListener(this);
        levelLayout2 = (LinearLayout) findViewById(R.id.ll_dlockvoice_level2);
        levelLayout2.setOnClickListener(this);
        levelLayout3 = (LinearLayout) findViewById(R.id.ll_dlockvoice_level3);
        levelLayout3.setOnClickListener(this);

        levelIcon0 = (ImageView) findViewById(R.id.iv_dlockvoice_level0);
        levelIcon1 = (ImageView) findViewById(R.id.iv_dlockvoice_level1);
        levelIcon2 = (ImageView) findViewById(R.id.iv_dlockvoice_level2);
        levelIcon3 = (ImageView) findViewById(R.id.iv_dlockvoice_level3);

        // The first mark is the lock's reported voice value, or 2 when the presenter has no status
        // yet.
        highlightLevel(((DoorlockVoiceContract.DoorlockVoicePresenter) presenter).getVoiceLevel());
        // needsUserValidation is the negation of isBluetoothLock, so validation opens here only
        // for a non-Bluetooth lock without a lock code.
        if (!((DoorlockVoiceContract.DoorlockVoicePresenter) presenter).hasLockCode()
                && ((DoorlockVoiceContract.DoorlockVoicePresenter) presenter).needsUserValidation()) {
            openUserValidation();
        }
    }

    /**
     * 1001 is the request code that onActivityResult checks.
     */
    private void openUserValidation() {
        ((DoorlockVoiceContract.DoorlockVoicePresenter) presenter).showVoiceSetting(1001);
    }

    @Override
    public void onClick(View v) {
        int level;
        switch (v.getId()) {
            case R.id.ll_dlockvoice_level0:
                level = 0;
                break;
            case R.id.ll_dlockvoice_level1:
                level = 1;
                break;
            case R.id.ll_dlockvoice_level2:
                level = 2;
                break;
            case R.id.ll_dlockvoice_level3:
                level = 3;
                break;
            // An unknown id falls back to the current level, which onLevelSelected ignores because
            // it equals getVoiceLevel.
            default:
                level = ((DoorlockVoiceContract.DoorlockVoicePresenter) presenter).getVoiceLevel();
                break;
        }
        ((DoorlockVoiceContract.DoorlockVoicePresenter) presenter).onLevelSelected(level);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void highlightLevel(int level) {
        // Clearing every icon first keeps a single mark; a level outside 0 to 3 leaves all icons
        // hidden.
        hideAllLevelIcons();
        switch (level) {
            case 0:
                levelIcon0.setVisibility(View.VISIBLE);
                break;
            case 1:
                levelIcon1.setVisibility(View.VISIBLE);
                break;
            case 2:
                levelIcon2.setVisibility(View.VISIBLE);
                break;
            case 3:
                levelIcon3.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void hideAllLevelIcons() {
        levelIcon0.setVisibility(View.GONE);
        levelIcon1.setVisibility(View.GONE);
        levelIcon2.setVisibility(View.GONE);
        levelIcon3.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001, the validation opened by openUserValidation, closes the screen on a non-OK
        // result.
        if (Activity.RESULT_OK != resultCode && requestCode == 1001) {
            finish();
        }
    }
}
