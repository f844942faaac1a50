/*
 * Reply shape for password generation: a status code, a message and a nested result holding the
 * encrypted password.
 */
package com.cydalin.spotmau.dev.lockprivilege.model;

import com.cydalin.common.json.JsonResult;

/**
 * generate password response
 */
public class GeneratePwdResponse extends JsonResult {
    public int status;
    public String msg;
    public PwdResult result;

    @Override
    public String toString() {
        return "DlookGeneratePwdRes{" +
                '}';
    }

    public static class PwdResult {
        /**
         * Read by DLockPrivilegeManager as the callback value when the envelope status is 200.
         */
        public String encry_password;

        @Override
        public String toString() {
            return "DlookGeneratePwd{" +
                    '}';
        }
    }
}
