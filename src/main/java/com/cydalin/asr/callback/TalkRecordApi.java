/*
 * Retrofit service: fetchTalkRecords puts homeId into the path, appends the map entries as query
 * parameters and returns a TalkRecord list.
 */
package com.cydalin.asr.callback;

import java.util.ArrayList;
import java.util.Map;

import com.cydalin.asr.semantic.TalkRecord;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.Call;

public interface TalkRecordApi {
    @GET("/v5/voice/talk/record/{homeId}")
    public Call<ArrayList<TalkRecord>> fetchTalkRecords(@Path("homeId") int homeId, @QueryMap Map<String, String> map);
}
