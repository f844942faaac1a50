/*
 * Temperature and humidity sensor that parses its real-time status by hand and rounds readings to
 * one decimal. It sends CoAP commands to query status and to set or cancel defence. It also
 * fetches history logs over HTTPS and reduces them to one reading per hour. Command replies reach
 * a ResultCallback through a ReplyListener, with 1007 reported when no reply arrives. The log
 * request's response passes through gainTemperHumidSort, which parses timestamps with a date
 * format shared by every instance.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.log.DeviceLogEntry;
import com.cydalin.spotmau.dev.log.DeviceLogRequest;
import com.cydalin.spotmau.dev.sensor.api.DeviceLogApi;
import com.cydalin.spotmau.user.service.UserSession;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemperHumiditySensor extends DeviceBase {

    protected static final String TAG = "TemperHumidity";
    /**
     * Shared by all instances and reassigned by every constructor; gainTimeHour and
     * getTimePointLastDay rely on it with the pattern yyyy-MM-dd HH:mm:ss.
     */
    private static SimpleDateFormat sdf;
    /**
     * Action sent inside the log request body, not the URL path, which comes from DeviceLogApi.
     */
    private static final String ACTION_LOG_CLT_KV = "/serv/log_clt_kv";

    public TemperHumiditySensor(String dev_id, int pdt_id) {
		super(dev_id, pdt_id, CategoryType.SensorTemperHumidity);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	/**
	 * Reads signal and battery as ints, and humi and temp as strings rounded by formatTHData. Any
	 * exception, including a missing key or an unparsable string, makes the method return null. An
	 * empty humi or temp string leaves that field at 0.
	 */
	@Override
	public JsonResult transformRealTimeStatus(String realTimeStatus) {
		try {
			JSONObject json = new JSONObject(realTimeStatus);
			SensorStatus sensorStatus = new SensorStatus();
			sensorStatus.signal = json.getInt("signal");
			sensorStatus.battery = json.getInt("battery");

			String humi = json.getString("humi");
			if (!TextUtils.isEmpty(humi))
				sensorStatus.humid = formatTHData(humi);

			String temper = json.getString("temp");
			if (!TextUtils.isEmpty(temper))
				sensorStatus.temper = formatTHData(temper);

            return sensorStatus;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 发送传感器状态查询指令
	 */
	public void queryDetSensorStatus(DeviceBase device, final ResultCallback<DetectStatusPayload> callback) {
		// valid() returns 0 and newResPayload supplies a DetectStatusPayload, so the reply payload
		// can be cast to that type below.
		Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, "/ctrl/query_status", new JsonPayload() {
			@Override
			public JsonResult newResPayload() {
				return new DetectStatusPayload();
			}

			@Override
			public int valid() {
				return 0;
			}
		});
		cmd.setListener(new ReplyListener() {
			@Override
			public void onReply(Command command, Reply reply) {
				Logs.debug(TAG, "queryDetSensorStatus" + reply);
				// With no callback the reply is only logged.
				if (callback == null) return;
				if (reply != null && reply.isSuccess() && reply.payload != null) {
					callback.onResultCallback(reply.errorCode, (DetectStatusPayload) reply.payload);
				} else {
					// A null reply is reported as error code 1007; a reply that failed or has no
					// payload keeps its own error code and passes a null result.
					callback.onResultCallback(reply != null ? reply.errorCode : 1007, null);
				}
			}
		});
		sendCommand(cmd);
	}

    /**
     * 发送温度查询指令
     */
    public void queryTempSensorStatus(DeviceBase device, final ResultCallback<TempStatusPayload> callback) {
        // Same query path as the detection variant, except the reply payload is built as a
        // TempStatusPayload.
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, "/ctrl/query_status", new JsonPayload() {
            @Override
            public JsonResult newResPayload() {
                return new TempStatusPayload();
            }

            @Override
            public int valid() {
                return 0;
            }
        });
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug(TAG, "queryTempSensorStatus" + reply);
                if (callback == null) return;
                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    callback.onResultCallback(reply.errorCode, (TempStatusPayload) reply.payload);
                } else {
                    callback.onResultCallback(reply != null ? reply.errorCode : 1007, null);
                }
            }
        });
        sendCommand(cmd);
    }

	
	//查询传感器实时数据
	public void querySensorStauts(final ResultCallback<SensorStatus> callback){
		queryRealTimeStatus(new ResultCallback<String>() {
			@Override
			public void onResultCallback(int errCode, String data) {
				// The status string is parsed with this class's own transform, so the result is
				// either a SensorStatus or null, and the cast cannot fail.
				JsonResult result = transformRealTimeStatus(data);
                SensorStatus rs = result != null ? (SensorStatus) result : null;
				callback.onResultCallback(errCode, rs);
			}
		});
		
	}
	
	//按 time_point 请求温湿度log
    public void queryTemperHumidLogLast(String deviceId, final String time, final ResultCallback<List<ReadData>> callback /*温湿度回调函数*/) {
        // The user token is fetched from UserSession before the device id check. An empty device
        // id returns without ever calling the callback.
        Logs.debug(TAG, "time:" + time + "  deviceId: " + deviceId);
        final DeviceLogRequest request = new DeviceLogRequest();
        request.setAction(ACTION_LOG_CLT_KV);
        request.setUser_token(ComponentHub.getComponent(UserSession.class).getToken());
        if (StringUtils.isEmpty(deviceId)) {
            Logs.debug(TAG, "deviceId can not empter");
            return;
        }
        request.setDevice_id(deviceId);

        // With a time point, the request asks for up to 200 entries (5 * 40) older than that
        // point. Without one, it asks for the latest 24.
        if (!StringUtils.isEmpty(time)) {
            request.setTime_point(time);
            request.setCompare("old");
            request.setLimit(5 * 40);
        } else {
            request.setLimit(24);
        }
        // 发送数据请求
        ApiServiceFactory.createServiceV4(DeviceLogApi.class,
                new ApiConfig.Builder().https(true).build()).queryDeviceLog(request).enqueue(new Callback<ApiResponse<List<DeviceLogEntry>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<DeviceLogEntry>>> call, Response<ApiResponse<List<DeviceLogEntry>>> response) {
                // A body with status 200 yields code 200 and the hourly list; any other body, or a
                // missing one, yields 1007 and null. The hourly list may be null if the result is
                // empty.
                ApiResponse<List<DeviceLogEntry>> body = response.body();
                if (callback != null) {
                    if (body != null && body.status == 200) {
                        callback.onResultCallback(200, gainTemperHumidSort(body.result));
                    }
                    else {
                        callback.onResultCallback(1007, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<DeviceLogEntry>>> call, Throwable t) {
                if (callback != null) {
                    // Network and conversion failures are mapped to an error code by HttpHelper,
                    // and the data is null.
                    int errCode = HttpHelper.toErrorCode(t);
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /* 处理温湿度曲线数据 */
    private List<ReadData> gainTemperHumidSort(List<DeviceLogEntry> list) {
        // Sorts the entries by DeviceLogEntry's own ordering, then keeps the first entry for each
        // hour of day. For example, entries at 10:05, 10:40 and 11:02 become two readings, for
        // hours 10 and 11. An entry whose data throws is logged and dropped. A null or empty list
        // returns null.
        if (list != null && list.size() > 0) {
            Collections.sort(list); //排序
            Set<Integer> hourSet = new HashSet<>();
            List<ReadData> result = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                // A timestamp that does not parse counts as hour 0.
                int hour = gainTimeHour(list.get(i).getCtime());

                // 每个小时只显示一次
                if (hourSet.add(hour)) {
                    ReadData readData = new ReadData();
                    try {
                        readData.setHour(hour);
                        readData.setReaderHumid(formatTHData(list.get(i).getData().humi));
                        readData.setReaderTemper(formatTHData(list.get(i).getData().temp));
                        result.add(readData);
                    } catch (Exception e) {
                        Logs.debug(TAG, "Appear a Exception Data when gainTemperHumidSort");
                    }
                }
            }
            return result;
        }
        return null;
    }

    /* 返回当前时间点从前一天的某个时刻*/
    public String getTimePointLastDay(int pastDays) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY); //获取当前的时刻
        Logs.debug(TAG, "calendar time before calculate: " + calendar.get(Calendar.YEAR) + " day: "
                + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DAY_OF_MONTH));
        // The returned point is exactly 24 hours before the current clock; at 09:30, for example,
        // it yields 09:30 of the previous day, formatted with the shared pattern.
        calendar.setTimeInMillis(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        Logs.debug(TAG, "calendar time before calculate: " + calendar.get(Calendar.YEAR) + " day: "
                + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DAY_OF_MONTH));

        return sdf.format(calendar.getTime());
    }

    /**
     * Uses Date.getHours, so the hour is in the default time zone; a ParseException yields 0.
     */
    private int gainTimeHour(String time) {
        int hour = 0;
        try {
            Date date = sdf.parse(time);
            hour = date.getHours();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hour;
    }

    /**
     * The BigDecimal is built from the float's exact binary value, so HALF_DOWN acts on that
     * value. For example, "23.45" becomes 23.5 because the float is slightly above 23.45, while
     * "21.34" becomes 21.3. A NumberFormatException returns 0.
     */
    private float formatTHData(String oldData) {

        float newData = 0;
        try {
            BigDecimal bd = new BigDecimal(Float.parseFloat(oldData));
            bd = bd.setScale(1, RoundingMode.HALF_DOWN);
            newData = bd.floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return newData;
        }
        return newData;
    }

    public void setDevDefence(DeviceBase device, final ResultCallback<Boolean> callback) {
        // Sends a defence command whose payload type is a bare JsonResult. Success is reported as
        // true with the reply's code, failure as false.
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, "ctrl/set_def", new JsonPayload() {
            @Override
            public JsonResult newResPayload() {
                return new JsonResult();
            }

            @Override
            public int valid() {
                return 0;
            }
        });
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug(TAG, "setDevDefence" + reply);
                if (callback == null) return;
                // Only isSuccess matters here; unlike the status queries, a missing payload does
                // not turn success into failure.
                if (reply != null && reply.isSuccess()) {
                    callback.onResultCallback(reply.errorCode, true);
                } else {
                    callback.onResultCallback(reply != null ? reply.errorCode : 1007, false);
                }
            }
        });
        sendCommand(cmd);
    }

    /**
     * 发送撤防指令
     */
    public void cancelDevDefence(DeviceBase device, final ResultCallback<Boolean> callback) {
        // Same flow as setDevDefence but sends the cancel defence path. A null reply is reported
        // as 1007 with false.
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON,
                "ctrl/cancel_def", new JsonPayload() {
            @Override
            public JsonResult newResPayload() {
                return new JsonResult();
            }

            @Override
            public int valid() {
                return 0;
            }
        });
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug(TAG, "cancelDevDefence" + reply);
                if (callback == null) return;
                if (reply != null && reply.isSuccess()) {
                    callback.onResultCallback(reply.errorCode, true);
                } else {
                    callback.onResultCallback(reply != null ? reply.errorCode : 1007, false);
                }
            }
        });
        sendCommand(cmd);

    }
}
