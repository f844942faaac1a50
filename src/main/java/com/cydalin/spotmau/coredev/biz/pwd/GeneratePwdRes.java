/*
 * Response shape for password generation: a status, a message and a PwdData holding the encrypted
 * password.
 */
package com.cydalin.spotmau.coredev.biz.pwd;

import com.cydalin.common.json.JsonResult;

/**
 * 生成新密码,  结果
 */
public class GeneratePwdRes extends JsonResult{

    public int status;
    public String msg;
    public PwdData result;

    @Override
    public String toString() {
        // A fixed string, so the status, message and password never appear in logs.
        return "DlookGeneratePwdRes{}";
    }

    /**
     * DeviceRestApi.generatePwd also uses this class directly as the result inside ApiResponse.
     */
    public static class PwdData {
        public String encry_password;

        @Override
        public String toString() {
            return "DlookGeneratePwd{}";
        }
    }
}
