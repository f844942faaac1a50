/*
 * Detail screen for an LED light that renders the device's status payload and turns user input
 * into device commands. It draws the payload into the power button, state text, brightness seek
 * bar, colour/white rotation ring and three mode tabs, and sends commands through LedLightDevice
 * with a shared callback. Status and connection changes arrive through updateRealTimeStatus and
 * updateConnectState. A disconnection switches to the offline look; otherwise showDeviceState
 * caches the payload in ledState, attaches listeners once and refreshes every view.
 * LedLightController, created in initDevice and needed by all later handlers, decides which
 * incoming updates are drawn.
 */
package com.cydalin.ui.device.led;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.led.LedLightDevice;
import com.cydalin.spotmau.dev.led.payload.LedLightStatusPayload;
import com.cydalin.ui.device.activity.BaseDeviceDetailActivity;
import com.cydalin.ui.device.view.ColorCircleView;
import com.cydalin.ui.device.view.ColorRotateView;
import com.cydalin.ui.group.GroupHelper.GroupPermissionHelper;

import java.util.List;

/**
 * LED灯控制界面
 */
public class LedLightActivity extends BaseDeviceDetailActivity implements View.OnClickListener, View.OnTouchListener, ColorRotateView.ProgressListener {


    private Activity activity3;
    /**
     * Last payload drawn. Every command handler reads status, mode and brightness values from it,
     * and it is null until the first non-null payload arrives.
     */
    private LedLightStatusPayload ledState;
    private LedLightDevice ledDevice;

    private Button btnOnOff;
    private TextView textState;
    private SeekBar seekbarBris;
    private ImageView seekbarLow, seekbarHigh;

    private View layoutWhite, layoutColor, layoutStream;
    private ColorRotateView layoutColorRotate;
    private ColorCircleView viewColorCircle;
    private ImageView viewColorRotate;
    private ImageView viewChooseColor;

    private LedLightController controller;
    /**
     * True means the listeners are not attached yet. bindListeners flips it to false on its first
     * run, so the listeners are set only once.
     */
    private boolean listenersBound = true;
    /**
     * Shared by power, brightness, colour and temperature commands. It only routes the result code
     * to the controller's error toast and never touches the mode loading dialog.
     */
    private ResultCallback<Boolean> commandCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResultCallback(int result, Boolean object) {
            controller.onControlResult(result);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Ignored while the light reports off (status 0). Mode 2 (white) sends through
            // setBrightness and modes 1 and 3 (colour) through setColorBrightness, both with 500.
            // Any other mode sends nothing.
            if (ledState != null && ledState.status == 0) {
                return;
            }
            // Starts the two-second window before sending, so status echoes carrying the old
            // brightness do not snap the bar back while the command is in flight.
            controller.suppressUpdates();
            Logs.debug("led", "progress = " + seekBar.getProgress());
            if (ledState.mode == 2) {
                ledDevice.setBrightness(seekBar.getProgress(), 500, commandCallback);

            } else if (ledState.mode == 1 || ledState.mode == 3) {
                ledDevice.setColorBrightness(seekBar.getProgress(), 500, commandCallback);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
            if (!arg2) return;
        }
    };

    @Override
    protected void initDevice() {
        super.initDevice();
        ledDevice = (LedLightDevice) device;
        controller = new LedLightController(ledDevice, this);
    }

    @Override
    public void initData() {
        super.initData();
        activity3 = this;
        btnOnOff = (Button) findViewById(R.id.btn_on_off);
        textState = (TextView) findViewById(R.id.text_state);
        seekbarBris = (SeekBar) findViewById(R.id.seekbar_bris);
        seekbarLow = (ImageView) findViewById(R.id.seekbar_low);
        seekbarHigh = (ImageView) findViewById(R.id.seekbar_high);

        layoutStream = findViewById(R.id.layout_stream);
        layoutWhite = findViewById(R.id.layout_white);
        layoutColor = findViewById(R.id.layout_color);
        layoutColorRotate = (ColorRotateView) findViewById(R.id.layout_color_rotate);
        viewColorRotate = (ImageView) findViewById(R.id.view_color_rotate);
        viewChooseColor = (ImageView) findViewById(R.id.view_choose_color);
        viewColorCircle = (ColorCircleView) findViewById(R.id.view_color_circlr);

    }

    @Override
    protected void updateRealTimeStatus(JsonResult payload, List<String> fillterList) {
        if (fillterList != null) {
            Logs.info("led", fillterList.toString());
        }
        if (device == null || device.isRemoteDisconnected()) {
            controller.cancelPending();
            registerListeners();
            return;
        }
        if (controller.handleStatusUpdate(fillterList)) {
            showDeviceState(payload);
        }
    }

    @Override
    protected void updateConnectState(DeviceConnectState status, JsonResult jsonObject) {
        if (status == DeviceConnectState.Disconnected) {
            controller.cancelPending();
            registerListeners();
        } else {
            showDeviceState(jsonObject);

        }
    }


    /**
     * Puts the screen into its offline look: offline text, greyed and disabled controls via
     * unregisterListeners, and the values -3 and -1 passed to the base class power and signal
     * views.
     */
    private void registerListeners() {
        textState.setText(R.string.led_offline);
        unregisterListeners();
        updatePower(-3);
        updateSignal(-1);
    }

    /**
     * Greys the colour picker, text and brightness thumb, and disables the controls. It puts the
     * mode tabs into the processing state and leaves any attached listeners in place.
     */
    private void unregisterListeners() {
        viewChooseColor.setImageResource(R.drawable.colorlight_bg_color_offline);
        viewColorCircle.setVisibility(View.GONE);
        textState.setTextColor(getResources().getColor(R.color.public_color_text_explain));
        seekbarBris.setThumb(getResources().getDrawable(R.drawable.shape_seekbar_round_gray));
        setControlsEnabled(false);
        updateModeSelection(0, true, false);
    }

    private void showDeviceState(JsonResult payload) {
        // A null payload shows a toast and disables the controls while keeping the previous
        // ledState. A non-null payload is cached before the status and mode views read it.
        if (payload != null) {
            ledState = (LedLightStatusPayload) payload;
            Logs.debug("led", initPresenter());
            bindListeners();
        } else {
            showTipToast(R.string.led_no_state);
            unregisterListeners();
            return;
        }
        updateStatusView(ledState.status);
        updateModeView(ledState.mode);
        updatePower(-1);
        updateSignal(ledState.signal);
    }

    private void updateStatusView(int led_status) {
        // Re-enables all controls first. The off branch then disables only the brightness bar, so
        // the power button stays usable while the light is off.
        setControlsEnabled(true);

        if (led_status == 0) {
            viewColorCircle.setVisibility(View.GONE);
            btnOnOff.setText(R.string.led_btn_open);
            textState.setText(R.string.led_close);
            textState.setTextColor(getResources().getColor(R.color.public_color_text_btn));
            viewChooseColor.setImageResource(R.drawable.colorlight_bg_color_off);
            seekbarBris.setEnabled(false);
        } else {
            viewColorCircle.setVisibility(View.VISIBLE);
            btnOnOff.setText(R.string.led_btn_close);
            textState.setText(R.string.led_open);
            textState.setTextColor(getResources().getColor(R.color.public_color_main));
            viewChooseColor.setImageResource(R.drawable.colorlight_choose_color);
            seekbarBris.setEnabled(true);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the ring's layout space, so the surrounding views do
        // not shift when controls toggle.
        layoutColorRotate.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        seekbarHigh.setEnabled(enabled);
        seekbarLow.setEnabled(enabled);
        seekbarBris.setEnabled(enabled);
        btnOnOff.setEnabled(enabled);
        seekbarBris.setEnabled(enabled);
    }

    /**
     * Mode 2 sets the ring to white mode over ct_min..ct_max, at white_ct, with white_bris on the
     * bar. Any other mode uses colour mode over 0..360, at hue_h, with hue_bris. For example, mode
     * 1 with hue_h 120 puts the ring at 120 of 360. Mode 3 shows colour values but disables
     * rotation.
     */
    private void updateModeView(int mode) {
        boolean enabled = true;
        int status = ledState.status;

        updateModeSelection(mode, false, status == 0);

        if (mode == 2) {
            viewColorCircle.setColorMode(false);
            layoutColorRotate.setMode(ColorRotateView.Mode.WHITE);
            layoutColorRotate.setRange(ledState.ct_min, ledState.ct_max);
            layoutColorRotate.setProgress(ledState.white_ct);
            seekbarBris.setProgress(ledState.white_bris);
            viewColorRotate.setImageResource(R.drawable.colorlight_bg_color_sun);

        } else {
            viewColorCircle.setColorMode(true);
            layoutColorRotate.setMode(ColorRotateView.Mode.COLOR);
            layoutColorRotate.setRange(0, 360);
            layoutColorRotate.setProgress(ledState.hue_h);
            seekbarBris.setProgress(ledState.hue_bris);
            viewColorRotate.setImageResource(R.drawable.colorlight_bg_color);
        }

        if (mode == 3) {
            enabled = false;
        }

        layoutColorRotate.setRotateEnable(enabled);
    }

    private void updateModeSelection(int mode, boolean processing, boolean offline) {
        // White-only lights hide all three tabs. The processing state shows them all pressed and
        // unclickable. Off (status 0) leaves them enabled but unclickable. Otherwise they are
        // clickable and the current tab is disabled to mark it; any mode other than 1 or 2 marks
        // the stream tab.
        if (ledDevice != null && ledDevice.isWhiteLight()) {
            layoutColor.setVisibility(View.GONE);
            layoutWhite.setVisibility(View.GONE);
            layoutStream.setVisibility(View.GONE);
            return;
        }
        if (processing) {
            setModeViewsState(true, true, false);
        } else if (offline) {
            setModeViewsState(false, true, false);
        } else {
            setModeViewsState(false, true, true);
            if (mode == 1) {
                setModeSelect(layoutColor);
            } else if (mode == 2) {
                setModeSelect(layoutWhite);
            } else {
                setModeSelect(layoutStream);
            }
        }
    }

    private void setModeViewsState(boolean pressed, boolean enabled, boolean clickable) {
        layoutColor.setPressed(pressed);
        layoutWhite.setPressed(pressed);
        layoutStream.setPressed(pressed);
        layoutColor.setEnabled(enabled);
        layoutWhite.setEnabled(enabled);
        layoutStream.setEnabled(enabled);
        layoutColor.setClickable(clickable);
        layoutWhite.setClickable(clickable);
        layoutStream.setClickable(clickable);
    }


    /**
     * Selection is shown by disabling the tab. Android skips OnTouchListener on disabled views, so
     * touching the current tab never reaches onTouch.
     */
    public void setModeSelect(View layout) {
        layout.setEnabled(false);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_led_light;
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    public String initPresenter() {

        return "状态=" + ledState.status + " mode=" + ledState.mode + "  hue_h=" + ledState.hue_h + "  hue_bris=" + ledState.hue_bris + "  white_bris=" + ledState.white_bris + "  white_ct=" + ledState.white_ct;
    }

    private void bindListeners() {
        if (listenersBound) {
            listenersBound = false;
            btnOnOff.setOnClickListener(this);
            layoutWhite.setOnTouchListener(this);
            layoutColor.setOnTouchListener(this);
            layoutStream.setOnTouchListener(this);
            seekbarBris.setOnSeekBarChangeListener(seekBarListener);
            layoutColorRotate.setProgressChangeListener(this);

        }
    }

    @Override
    public void onClick(View view) {
        if (!GroupPermissionHelper.hasPermission(ledDevice)) {
            ToastUtils.showShort(this, R.string.device_no_permission);
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_on_off) {
            sendPower(ledState.status == 0);
        }
        controller.suppressUpdates();
    }

    /**
     * Reused by every touch event so that no Rect is allocated per ACTION_UP.
     */
    private Rect hitRect = new Rect();

    private void selectMode(int mode) {
        // Ignored while the light is off. Otherwise the controller shows the loading dialog and
        // sends the mode.
        if (ledState != null && ledState.status == 0) {
            return;
        }
        controller.sendMode(mode);
    }

    private void sendPower(boolean on) {
        if (on) {
            ledDevice.powerOn(commandCallback);
        } else {
            ledDevice.powerOff(commandCallback);
        }
    }

    /**
     * Mode 2 (white) sends the ring progress as the colour temperature. Mode 1 (colour) sends it
     * as the hue, with the direction. Mode 3 sends nothing.
     */
    @Override
    public void onProgressChanged(int direction, int progress) {
        if (ledState != null && ledState.status == 0) {
            return;
        }
        Logs.debug("led", "progress = " + progress + " direct=" + direction);
        if (ledState.mode == 2) {
            // Passes the cached white_bris so that only the colour temperature changes.
            ledDevice.setColorTemperature(progress, ledState.white_bris, 500, commandCallback);
            controller.suppressUpdates();
        } else if (ledState.mode == 1) {

            // The colour command uses a transition value of 100, where the other commands use 500.
            ledDevice.setColor(progress, ledState.hue_bris, 100, direction, commandCallback);
            controller.suppressUpdates();

        }
    }

    @Override
    public void onDegreeChanged(float degeree) {
        viewColorCircle.setColor(degeree);
    }

    @Override
    public DeviceBase getDevice() {
        return ledDevice;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v.isClickable()) {
            v.getDrawingRect(hitRect);
            if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            switch (v.getId()) {
                case R.id.layout_white:
                    selectMode(2);
                    break;
                case R.id.layout_color:
                    selectMode(1);
                    break;
                case R.id.layout_stream:
                    selectMode(3);
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
