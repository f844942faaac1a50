package com.cydalin.common.event;

/**
 * An app-wide event: what happened (a code) and its data.
 */
public class BusEvent {

    private final int what;
    private final Object data;

    public BusEvent(int what, Object data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public Object getData() {
        return data;
    }
}
