/*
 * Supplies sensor readings to the sensor presenter. isNormal casts the device's realtime status to
 * the payload type for its category and counts a missing payload or a zero field as normal.
 * Categories that are not listed always count as normal. isDetected returns a flag set only by
 * infrared detect event packets addressed to this device, and each such packet is then passed on
 * to the presenter.
 */
package com.cydalin.ui.device.detail.sensor2;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.bean.DoorStatusResPayload;
import com.cydalin.spotmau.dev.sensor.bean.DetectStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.GasStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.SmokeStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.WaterStatusPayload;
import com.cydalin.ui.device.detail.base.BaseModel;
import com.cydalin.ui.device.detail.sensor2.SensorContract.SensorPresenter;
import com.cydalin.ui.device.detail.sensor2.SensorContract.SensorStateModel;

public class SensorStateModelImpl extends BaseModel<SensorPresenter> implements SensorStateModel {

    /**
     * Starts false and changes only in onPacket, so it stays false until an infrared detect event
     * arrives.
     */
    private boolean detected;

    SensorStateModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void onPacket(CoapMessage message) {
        // device and presenter are inherited from the base model, and packets that arrive before
        // both are set are dropped.
        if (device == null || presenter == null) {
            return;
        }

        // Only packets carrying this device's id are handled, and only when the device is an
        // infrared sensor; every other category ignores packets entirely.
        if (message.devId.equals(device.id) && device.category.equals(CategoryType.SensorInfrared)) {
            // The two event uris set the flag in opposite directions: detect_sbd clears it and
            // detect_nbd sets it. Any other uri leaves it unchanged and does not notify the
            // presenter.
            if ("event/detect_sbd".equals(message.uri)) {
                detected = false;
                presenter.onPacket(message);
            } else if ("event/detect_nbd".equals(message.uri)) {
                detected = true;
                presenter.onPacket(message);
            }
        }
    }

    @Override
    public boolean isNormal() {
        // Starts false, so each listed case decides the result. For example, a smoke payload with
        // smas 1 leaves it false, while smas 0 or no payload sets it true.
        boolean normal = false;
        switch (device.category) {
            case SensorDoorContact: { 	// 门磁
                // The cast expects transformRealTimeStatus to return the payload class that
                // matches the category; any other class throws ClassCastException.
                DoorStatusResPayload status = (DoorStatusResPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status == null || status.switch_state == 0) {
                    normal = true;
                }
                break;
            }

            case SensorInfrared: { 	// 红外
                DetectStatusPayload status = (DetectStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status == null || status.value == 0) {
                    normal = true;
                }
                break;
            }

            case SmokeSensor: { 	// 烟雾
                SmokeStatusPayload status = (SmokeStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status == null || status.smas == 0) {
                    normal = true;
                }
                break;
            }

            case GasSensor: { 	// 燃气
                GasStatusPayload status = (GasStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status == null || status.gsas == 0) {
                    normal = true;
                }
                break;
            }

            case WaterSensor: { 	// 水浸
                WaterStatusPayload status = (WaterStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status == null || status.wtss == 0) {
                    normal = true;
                }
                break;
            }

            // Unlisted categories report normal, so the presenter shows them as on whenever they
            // are online.
            default: {
                normal = true;
                break;
            }
        }

        return normal;
    }

    @Override
    public boolean isDetected() {
        return detected;
    }
}
