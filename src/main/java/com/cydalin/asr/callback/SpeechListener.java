/*
 * Speech engine contract covering setup, voice and text sessions, context passing, text-to-speech,
 * cancellation and teardown, plus adding and removing OnEventListener instances.
 */
package com.cydalin.asr.callback;

import java.util.HashMap;

public interface SpeechListener {
    /**
     * Session controls; outcomes reach the OnEventListeners added through addCallback.
     */
    void initEngine();
    void startVoiceSession();

    /**
     * 取消本次语音
     */
    void cancel();
    void release();


    void startTextSession(String inputText);
    void sendContext(HashMap<String, Object> obj);
    void destroy();
    void speak(String text);

    void addCallback(OnEventListener listener);
    void removeCallback(OnEventListener cb);
}
