/*
 * Gives the app one voice-assistant object that passes each speech-session call straight on to one
 * engine, made together with the instance, and loads the current home's talk records from the
 * cloud. The instance is built lazily on the first getInstance call, and its engine is fixed from
 * then on, so every caller shares one engine and one set of listeners. History requests run
 * asynchronously through Retrofit and report back only through the ResultCallback.
 */
package com.cydalin.asr;

import com.cydalin.asr.aiui.AiuiEngine;
import com.cydalin.asr.callback.OnEventListener;
import com.cydalin.asr.callback.SpeechListener;
import com.cydalin.asr.callback.TalkRecordApi;
import com.cydalin.asr.semantic.TalkRecord;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.spotmau.family.manage.FamilyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The voice assistant of the app: the speech engine's session (start, stop, text, results) and the
 * home's talk history from the cloud.
 */
public class AsrManager implements SpeechListener {

    /**
     * Set once by getInstance and never cleared here.
     */
    private static AsrManager instance;

    private final SpeechListener engine;

    private AsrManager(SpeechListener engine) {
        this.engine = engine;
    }

    /**
     * Synchronized so that two threads asking for the first time at once still get one instance
     * and one engine.
     */
    public static synchronized AsrManager getInstance() {
        if (instance == null) {
            instance = new AsrManager(new AiuiEngine());
        }
        return instance;
    }

    /**
     * Older talk records of the current home, before the record time moreCtime (the newest ones
     * when it is null). The callback gets 200 and the records, or the error code and null.
     */
    public void fetchHistory(String moreCtime, final ResultCallback<ArrayList<TalkRecord>> callback) {
        Map<String, String> query = new HashMap<>();
        // ctime is added only when a time is given; a null moreCtime sends an empty query.
        if (moreCtime != null) {
            query.put("ctime", moreCtime);
        }
        // The family id is read when the request is built, so the history belongs to whichever
        // home is current at call time.
        ApiServiceFactory.createServiceV5(TalkRecordApi.class, new ApiConfig.Builder().https(true).build())
                .fetchTalkRecords(FamilyManager.getId(), query)
                .enqueue(new Callback<ArrayList<TalkRecord>>() {
                    @Override
                    public void onResponse(Call<ArrayList<TalkRecord>> call, Response<ArrayList<TalkRecord>> response) {
                        if (callback != null) {
                            // A reply outside the 2xx range still reports its HTTP code, but with
                            // a null list, so callers must check the code before using the
                            // records.
                            callback.onResultCallback(response.code(), response.isSuccessful() ? response.body() : null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<TalkRecord>> call, Throwable t) {
                        if (callback != null) {
                            // A failed call has no HTTP reply, so HttpHelper turns the throwable
                            // into the app's error code instead.
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    @Override
    public void initEngine() {
        // This and the methods below only forward to the engine and add no state or checks of
        // their own.
        engine.initEngine();
    }

    @Override
    public void startVoiceSession() {
        engine.startVoiceSession();
    }

    @Override
    public void cancel() {
        engine.cancel();
    }

    @Override
    public void release() {
        engine.release();
    }

    @Override
    public void startTextSession(String inputText) {
        engine.startTextSession(inputText);
    }

    @Override
    public void sendContext(HashMap<String, Object> obj) {
        engine.sendContext(obj);
    }

    @Override
    public void destroy() {
        engine.destroy();
    }

    @Override
    public void speak(String text) {
        engine.speak(text);
    }

    @Override
    public void addCallback(OnEventListener listener) {
        engine.addCallback(listener);
    }

    @Override
    public void removeCallback(OnEventListener cb) {
        engine.removeCallback(cb);
    }
}
