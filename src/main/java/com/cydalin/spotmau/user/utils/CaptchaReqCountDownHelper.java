/*
 * Records the time of the last captcha request for each captcha type and requester, and derives a
 * one-minute countdown from it. It also holds one captcha token per requester. putCaptchaRequest
 * must be called when a code is sent so that getRemainTime has a start time. All state is static
 * and held only in memory for the life of the process.
 */
package com.cydalin.spotmau.user.utils;

import android.util.SparseArray;

import com.cydalin.common.log.Logs;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码请求倒计时帮助类
 *
 */
public class CaptchaReqCountDownHelper {
    public static final Integer CAPTCHA_TYPE_1 = 1;
    public static final Integer CAPTCHA_TYPE_2 = 2;
    public static final Integer CAPTCHA_TYPE_3 = 3;
    public static final Integer CAPTCHA_TYPE_4 = 4;
    public static final Integer CAPTCHA_TYPE_5 = 5;
    public static final Integer CAPTCHA_TYPE_6 = 6;
    public static final Integer CAPTCHA_TYPE_7 = 7;
    /**
     * The outer key is the captcha type and the inner key is the requester. The value is the
     * request time in epoch milliseconds.
     */
    private static SparseArray<Map<String, Long>> requestTimes = new SparseArray<>();
    private static Map<String, String> captchaTokens = new HashMap<>();

    /**
     * 记录发送验证码时间
     * @param type
     */
    public synchronized static void putCaptchaRequest(int type, String requester) {
        Logs.debug("CaptchaReqCountDownHelper", "putCaptchaRequest:type=" + type + " requester=" + requester);
        Map<String, Long> map = requestTimes.get(type);

        long now = System.currentTimeMillis();

        // The inner map for a type is created on the first request of that type.
        if(map == null) {
            map = new HashMap<>();
            map.put(requester, now);
            requestTimes.put(type, map);
        } else {
            map.put(requester, now);
        }

    }

    public synchronized static void putCaptchaToken(String requester, String token) {
        captchaTokens.put(requester, token);
    }

    public static String getCaptchaToken(String requester) {
        return captchaTokens.get(requester);
    }

    /**
     * 获取验证码剩余时间(毫秒)
     * @param type
     * @param requester 请求者
     * @return
     */
    public static long getRemainTime(int type, String requester) {
        Logs.debug("CaptchaReqCountDownHelper", "getRemainTime:type=" + type + " requester=" + requester + " theadid=" + Thread.currentThread().getId());
        Map<String, Long> map = requestTimes.get(type);

        Long storedTime;
        long lastTime;
        // Example: a request at time T read at T+15000 gives 60000 - 15000 = 45000 ms left. A
        // result of zero or below means the countdown is over.
        if(map != null && (storedTime = map.get(requester)) != null) {
            lastTime = storedTime;
        } else {
            // With no record, lastTime is 0, so remain becomes a large negative number and a
            // requester not seen before may ask at once.
            lastTime = 0L;
        }
        // 1 分钟倒计时
        long remain = 60000L - (System.currentTimeMillis() - lastTime);
        Logs.debug("CaptchaReqCountDownHelper", "getRemainTime:remain=" + remain);
        return remain;
    }
}
