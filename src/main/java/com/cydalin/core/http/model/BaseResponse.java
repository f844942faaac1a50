/*
 * Response envelope; Gson reads the two codes from their snake_case JSON keys and reads msg by its
 * own name.
 */
package com.cydalin.core.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 定义返回结果的数据结构
 */

public class BaseResponse {
    @SerializedName("error_code")
    public int errorCode;
    public String msg;
    @SerializedName("detail_error_code")
    public int detailErrorCode;
}
