package com.cydalin.spotmau.exception;

/**
 * A failure that carries a status code (1001 bad parameter, 1003 invalid device...).
 */
public class BaseRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 4102795264513562613L;

    private final int status;

    public BaseRuntimeException(int status, String msg) {
        super(msg);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
