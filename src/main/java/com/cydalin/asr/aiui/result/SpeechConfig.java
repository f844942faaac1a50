/*
 * Data holder for a speech reply: data lists SpeechResult entries, each pairing SpeechParams,
 * whose sub names the session kind, with SpeechContent entries identified by cnt_id. IAT, NLP, TPP
 * and TTS are the result type strings these payloads use.
 */
package com.cydalin.asr.aiui.result;

import java.util.List;

public class SpeechConfig {
    public List<SpeechResult> data;

    public static final String IAT = "iat"; //识别结果
    public static final String NLP = "nlp"; //语义结果
    public static final String TPP = "tpp"; //技能结果
    public static final String TTS = "tts"; //合成结果

    public static class SpeechResult {
        public SpeechParams params;
        public List<SpeechContent> content;

        public static class SpeechParams {
            /*会话内容sub取值：
            “iat”：正常语音识别
            “nlp”：带语义识别*/
            public String sub;
        }

        public static class SpeechContent {
            /*cnt_id标识唯一一次识别请求。*/
            public String cnt_id;
            public String dtf;
            public String dte;
            public int dts;
        }
    }
}
