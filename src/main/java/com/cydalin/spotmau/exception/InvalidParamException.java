/*
 * Runtime exception for invalid parameters, carrying fixed code 1001 and caller message.
 */
package com.cydalin.spotmau.exception;

/**
 * 参数错误导致的失败。
 */
public class InvalidParamException extends BaseRuntimeException {

    private static final long serialVersionUID = -298587252694423465L;

    public InvalidParamException(String msg) {
        super(1001, msg);
    }

}
