/*
 * Maps the action strings exchanged with H5 pages to enum constants. Some constants are paired
 * with the bean class used for their parameters; the rest are paired with null.
 */
package com.cydalin.core.js;

import com.cydalin.core.js.bean.MessageInfo;
import com.cydalin.core.js.bean.ShowCalendarInfo;
import com.cydalin.core.js.bean.ShowImgInfo;
import com.cydalin.core.js.bean.VideoPlayInfo;

/**
 * 跳转H5活动页面
 *
 */
public enum  RequestAction {

    //结束activity
    SP_APP_WEB_FINISH("SP_APP_WEB_FINISH",null),
    //拨打电话
    SP_APP_PHONE_CALL("SP_APP_PHONE_CALL",null),
    //打开客服对话框
    SP_APP_CUSTOM_SERVICE("SP_APP_CUSTOM_SERVICE",null),
    //首页消息列表详情页
    SP_APP_HOME_MSG_DETAIL("SP_APP_HOME_MSG_DETAIL",MessageInfo.class),
    //点播回放视频
    SP_APP_PLAY_IPC_VIDEO("SP_APP_PLAY_IPC_VIDEO",VideoPlayInfo.class),
    //选择日期
    SP_APP_SHOW_CALENDAR("SP_APP_SHOW_CALENDAR",ShowCalendarInfo.class),
    //显示图片
    SP_APP_DISPLAY_IMAGE("SP_APP_DISPLAY_IMAGE", ShowImgInfo.class),
    //结束拆箱
    SP_APP_WEB_COMPLETE("SP_APP_WEB_COMPLETE",null),
    SP_APP_WEB_CANCEL("SP_APP_WEB_CANCEL",null),
    //微信绑定
    SP_APP_WEIXIN_BIND("SP_APP_WEIXIN_BIND",null),
    //云存储
    SP_APP_CLOUD_STORAGE("SP_APP_CLOUD_STORAGE",null);

    private final String action;
    /**
     * Parameter bean type for the action; null for actions constructed without one.
     */
    private final Class aClass;
    private RequestAction(String action, Class aClass) {
        this.action = action;
        this.aClass = aClass;
    }

    /**
     * Linear scan comparing the exact, case-sensitive string. A null or unknown action returns
     * null, so callers must handle a null result; for example, "SP_APP_PHONE_CALL" returns
     * SP_APP_PHONE_CALL, while "sp_app_phone_call" returns null.
     */
    public static RequestAction getAction(String action) {
        if(action != null) {
            for (RequestAction o : RequestAction.values()) {
                if(o.action.equals(action))
                    return o;
            }
        }
        return null;
    }
}
