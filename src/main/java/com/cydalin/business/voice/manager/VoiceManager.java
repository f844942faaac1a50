/*
 * Keeps a device's recorded voices in step across the server, a per-device in-memory list and
 * files under a voice directory, and passes playback to a player helper. init must run before
 * anything else, because it creates the cache, the single built-in voice and the helper, and it
 * sets the directory. After an HTTP 200, fetching replaces a device's cached list, upload appends
 * to it, rename updates it in place and delete removes from it. A local file is renamed or deleted
 * only when its path stays inside the voice directory. Results arrive through ResultCallback as
 * 200 or an error code.
 */
package com.cydalin.business.voice.manager;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.cydalin.business.voice.api.VoiceApi;
import com.cydalin.business.voice.bean.VoiceAudioInfo;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.bean.VoiceDefaults;
import com.cydalin.business.voice.bean.VoiceItem;
import com.cydalin.business.voice.bean.VoiceNotice;
import com.cydalin.business.voice.listener.VoicePlayerListener;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.Base64Util;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.converter.GsonConverterFactory;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.BaseResponse;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceManager {

    public static VoiceManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is loaded, and the one instance created, on the first getInstance call; JVM
     * class initialisation makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final VoiceManager instance = new VoiceManager();
    }

    /**
     * Per-device voice lists keyed by device id. A device with no successful fetch or upload has
     * no entry, and getVoices then returns null.
     */
    private Map<String, List<VoiceData>> voiceCache;
    /**
     * Holds only the built-in voice with id 0, which findVoiceName uses for that id.
     */
    private List<VoiceData> defaultVoices;
    private VoicePlayerHelper audioController;

    public void init(Context context) {
        voiceCache = new HashMap<>();
        defaultVoices = new ArrayList<>();
        defaultVoices.add(createDefaultVoice());
        // The path is external storage, then the app's package name, then "voice". It is static,
        // so each init call sets it for every user of the class.
        voiceDir = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "voice";
        audioController = new VoicePlayerHelper();
        audioController.init(context, this);
    }

    /**
     * Id 0, time 2 and format mp3 describe the built-in voice; by getFileName its file is "0.mp3".
     */
    private VoiceData createDefaultVoice() {
        VoiceData audio = new VoiceData();
        audio.setName("欢迎回家");
        audio.setId(0L);
        audio.setTime(2);
        audio.setFormat("mp3");
        return audio;
    }

    public static String voiceDir;
    public String getVoiceDir() {
        return voiceDir;
    }

    /**
     * The file name comes from the id and format, not the display name: id 42 with format mp3
     * gives "42.mp3".
     */
    public String getFileName(VoiceData audio) {
        return audio.getId() + "." + audio.getFormat();
    }

    public String getFilePath(VoiceData audio) {
        return getVoiceDir() + File.separator + getFileName(audio);
    }

    public List<VoiceData> getDefaultVoices() {
        return defaultVoices;
    }

    public List<VoiceData> getVoices(String devId) {
        return voiceCache.get(devId);
    }

    /**
     * 拉取所有录音文件。
     */
    public void fetchVoices(final String devId, final ResultCallback<List<VoiceData>> callback) {
        VoiceApi api = ApiServiceFactory.createServiceV5(VoiceApi.class, new ApiConfig.Builder().https(true).build());
        Call<List<VoiceData>> call = api.getAudioList(devId);
        call.enqueue(new Callback<List<VoiceData>>() {
            @Override
            public void onResponse(Call<List<VoiceData>> call, Response<List<VoiceData>> response) {
                // The old list is dropped before the new one is stored. A 200 with a null body
                // therefore leaves the device with no cached list, and the callback still gets 200
                // with null.
                if (200 == response.code()) {
                    voiceCache.remove(devId);
                    List<VoiceData> data = response.body();
                    if (data != null) {
                        voiceCache.put(devId, data);
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, data);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<VoiceData>> call, Throwable t) {
                int errorCode = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }

    /**
     * 获取响铃列表
     */
    public void fetchRingTones(final String devId, final ResultCallback<List<VoiceData>> callback) {
        fetchDefaultTones(devId, "default_ring_tones", callback);
    }

    /**
     * 获取告警列表
     */
    public void fetchAlertTones(final String devId, final ResultCallback<List<VoiceData>> callback) {
        fetchDefaultTones(devId, "default_alert_tones", callback);
    }

    /**
     * Both tone fetches share this path. The tag is sent as the params query and also chooses the
     * field read back, and any tag other than "default_ring_tones" reads the alert list. The voice
     * cache is not touched.
     */
    private void fetchDefaultTones(final String devId, final String tag, final ResultCallback<List<VoiceData>> callback) {
        VoiceApi api = ApiServiceFactory.createServiceV5(VoiceApi.class, new ApiConfig.Builder().https(true).build());
        Call<VoiceDefaults> call = api.getDefaultTones(devId, tag);
        call.enqueue(new Callback<VoiceDefaults>() {
            @Override
            public void onResponse(Call<VoiceDefaults> call, Response<VoiceDefaults> response) {
                if (200 == response.code()) {
                    VoiceDefaults data = response.body();
                    List<VoiceData> voices = null;
                    if (data != null) {
                        if ("default_ring_tones".equals(tag)) {
                            voices = data.getDefaultRingTones();
                        } else {
                            voices = data.getDefaultAlertTones();
                        }
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, voices);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<VoiceDefaults> call, Throwable t) {
                int errorCode = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }

    public String getRingToneName(String devId, long id) {
        // Ids -3 to -1 are built-in tones with fixed names and are never looked up; any other id,
        // such as 0 or a server id, goes to findVoiceName.
        switch ((int) id) {
            case -3:
                return "dingdang";
            case -2:
                return "dingdong";
            case -1:
                return "multiring";
        }
        return findVoiceName(devId, id);
    }

    /**
     * Same split as getRingToneName, with a different fixed name for each built-in id.
     */
    public String getAlertToneName(String devId, long id) {
        switch ((int) id) {
            case -3:
                return "dog";
            case -2:
                return "girl";
            case -1:
                return "turmpet";
        }
        return findVoiceName(devId, id);
    }

    /**
     * Id 0 always names the built-in voice. Other ids are searched in the device's cached list,
     * and an id that isn't found, or a device never fetched, gives the empty string.
     */
    private String findVoiceName(String devId, long id) {
        if (id == 0) {
            return defaultVoices.get(0).getName();
        }

        List<VoiceData> voices = voiceCache.get(devId);
        if (voices != null) {
            for (VoiceData audio : voices) {
                if (audio.getId() == id) {
                    return audio.getName();
                }
            }
        }
        return "";
    }

    /**
     * 上传录音。
     */
    public void uploadVoice(final String devId, final String name, final String format, String path, final ResultCallback<VoiceData> callback) {
        // The checks run in order, and each returns early without a request: a missing file gives
        // 1009, then a file over 10 MiB (10485760 bytes) or a duration over 60 gives 1001.
        final File file = new File(path);
        if (!file.exists()) {
            if (callback != null) {
                callback.onResultCallback(1009, null);
            }
            return;
        }
        if (file.length() > 10 * 1024 * 1024) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        // The duration comes from the player helper, so it is measured locally before any request
        // and sent as the time field.
        final int duration = getDuration(path);
        if (duration > 60) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        VoiceAudioInfo audio = new VoiceAudioInfo();
        // The whole file is read into memory and sent Base64-encoded in the request body, and this
        // happens only after the size check has passed.
        audio.audio = Base64Util.encodeToString(readFileBytes(file));
        audio.format = format;
        audio.time = duration;
        audio.name = name;

        VoiceApi api = ApiServiceFactory.createServiceV5(VoiceApi.class, new ApiConfig.Builder().https(true).build());
        Call<VoiceData> call = api.uploadAudio(devId, audio);
        call.enqueue(new Callback<VoiceData>() {
            @Override
            public void onResponse(Call<VoiceData> call, Response<VoiceData> response) {
                // With a null callback the request is still sent, but its reply, including the
                // cache update, is ignored.
                if (callback == null) {
                    return;
                }
                if (200 == response.code()) {
                    VoiceData data = response.body();
                    // The server's object keeps its id, but format, time, name and status are set
                    // from the local values. It is then appended to the device list, which is
                    // created if the device had none.
                    if (data != null) {
                        data.setFormat(format);
                        data.setTime(duration);
                        data.setName(name);
                        data.setStatus(0);
                        List<VoiceData> voices = voiceCache.get(devId);
                        if (voices == null) {
                            voices = new ArrayList<>();
                            voiceCache.put(devId, voices);
                        }
                        voices.add(data);
                    }
                    callback.onResultCallback(200, data);
                } else {
                    int errorCode = response.code();
                    // For errors the HTTP code is the fallback. If the error body parses into a
                    // BaseResponse, its errorCode is reported instead, and a read failure is only
                    // logged.
                    try {
                        BaseResponse ret = HttpHelper.parseResponse(response.errorBody().string());
                        if (ret != null) {
                            errorCode = ret.errorCode;
                        }
                    } catch (IOException e) {
                        Logs.error("VoiceManager", e.toString());
                    }
                    callback.onResultCallback(errorCode, null);
                }
            }

            @Override
            public void onFailure(Call<VoiceData> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                }
            }
        });
    }

    /**
     * Copies the file in 1 KiB chunks into a buffer sized to the file length; on an IOException it
     * prints the trace and returns null.
     */
    private byte[] readFileBytes(File file) {
        byte[] fileBytes = null;
        try {
            FileInputStream input = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();
            output.close();
            fileBytes = output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileBytes;
    }

    /**
     * Creates the directory and the file if they are missing, then replaces the file's contents
     * with data. Any failure is rethrown after both streams are closed in finally.
     */
    private void writeFile(byte[] data, String dir, String name) throws Exception {
        BufferedOutputStream out = null;
        FileOutputStream fos = null;
        try {
            File fe = new File(dir);
            if (!fe.exists()) {
                fe.mkdirs();
            }
            File file = new File(dir + File.separator + name);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            out = new BufferedOutputStream(fos);
            out.write(data);
        } catch (Exception e) {
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除录音。
     */
    public void deleteVoice(final String devId, final VoiceData voice, final ResultCallback<Boolean> callback) {
        VoiceApi api = ApiServiceFactory.createServiceV5(VoiceApi.class, new ApiConfig.Builder().https(true).build());
        Call<Void> call = api.deleteAudio(devId, voice.getId());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Removal uses VoiceData equality, so it drops the first cached element equal to
                // voice, if any.
                if (200 == response.code()) {
                    List<VoiceData> voices = voiceCache.get(devId);
                    if (voices != null) {
                        voices.remove(voice);
                    }
                    // The local path is built from the voice's name and format. The file is
                    // deleted only if that path resolves inside the voice directory, so a name
                    // such as "../x" leaves it alone.
                    File file = new File(getVoiceDir() + File.separator + voice.getName() + "." + voice.getFormat());
                    if (isInVoiceDir(file)) {
                        file.delete();
                    }

                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), false);
                }
            }
        });
    }

    /**
     * 编辑录音
     */
    public void renameVoice(final String devId, final String newName, final VoiceData voice, final ResultCallback<Boolean> callback) {
        VoiceItem item = new VoiceItem();
        item.name = newName;
        VoiceApi api = ApiServiceFactory.createServiceV5(VoiceApi.class, new ApiConfig.Builder().https(true).build());
        Call<Void> call = api.renameAudio(devId, voice.getId(), item);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (200 == response.code()) {
                    // The rename happens only when the old file exists and both the old and new
                    // paths resolve inside the voice directory.
                    File file = new File(getVoiceDir() + File.separator + voice.getName() + "." + voice.getFormat());
                    File target = new File(getVoiceDir() + File.separator + newName + "." + voice.getFormat());
                    if (file.exists() && isInVoiceDir(file) && isInVoiceDir(target)) {
                        file.renameTo(target);
                    }
                    // The passed object takes the new name and is put back at the index of the
                    // cached element equal to it, so the list holds this instance in the same
                    // position.
                    voice.setName(newName);
                    List<VoiceData> voices = voiceCache.get(devId);
                    if (voices != null) {
                        int index = voices.indexOf(voice);
                        if (index >= 0 && index < voices.size()) {
                            voices.remove(index);
                            voices.add(index, voice);
                        }
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), false);
                }
            }
        });
    }

    /**
     * 文本转语音 + 保存
     *
     * @param text     内容
     */
    public void synthesizeVoice(String text, final int talkMode, final String devId, final ResultCallback<VoiceData> callback) {
        VoiceNotice notice = new VoiceNotice();
        notice.text = text;
        notice.type = talkMode;
        VoiceApi api = ApiServiceFactory.createServiceV5(VoiceApi.class, new ApiConfig.Builder().https(true).converterFactory(GsonConverterFactory.createDefault()).build());
        Call<byte[]> call = api.textToSpeech(notice);
        call.enqueue(new Callback<byte[]>() {
            @Override
            public void onResponse(Call<byte[]> call, Response<byte[]> response) {
                if (200 == response.code()) {
                    try {
                        // The elapsed-realtime value serves as both the file name and the voice
                        // id: ts 123456 gives "123456.mp3" with id 123456.
                        long ts = SystemClock.elapsedRealtime();
                        final String voiceName = ts + ".mp3";

                        byte[] data = response.body();
                        // The bytes are written into a directory named by devId, and the duration
                        // is then read from that same path. The returned voice has no name set and
                        // is not added to the cache.
                        writeFile(data, devId, voiceName);

                        VoiceData audio = new VoiceData();
                        audio.setId(ts);
                        audio.setTime(getDuration(devId + File.separator + voiceName));
                        audio.setCtime(currentTimestamp());
                        audio.setFormat("mp3");
                        if (callback != null) {
                            callback.onResultCallback(200, audio);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onResultCallback(-1, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<byte[]> call, Throwable t) {
                int errorCode = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }

    /**
     * Both paths are made canonical, so ".." and symbolic links are resolved before comparing. The
     * trailing separator on the base keeps a sibling such as "voice2/a" from matching "voice".
     * With the directory /d/voice, /d/voice/../x resolves to /d/x and is rejected.
     */
    private boolean isInVoiceDir(File file) {
        try {
            String base = new File(getVoiceDir() + File.separator).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private String currentTimestamp() {
        // Same output as DateFormatter.formatIso: the "+08:00" is fixed text and the fields use
        // the GMT+08:00 time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date());
    }

    /**
     * 播放录音。
     */
    public void playVoice(VoiceData voice) {
        // Playback, pause, stop and listener calls all go straight to the player helper created in
        // init.
        audioController.play(voice);
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        audioController.pause();
    }

    /**
     * 结束录音
     */
    public void stopRecording() {
        audioController.stop();
    }

    public void addPlaybackListener(VoicePlayerListener listener) {
        audioController.addListener(listener);
    }

    public void removePlaybackListener(VoicePlayerListener listener) {
        audioController.removeListener(listener);
    }

    /**
     * Used by uploadVoice and synthesizeVoice. The unit is whatever the helper's getAudioDuration
     * returns, and uploadVoice compares it with 60.
     */
    public int getDuration(String file) {
        return audioController.getAudioDuration(file);
    }
}
