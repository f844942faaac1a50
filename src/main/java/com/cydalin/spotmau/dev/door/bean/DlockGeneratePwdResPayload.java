/*
 * Response holding a status, a message and a nested result whose encry_password carries the
 * encrypted password.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonResult;

/**
 *  门锁加解算法
 */
public class DlockGeneratePwdResPayload extends JsonResult {
    public int status;
    public String msg;
    public DlockGeneratePwdResult result;

    @Override
    public String toString() {
        // Prints only a label with no field values, so neither status nor encry_password shows up
        // in log output.
        return "DlookGeneratePwdRes{" +
                '}';
    }

    public static class DlockGeneratePwdResult {
        public String encry_password;

        @Override
        public String toString() {
            return "DlookGeneratePwd{" +
                    '}';
        }
    }

}
