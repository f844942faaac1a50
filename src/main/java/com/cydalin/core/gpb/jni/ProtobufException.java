/*
 * Checked exception carrying a numeric error code alongside the message; the code is exposed only
 * through toString.
 */
package com.cydalin.core.gpb.jni;

public class ProtobufException extends Exception {
    private final int errCode;

    public ProtobufException(final int err, final String msg) {
        super(msg);
        errCode = err;
    }

    @Override
    public String toString() {
        // Example: code 5 with message "bad" gives ProtobufException{err=5msg=bad}.
        return "ProtobufException{" +
                "err=" + errCode +
                "msg=" + getMessage() +
                "}";
    }
}
