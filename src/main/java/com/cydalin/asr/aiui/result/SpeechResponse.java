package com.cydalin.asr.aiui.result;

import com.cydalin.asr.semantic.SemanticResult;

/**
 * One interaction reply; result carries the parsed SemanticResult.
 */
public class SpeechResponse {
    /*status
    表示解析状态
    */
    public int status;
    /*
    * context
    用户当前的上下文信息
    */
    public String context;
    /*
    * result
    本次交互的返回结果*/
    public SemanticResult result;

}
