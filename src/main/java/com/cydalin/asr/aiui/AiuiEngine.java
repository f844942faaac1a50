/*
 * Drives an AIUI agent for voice recognition, text queries and cloud speech synthesis, and turns
 * its events into numbered callbacks to registered OnEventListeners. A session starts when a
 * delayed MSG_INIT or MSG_START is posted to the handler together with a timeout message.
 * AiuiListener then receives the agent's events, and handleResult parses result events by sub
 * type: iat words build up in resultBuffer, and tpp replies go to handleCustomResult. The atomic
 * flags listening, textMode and discardResult are shared by the public calls, the handler and the
 * listener, and they decide which results still count. In user play mode, tts audio chunks are cut
 * into fixed-size frames and queued for a TtsPlayer thread. initEngine must run before the session
 * methods, because they dereference fields it creates.
 */
package com.cydalin.asr.aiui;

import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.cydalin.asr.VoiceType;
import com.cydalin.asr.aiui.result.SentenceResult;
import com.cydalin.asr.aiui.result.SpeechConfig;
import com.cydalin.asr.aiui.result.SpeechRequest;
import com.cydalin.asr.aiui.result.SpeechResponse;
import com.cydalin.asr.callback.OnEventListener;
import com.cydalin.asr.callback.SpeechCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.Md5Util;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.utils.TokenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AiuiEngine implements SpeechCallback {

    private static final String TAG = "IFLYEngine";
    private static final int MSG_INIT = 101;
    private static final int MSG_START = 102;
    /**
     * Each timeout constant is both a handler message id and its delay in milliseconds: the waive
     * timeout fires 7000 ms after it is posted, the bos timeout 11000 ms.
     */
    private static final int MSG_VOICE_WAIVE_TIME_OUT = 7000;
    private static final int MSG_VOICE_BOS_TIME_OUT = 11000;

    /**
     * Compared with arg1 of agent state events, which is stored in engineState and mapped to
     * callbacks 1000 to 1003.
     */
    private static final int ENGINE_STATE_IDLE = 1;
    private static final int ENGINE_STATE_READY = 2;
    private static final int ENGINE_STATE_WORKING = 3;

    private AIUIAgent agent;
    private int engineState = ENGINE_STATE_IDLE;
    /**
     * listening is true from startVoiceSession until a last iat segment, an end-of-speech VAD
     * event, an error or resetState; startVoiceSession ignores calls while it is set.
     */
    private AtomicBoolean listening;
    /**
     * textMode marks a pending text query: while set, iat results are ignored and incoming tts
     * audio is released instead of played.
     */
    private AtomicBoolean textMode;
    /**
     * discardResult marks speech detected outside a voice session; the next tpp result or agent
     * error is then dropped once and the flag cleared.
     */
    private AtomicBoolean discardResult;
    private ArrayList<OnEventListener> listeners;
    private Gson gson;
    /**
     * Running recognized text across partial iat results, cleared on a rpl segment, on the last
     * segment and by resetState.
     */
    private StringBuffer resultBuffer;
    /**
     * Shared request whose user params keep the token and home id from initEngine; sendUserParams
     * only swaps its context.
     */
    private SpeechRequest request;
    private AtomicBoolean ttsPaused;
    /**
     * Set by loadConfig when tts.play_mode is "user"; only then are tts chunks played locally
     * through ttsQueue and a TtsPlayer.
     */
    private boolean userPlayMode;
    /**
     * Frames handed from dispatchTtsAudio to the TtsPlayer thread; capacity 5000 with fair
     * ordering.
     */
    private ArrayBlockingQueue<byte[]> ttsQueue;
    /**
     * Chunks not yet queued, with their total size kept in pendingBytes; a frame is minBufferSize
     * times two bytes.
     */
    private ArrayList<byte[]> ttsChunks;
    private int pendingBytes;
    private int minBufferSize;
    private TtsPlayer ttsThread;
    private StringBuffer ttsParams;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the engine, so timeouts
     * and delayed starts run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once destroy has cleared agent, late timeouts and posted starts are dropped.
            if (agent == null || msg == null) {
                return false;
            }
            switch (msg.what) {
                case 3000:
                case MSG_VOICE_WAIVE_TIME_OUT:
                    // A result timeout stops recording, reports 1104 and clears the session flags;
                    // the bos timeout below does the same with 1106.
                    Logs.error(TAG, "custom result time out");
                    stopRecording();
                    notifyListeners(0, 1104, null);
                    resetState();
                    break;
                case MSG_VOICE_BOS_TIME_OUT:
                    Logs.error(TAG, "custom voice bos time out");
                    stopRecording();
                    notifyListeners(0, 1106, null);
                    resetState();
                    break;

                case MSG_INIT:
                    // Stops any speech first; recording is started only when the last state event
                    // did not report the working state.
                    release();
                    if (ENGINE_STATE_WORKING != engineState) {
                        startRecording();
                    }
                    // Message 22 carries the 16000 Hz audio parameters; cancel sends message 23
                    // with the same parameters.
                    AIUIMessage startRecord = new AIUIMessage(22, 0, 0, "sample_rate=16000,data_type=audio", null);
                    if (agent != null) {
                        agent.sendMessage(startRecord);
                    }
                    break;
                case MSG_START:
                    release();
                    if (ENGINE_STATE_WORKING != engineState) {
                        startRecording();
                    }
                    byte[] textData;
                    try {
                        // Only startTextSession posts this message, always with a String in obj.
                        textData = ((String) msg.obj).getBytes("utf-8");
                        // The text goes out as UTF-8 bytes with data_type=text; a tpp result or
                        // the waive timeout then ends the text session.
                        AIUIMessage writeTextMsg = new AIUIMessage(2, 0, 0, "data_type=text,tag=text-tag,pers_param={\"uid\":\"\"}", textData);
                        if (agent != null) {
                            agent.sendMessage(writeTextMsg);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Returns the config JSON with login credentials filled in and auth_id set to the MD5 of the
     * family id; an I/O or JSON failure returns an empty string, which initEngine still passes to
     * createAgent.
     */
    private String loadConfig() {
        AssetManager assetManager = AppContext.getInstance().getApplication().getAssets();
        try {
            // 读取AIUI配置
            InputStream ins = assetManager.open("cfg/aiui_phone.cfg");
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();
            JSONObject cfg = new JSONObject(new String(buffer));

            JSONObject login = cfg.getJSONObject("login");
            if (null == login) {
                cfg.put("login", new JSONObject());
                login = cfg.getJSONObject("login");
            }
            login.put("appid", "YOUR_AIUI_APP_ID");
            login.put("key", "YOUR_AIUI_API_KEY");
            login.put("auth_id", Md5Util.md5OfString(FamilyManager.getId() + ""));

            JSONObject tts = cfg.getJSONObject("tts");
            if (tts != null) {
                // Play mode is fixed here, before the agent exists, so the tts buffers are ready
                // when the first audio chunk arrives.
                userPlayMode = "user".equals(tts.getString("play_mode"));
                if (userPlayMode) {
                    initTtsBuffers();
                }
            }
            return cfg.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void initEngine() {
        // A second call with a live agent changes nothing; once destroy has cleared agent, a new
        // one is created.
        if (agent != null) {
            return;
        }
        Logs.error(TAG, "init IFLYEngine");
        agent = AIUIAgent.createAgent(AppContext.getInstance().getApplication(), loadConfig(), new AiuiListener());
        // On failure 1101 is reported and the session fields below are left uncreated.
        if (agent == null) {
            notifyListeners(0, 1101, null);
            return;
        }

        listening = new AtomicBoolean(false);
        textMode = new AtomicBoolean(false);
        discardResult = new AtomicBoolean(false);
        resultBuffer = new StringBuffer();
        request = new SpeechRequest();
        // Token and home id are read once here; sendUserParams(null) pushes the request with no
        // context.
        request.userparams.access_token = TokenUtils.getUserToken();
        request.userparams.home_id = FamilyManager.getId();
        sendUserParams(null);
        // Default voice with volume, speed and pitch all 50, used by speak until configureTts is
        // called again.
        configureTts(VoiceType.ChongChong, 50, 50, 50);
    }


    /**
     * Sends message 5 to the agent; the listener calls it after error 22001.
     */
    public void reset() {
        AIUIMessage resetMsg = new AIUIMessage(5, 0, 0, "", null);
        agent.sendMessage(resetMsg);
    }

    @Override
    public void startVoiceSession() {
        // Ignored while a voice session is listening. Clearing every pending message drops earlier
        // timeouts and delayed starts before the new ones are posted.
        if (listening.get()) {
            return;
        }
        Logs.debug(TAG, "startForVoice");
        cancelMessages(0);
        listening.set(true);
        discardResult.set(false);
        release();
        // Recording starts 100 ms later through MSG_INIT. A speech-start or bos-timeout VAD event
        // cancels the 11000 ms bos timeout; otherwise the handler reports 1106.
        handler.sendEmptyMessageDelayed(MSG_INIT, 100);
        sendDelayedMessage(MSG_VOICE_BOS_TIME_OUT, MSG_VOICE_BOS_TIME_OUT);
    }

    @Override
    public void startTextSession(String text) {
        // Ignored during a voice session and for null or empty text.
        if (listening.get() || TextUtils.isEmpty(text)) {
            return;
        }
        Logs.debug(TAG, "starForText");
        cancelMessages(0);
        textMode.set(true);
        release();

        Message message = Message.obtain();
        message.obj = text;
        message.what = MSG_START;
        // The text is sent 1000 ms later through MSG_START. The 7000 ms waive timeout is cancelled
        // when a tpp result, a last iat segment or a parse failure arrives.
        handler.sendMessageDelayed(message, 1000);
        sendDelayedMessage(MSG_VOICE_WAIVE_TIME_OUT, MSG_VOICE_WAIVE_TIME_OUT);
    }

    @Override
    public void cancel() {
        // Called from VAD events to end the current audio input.
        AIUIMessage cancelMsg = new AIUIMessage(23, 0, 0, "sample_rate=16000,data_type=audio", null);
        if (agent != null) {
            agent.sendMessage(cancelMsg);
        }
    }

    @Override
    public void speak(String text) {
        // Speaks text with the current ttsParams, after release has stopped any earlier
        // speech. In user play mode the pause flag is cleared first, because manageTtsPlayer
        // returns early while it is set.
        if (text == null) {
            return;
        }
        Logs.debug(TAG, "speakTTS");
        cancelMessages(0);
        release();
        try {
            // Message 27 with arg1 1 carries ttsParams and the UTF-8 text; release sends message
            // 27 with arg1 4.
            AIUIMessage speakMsg = new AIUIMessage(27, 1, 0, ttsParams.toString(), text.getBytes("utf-8"));
            agent.sendMessage(speakMsg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (userPlayMode) {
            ttsPaused.set(false);
            manageTtsPlayer(true);
        }
    }

    @Override
    public void sendContext(HashMap<String, Object> result) {
        // The map becomes JSON and stays as the request context until the next sendUserParams call
        // replaces it.
        String context = JsonUtils.toJson(result);
        sendUserParams(context);
    }

    /**
     * Rebuilds ttsParams in place for the next speak. For example, volume 50, speed 60 and pitch
     * 40 yield vcn=<name>,speed=60,pitch=40,volume=50,ent=x_tts, an order that differs from the
     * parameter order.
     */
    public void configureTts(VoiceType type, int volume, int speed, int pitch) {
        if (ttsParams == null) {
            ttsParams = new StringBuffer();
        } else {
            ttsParams.setLength(0);
        }
        ttsParams.append("vcn=").append(type.getName());
        ttsParams.append(",speed=").append(speed);
        ttsParams.append(",pitch=").append(pitch);
        ttsParams.append(",volume=").append(volume);
        ttsParams.append(",ent=x_tts");
    }

    /**
     * Stops agent speech and, in user play mode, pauses the player; manageTtsPlayer then sets
     * ttsPaused, so later tts chunks are skipped until speak clears the flag.
     */
    @Override
    public void release() {
        AIUIMessage stopSpeak = new AIUIMessage(27, 4, 0, "", null);
        if (agent != null) {
            Logs.debug(TAG, "stop TTS");
            agent.sendMessage(stopSpeak);
        }
        if (userPlayMode) {
            manageTtsPlayer(false);
        }
    }

    public void startRecording() {
        AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
        if (agent != null) {
            agent.sendMessage(wakeupMsg);
        }

    }

    public void stopRecording() {
        AIUIMessage sleepMsg = new AIUIMessage(8, 0, 0, "", null);
        if (agent != null) {
            agent.sendMessage(sleepMsg);
        }
    }

    /**
     * Sends message 4, then clears the session flags; used for agent error codes that have no
     * mapping of their own.
     */
    public void cancelSession() {
        AIUIMessage cancelMsg = new AIUIMessage(4, 0, 0, "", null);
        if (agent != null) {
            agent.sendMessage(cancelMsg);
        }
        // Dereferences fields that only initEngine creates.
        resetState();
    }

    public void flushAudio() {
        AIUIMessage flushMsg = new AIUIMessage(6, 0, 0, "", null);
        if (agent != null) {
            agent.sendMessage(flushMsg);
        }
    }

    @Override
    public void destroy() {
        Logs.error(TAG, "destroyASR");
        // Pending messages are removed first, so no timeout or delayed start fires during or after
        // teardown.
        cancelMessages(0);
        resetState();

        if (ttsThread != null) {
            // The player thread is told to stop and the buffers are dropped, which also turns off
            // user play mode.
            ttsThread.shutdown();
            releaseTtsBuffers();
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        // agent is cleared last; after that the handler drops every message, and a later
        // initEngine may create a new agent.
        if (agent != null) {
            flushAudio();
            agent.destroy();
            agent = null;
        }
    }

    @Override
    public void addCallback(OnEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // A listener already present, judged by equals, is not added twice.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeCallback(OnEventListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * type groups the events as this class uses them: 0 for failures and timeouts, 1 for tpp
     * statuses, 2 for state, 3 for VAD, 4 for recognized text and tpp success. Nothing is sent
     * before the first addCallback or after destroy.
     */
    private void notifyListeners(int type, int what, Object arg) {
        if (listeners == null) {
            return;
        }
        // Walks from the end, so the newest listener hears first, and a listener removing itself
        // inside onEvent does not make the loop skip another.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onEvent(type, what, arg);
        }
    }

    private void sendUserParams(String context) {
        // Writes the context into the shared request and sends the whole request as JSON in
        // message 10; a null context clears the one sent before.
        request.userparams.context = context;
        AIUIMessage setParamsMsg = new AIUIMessage(10, 0, 0, JsonUtils.toJson(request), null);
        if (agent != null) {
            agent.sendMessage(setParamsMsg);
        }
    }

    /**
     * Reads sub and cnt_id from the first data and content entries of event.info. tts audio is
     * released or played; other payloads are read from event.data under cnt_id as UTF-8, and empty
     * or {} payloads are ignored. Any exception, such as a missing entry or bad JSON, cancels the
     * waive timeout and reports 1107.
     */
    private void handleResult(AIUIEvent event) {
        if (gson == null) {
            // Built once and reused for SentenceResult and SpeechResponse; SpeechConfig below is
            // parsed with a plain Gson.
            gson = new GsonBuilder().setVersion(1.0).create();
        }
        try {
            SpeechConfig config = new Gson().fromJson(event.info, SpeechConfig.class);
            final String sub = config.data.get(0).params.sub;
            final String cntId = config.data.get(0).content.get(0).cnt_id;

            if ("tts".equals(sub)) {
                // Speech is cut off during a voice or text session, or when no activity is
                // resumed; otherwise chunks are buffered only in user play mode with a live,
                // unpaused player.
                if (listening.get() || textMode.get() || ActivityTracker.getInstance().getResumedActivity() == null) {
                    release();
                } else {
                    if (userPlayMode) {
                        if (ttsThread != null && !ttsPaused.get()) {
                            // dts is read by handleTtsChunk: 0 starts an utterance, 2 or 3 end it.
                            int status = config.data.get(0).content.get(0).dts;
                            handleTtsChunk(event, cntId, status);
                        }
                    }
                }
                return;
            }
            byte[] contents = event.data.getByteArray(cntId);
            final String resultData = new String(contents, "utf-8");
            Logs.debug(TAG, "bosRsltTime == " + event.data.getLong("bos_rslt", -1) + ", eosRsltTime == " + event.data.getLong("eos_rslt", -1));
            if (TextUtils.isEmpty(resultData) || resultData.equals("{}")) {
                return;
            }
            JSONObject repJson = new JSONObject(resultData);
            Logs.debug(TAG, "jsonString == " + resultData);
            if ("iat".equals(sub)) {
                Logs.debug(TAG, "IAT");
                // Text queries and speech marked for discarding produce no partial text.
                if (textMode.get() || discardResult.get()) {
                    return;
                }
                String text = repJson.optString("text");
                SentenceResult sentenceResult = gson.fromJson(text, SentenceResult.class);
                // A rpl segment replaces the text so far: with "hello wor" buffered, a rpl segment
                // "hello world" leaves "hello world", while any other segment would be appended.
                if ("rpl".equals(sentenceResult.pgs)) {
                    resultBuffer.setLength(0);
                }
                // Every non-empty candidate word of every segment is appended in order.
                for (SentenceResult.WordSegment ws : sentenceResult.ws) {
                    for (SentenceResult.WordCandidate wc : ws.cw) {
                        if (!TextUtils.isEmpty(wc.w)) {
                            resultBuffer.append(wc.w);
                        }
                    }
                }
                if (TextUtils.isEmpty(resultBuffer)) {
                    return;
                }
                // Listeners receive the trimmed running text after each non-empty partial result.
                notifyListeners(4, 1300, resultBuffer.toString().trim());
                // The last segment ends listening and empties the buffer for the next session.
                if (sentenceResult.ls) {
                    listening.set(false);
                    cancelMessages(MSG_VOICE_WAIVE_TIME_OUT);
                    resultBuffer.setLength(0);
                    Logs.debug(TAG, "ASR the end == " + resultBuffer);
                }
            } else if ("tpp".equals(sub)) {
                Logs.debug(TAG, "TPP");
                // A tpp result that follows speech outside a session is dropped once.
                if (discardResult.get()) {
                    Logs.error(TAG, "invalid voice waive result");
                    discardResult.set(false);
                    return;
                }
                // A valid reply ends the text query, disarms the timeout and stops recording
                // before it is reported.
                textMode.set(false);
                cancelMessages(MSG_VOICE_WAIVE_TIME_OUT);
                stopRecording();
                handleCustomResult(resultData);
            } else if ("nlp".equals(sub)) {
                Logs.debug(TAG, "NLP do not process");
            }
        } catch (Exception e) {
            Logs.error(TAG, e.getMessage());
            cancelMessages(MSG_VOICE_WAIVE_TIME_OUT);
            notifyListeners(0, 1107, null);
        }
    }

    /**
     * Reports the tpp reply by status: 100 passes the whole response, 200 passes result under type
     * 4, and every other status passes result.text under type 1, with 506 reported as 406.
     */
    private void handleCustomResult(String resultData) {
        SpeechResponse response = gson.fromJson(resultData, SpeechResponse.class);
        Logs.debug(TAG, "disposeCustomCloudResult == " + response.status);
        switch (response.status) {
            case 100:
                notifyListeners(1, 100, response);
                break;

            case 200:
                notifyListeners(4, 1303, response.result);
                break;

            case 403:
                notifyListeners(1, 403, response.result.text);
                break;

            case 405:
                notifyListeners(1, 405, response.result.text);
                break;

            case 407:
                notifyListeners(1, 407, response.result.text);
                break;

            case 506:
                notifyListeners(1, 406, response.result.text);
                break;

            case 500:
                notifyListeners(1, 500, response.result.text);
                break;

            case 501:
                notifyListeners(1, 501, response.result.text);
                break;

            default:
                notifyListeners(1, response.status, response.result.text);
                break;

        }
        // After status 100 the reply's context is sent as the next user params; any other status
        // sends null and clears it.
        sendUserParams(response.status == 100 ? response.context : null);
    }

    private void resetState() {
        // Dereferences fields that only initEngine creates.
        listening.set(false);
        textMode.set(false);
        discardResult.set(false);
        resultBuffer.setLength(0);
    }

    private void sendDelayedMessage(int msg, int delayed) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(msg, delayed);
        }
    }

    // msg < 1 clears every pending message
    private void cancelMessages(int msg) {
        if (handler == null) {
            return;
        }
        if (msg < 1) {
            handler.removeCallbacksAndMessages(null);
            return;
        }

        handler.removeMessages(msg);
    }

    /**
     * Chunks with no data are skipped. Status 0 begins a new utterance, so leftovers and queued
     * frames from the last one are dropped; status 2 or 3 makes dispatchTtsAudio flush the
     * remainder.
     */
    private void handleTtsChunk(AIUIEvent event, String cntId, int status) {
        byte[] chunkData = event.data.getByteArray(cntId);
        if (chunkData == null) {
            return;
        }
        if (status == 0) {
            ttsChunks.clear();
            ttsQueue.clear();
            pendingBytes = 0;
        }
        ttsChunks.add(chunkData);
        pendingBytes += chunkData.length;
        dispatchTtsAudio(status == 2 || status == 3);
    }

    /**
     * Cuts buffered chunks into frames of F = minBufferSize * 2 bytes. With F = 1000 and chunks of
     * 600 and 700 bytes, pendingBytes is 1300: the first chunk is copied whole, 400 bytes of the
     * second fill the frame, index becomes the 300-byte overflow, and the last 300 bytes of the
     * second chunk become the only pending chunk.
     */
    private void dispatchTtsAudio(boolean done) {
        if (ttsThread == null || ttsPaused.get()) {
            return;
        }
        if (pendingBytes >= minBufferSize * 2) {
            byte[] realDataBytes = new byte[minBufferSize * 2];
            int index = 0;
            for (int i = 0; i < ttsChunks.size(); i++) {
                byte[] dataBytes = ttsChunks.get(i);
                if (i == ttsChunks.size() - 1) {
                    // Copies only the head of the last chunk, so the frame ends at exactly F
                    // bytes; the overflow fits in that chunk while pendingBytes is below F before
                    // each chunk is added.
                    System.arraycopy(dataBytes, 0, realDataBytes, index, dataBytes.length - (pendingBytes - minBufferSize * 2));
                    index = pendingBytes - minBufferSize * 2;
                } else {
                    System.arraycopy(dataBytes, 0, realDataBytes, index, dataBytes.length);
                    index = index + dataBytes.length;
                }
            }
            // offer does not block; a full queue loses this frame.
            if (!ttsQueue.offer(realDataBytes)) {
                Logs.error(TAG, "offer full err !!! ");
            }
            if (index > 0) {
                //剩余部分重新赋值给ttsChunks
                byte[] newDataBytes = new byte[index];
                byte[] dataBytes = ttsChunks.get(ttsChunks.size() - 1);
                System.arraycopy(dataBytes, dataBytes.length - index, newDataBytes, 0, newDataBytes.length);
                ttsChunks.clear();
                ttsChunks.add(newDataBytes);

                pendingBytes = index;
                // Repeats while a full frame is still pending, or to queue the remainder once the
                // stream has ended.
                if (pendingBytes >= minBufferSize * 2 || done) {
                    dispatchTtsAudio(done);
                }
            } else {
                ttsChunks.clear();
                pendingBytes = 0;
            }
        } else if (done) {
            for (byte[] chunk : ttsChunks) {
                ttsQueue.offer(chunk);
            }
            ttsChunks.clear();
            pendingBytes = 0;
            Logs.debug(TAG, "cloud tts over");
        }
    }

    /**
     * Does nothing while paused, which is why speak clears ttsPaused before starting. The first
     * start creates and starts the player thread, which turns playback on itself; later starts set
     * it playing, and a stop pauses it. If the track cannot play, playback is paused and speech
     * released.
     */
    private void manageTtsPlayer(boolean start) {
        if (ttsPaused.get()) {
            return;
        }
        try {
            if (ttsThread == null) {
                if (start) {
                    // The player gets 8000 Hz, a track buffer of one frame and the shared queue.
                    ttsThread = new TtsPlayer(8000, minBufferSize * 2, ttsQueue);
                    ttsThread.start();
                    Logs.debug(TAG, "tts thread start");
                }
            } else {
                if (start) {
                    ttsThread.startPlay();
                } else {
                    ttsPaused.set(true);
                    ttsThread.stopPlay();
                }
            }
        } catch (IllegalStateException e) {
            ttsPaused.set(true);
            release();
            Logs.error(TAG, "play() called on uninitialized AudioTrack. cannot speak tts ");
        }
    }

    /**
     * Creates any missing buffer, then empties them; minBufferSize matches the 8000 Hz stereo
     * 16-bit format that TtsPlayer opens.
     */
    private void initTtsBuffers() {
        if (ttsPaused == null) {
            ttsPaused = new AtomicBoolean(false);
        }
        if (ttsQueue == null) {
            ttsQueue = new ArrayBlockingQueue<>(5000, true);
        }
        if (ttsChunks == null) {
            ttsChunks = new ArrayList<>();
        }
        ttsPaused.set(false);
        ttsQueue.clear();
        ttsChunks.clear();
        pendingBytes = 0;
        minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * After this, speak and release skip local playback until a new initEngine reads the config
     * again.
     */
    private void releaseTtsBuffers() {
        userPlayMode = false;
        ttsPaused = null;
        ttsQueue = null;
        ttsChunks = null;
        pendingBytes = 0;
        ttsThread = null;
    }

    class AiuiListener implements AIUIListener {

        @Override
        public void onEvent(AIUIEvent event) {
            switch (event.eventType) {
                case 15:
                    break;

                case 1:
                    handleResult(event);
                    break;

                case 2:
                    // Any error ends listening. Error 20011, and errors that follow speech outside
                    // a session, return without a callback; 20011 also clears the session and
                    // pending messages.
                    listening.set(false);
                    int code = event.arg1;
                    Logs.error(TAG, "errorCode = " + code + ", info = " + event.info);

                    if (code == 20011) {
                        resetState();
                        cancelMessages(0);
                        return;
                    } else if (discardResult.get()) {
                        Logs.error(TAG, "invalid voice result err!!!");
                        discardResult.set(false);
                        return;
                    }

                    resetState();
                    cancelMessages(0);
                    // Known codes map to engine codes, so 20002 becomes 1102; 22001 also resets
                    // the agent and 21022 restarts recording, while unmapped codes are passed
                    // through raw and end the session.
                    switch (code) {
                        case 20006:
                            notifyListeners(0, 1103, null);
                            break;

                        case 20001:
                        case 20002:
                        case 20003:
                            notifyListeners(0, 1102, null);
                            break;

                        case 22001:
                            notifyListeners(0, 1101, null);
                            reset();
                            break;

                        case 21022:
                            notifyListeners(0, 1105, null);
                            startRecording();
                            break;

                        case 10120:
                        case 10146:
                        case 10147:
                            notifyListeners(0, 1104, null);
                            break;

                        default:
                            notifyListeners(0, code, null);
                            cancelSession();
                            break;
                    }
                    break;

                case 3:
                    // arg1 values 1, 2 and 3 become 1000, 1001 and 1002; any other value becomes
                    // 1003.
                    engineState = event.arg1;
                    Logs.debug(TAG, " EVENT_STATE == " + engineState);
                    int state = (engineState == ENGINE_STATE_IDLE) ? 1000 :
                            (engineState == ENGINE_STATE_READY) ? 1001 :
                                    (engineState == ENGINE_STATE_WORKING) ? 1002 : 1003;
                    notifyListeners(2, state, null);
                    break;

                case 4:
                    Logs.debug(TAG, " EVENT_WAKEUP");
                    break;

                case 5:
                    Logs.debug(TAG, " EVENT_SLEEP");
                    break;

                case 6:
                    switch (event.arg1) {
                        case 0:
                            Logs.debug(TAG, " EVENT_VAD == VAD_BOS, start speak");
                            // Speech outside a voice session is cancelled and flagged so its
                            // result is dropped, and the waive timeout is armed; in every case the
                            // bos timeout is disarmed and 1200 sent.
                            if (!listening.get()) {
                                discardResult.set(true);
                                cancel();
                                sendDelayedMessage(MSG_VOICE_WAIVE_TIME_OUT, MSG_VOICE_WAIVE_TIME_OUT);
                                Logs.error(TAG, "has invalid voice start speak!!!");
                            }
                            cancelMessages(MSG_VOICE_BOS_TIME_OUT);
                            notifyListeners(3, 1200, null);
                            break;

                        case 3:
                            Logs.debug(TAG, " EVENT_VAD == VAD_BOS_TIMEOUT, no speak");
                            cancel();
                            cancelMessages(MSG_VOICE_BOS_TIME_OUT);
                            listening.set(false);
                            notifyListeners(0, 1106, null);
                            break;

                        case 2:
                            Logs.debug(TAG, " EVENT_VAD == VAD_EOS, stop speak");
                            // Inside a session, end of speech reports 1202; outside, the pending
                            // result is marked for discarding. Both arm the waive timeout, which
                            // reports 1104 unless something cancels it.
                            if (listening.get()) {
                                listening.set(false);
                                cancel();
                                notifyListeners(3, 1202, null);
                            } else {
                                Logs.error(TAG, "has invalid voice stop speak!!!");
                                cancel();
                                discardResult.set(true);
                            }
                            sendDelayedMessage(MSG_VOICE_WAIVE_TIME_OUT, MSG_VOICE_WAIVE_TIME_OUT);
                            break;

                        case 1:
                            // 音量
                            notifyListeners(3, 1201, event.arg2 * 4);
                            break;
                        default:
                            break;
                    }
                    break;

                case 11:
                    Logs.debug(TAG, " EVENT_START_RECORD");
                    // Recording is started unless the engine is working, and any speech is
                    // stopped.
                    if (engineState != ENGINE_STATE_WORKING) {
                        startRecording();
                    }
                    release();
                    break;

                case 12:
                    Logs.debug(TAG, " EVENT_STOP_RECORD");
                    break;

                default:
                    Logs.debug(TAG, " default == " + event.eventType);
                    break;
            }
        }
    }
}
