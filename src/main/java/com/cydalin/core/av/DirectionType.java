package com.cydalin.core.av;

/**
 * Direction of a fling over the video.
 */
public enum DirectionType {
    Left, Right, Up, Down
}
