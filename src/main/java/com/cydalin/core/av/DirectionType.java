package com.cydalin.core.av;

/**
 * Direction of a fling over the video. {@link #code} is the "direct" value a camera's PTZ command
 * (ctrl/ptz_ctrl) carries; the tree gives no table of those values, so they follow this order.
 */
public enum DirectionType {
    Left(0), Right(1), Up(2), Down(3);

    public final int code;

    DirectionType(int code) {
        this.code = code;
    }
}
