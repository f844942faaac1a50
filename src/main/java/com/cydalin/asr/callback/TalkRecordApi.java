package com.cydalin.asr.callback;

import java.util.ArrayList;
import java.util.Map;

import com.cydalin.asr.semantic.TalkRecord;
import retrofit2.b.f;
import retrofit2.b.s;
import retrofit2.b.u;
import retrofit2.b_2;

public interface TalkRecordApi {
    /**
     * The path placeholder {homeId} matches the name given to the homeId parameter.
     */
    @f(a = "/v5/voice/talk/record/{homeId}")
    public b_2<ArrayList<TalkRecord>> fetchTalkRecords(@s(a = "homeId") int homeId, @u Map<String, String> map);
}
