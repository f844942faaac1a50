/*
 * Declares the Retrofit endpoints for a device's recorded voices: list, upload, delete and rename
 * by device and voice id. It also declares text-to-speech and the device's default tone lists.
 */
package com.cydalin.business.voice.api;

import com.cydalin.business.voice.bean.VoiceAudioInfo;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.bean.VoiceDefaults;
import com.cydalin.business.voice.bean.VoiceItem;
import com.cydalin.business.voice.bean.VoiceNotice;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VoiceApi {
    @GET("/v5/voice/device/{devId}/audio")
    Call<List<VoiceData>> getAudioList(@Path("devId") String devId);

    @POST("/v5/voice/device/{devId}/audio")
    Call<VoiceData> uploadAudio(@Path("devId") String devId, @Body VoiceAudioInfo audio);

    @DELETE("/v5/voice/device/{devId}/audio/{voiceId}")
    Call<Void> deleteAudio(@Path("devId") String devId, @Path("voiceId") Long voiceId);

    @PUT("/v5/voice/device/{devId}/audio/{voiceId}")
    Call<Void> renameAudio(@Path("devId") String devId, @Path("voiceId") Long voiceId, @Body VoiceItem audio);

    /**
     * The reply is read as raw bytes, which VoiceManager writes to an .mp3 file.
     */
    @POST("/v5/voice/tts")
    Call<byte[]> textToSpeech(@Body VoiceNotice notice);

    /**
     * The params query picks which default list the reply fills, such as ring or alert tones.
     */
    @GET("/v5/dev/setting/mdb/{device_id}")
    Call<VoiceDefaults> getDefaultTones(@Path("device_id") String devId, @Query("params") String tag);
}
