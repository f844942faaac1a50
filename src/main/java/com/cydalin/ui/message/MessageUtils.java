/*
 * Formats a message time into display strings, builds a GoMessage from an SMessage, and picks an
 * icon resource for a message. formatTime compares the message's year and day-of-year with now to
 * choose a year, yesterday, date or time layout. getMessageIcon checks the type predicates from
 * MessageTypeUtils first and then falls back to the device category from DeviceCenter.
 */
package com.cydalin.ui.message;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.message.data.DeviceIcon;
import com.cydalin.ui.message.notify.go.GoMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageUtils {
    private static final String TAG = "MessageUtils";
    /**
     * Being static final, the label is resolved once when the class loads.
     */
    private static final String YESTERDAY = ResourceUtil.getString(R.string.date_yesterday);


    public static String[] formatTime(long timeInMillis,
                                      String dateFormat,
                                      String timeFormat) {
        // In the same-day case only str[0] is filled and str[1] stays null. In the other cases the
        // array is replaced by whatever split returns.
        String[] str = new String[2];

        Time then = new Time();
        then.set(timeInMillis);

        Time now = new Time();
        now.setToNow();

        // If the message is from a different year, show the date and year.
        // If the message is from today, show the time.
        // If the message is from yesterday show a label.
        // Otherwise show the date.

        // 如果消息来自不同的一年，显示的日期和年份。
        // 如果消息来自今天，显示时间。
        // 如果消息来自昨天显示标签。
        // 否则显示日期。
        if(TextUtils.isEmpty(dateFormat)){
            // The default format puts one space between the date and the time, so split(" ") gives
            // a date part and a time part.
            dateFormat = "M月d日 HH:mm";
        }
        if(TextUtils.isEmpty(timeFormat)){
            timeFormat = "HH:mm";
        }

        Log.d(TAG, "then.yearDay=" + then.year + " now.year=" + now.year);
        if (then.year != now.year) {
            // A message from a different year splits into a year part and a month-day part, and no
            // time is shown.
            str = formatDate(timeInMillis, "yyyy年 M月d日").split(" ");
            
        } else if (then.yearDay != now.yearDay) {

            Log.d(TAG, "then.yearDay != now.yearDay");
            str = formatDate(timeInMillis, dateFormat).split(" ");
            // A difference of 1 means the previous day within the same year, and only the date
            // part becomes the label. The last day of one year seen on the first day of the next
            // takes the different-year branch instead.
            if (now.yearDay - then.yearDay == 1) {
                str[0] = YESTERDAY;
            }

        } else {
            Log.d(TAG, "show time");
            // On the same day the result is just the time, in str[0].
            str[0] = formatDate(timeInMillis, timeFormat);
        }
        return str;
    }


    private static String formatDate(long date, String format) {
        // A new formatter is built on every call, using the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(date));
    }

    /**
     * 构造 GoMessage 对象
     */
    public static GoMessage buildNotifyInfo(SMessage message, String content) {
        GoMessage result = new GoMessage();
        // A null message gives a GoMessage with default fields. Otherwise the title is always set
        // to the empty string.
        if (message != null) {
            result.type = MessageTypeUtils.getMessageCustomGo(message);
            result.title = "";
            result.homeId = message.getBody().getBasicInfo().getHomeId();
            result.operatorId = message.getBody().getBasicInfo().getOperatorId();
            result.deviceId = message.getBody().getBasicInfo().getDevId();
            result.url = message.getExMsgUrlFromEx();
            result.msgData = content;
        }
        return result;
    }

    public static int getMessageIcon(SMessage message) {
        if (message == null) {
            // Returns 0, meaning no drawable, for a null message.
            return 0;
        }
        String customGo = MessageTypeUtils.getMessageCustomGo(message);
        // This default is overwritten by every branch below.
        int resId = R.drawable.home_icon_electricity;

        if (MessageTypeUtils.isRingingPickAlert(customGo)) { //拆卸报警
            resId = R.drawable.home_icon_disassemblealarm;
        } else if (MessageTypeUtils.isRingingLowPower(customGo)
                || MessageTypeUtils.isRingingPowerCons(customGo)) { //电量
            resId = R.drawable.home_icon_electricity;
        } else if (MessageTypeUtils.isRingingLeaveMessage(customGo)) { //留言消息
            resId = R.drawable.home_icon_visitormessage;
        } else if (MessageTypeUtils.isMdbAlarm(customGo)) { //在家布防
            resId = R.drawable.home_icon_stayalarm;
        } else {
            // Any other type takes its icon from the category of the message's device. A device
            // that DeviceCenter does not know falls back to the Unknown category icon.
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(message.getBody().getBasicInfo().getDevId());
            if (deviceBase != null) {
                CategoryType categoryType = deviceBase.category;
                resId = DeviceIcon.get(categoryType).iconId;
            } else {
                resId = DeviceIcon.get(CategoryType.Unknown).iconId;
            }
        }
        return resId;
    }
}
