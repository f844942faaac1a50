/*
 * Contract for types that can build a MediaData from themselves.
 */
package com.cydalin.business.albumplayer.bean;

public interface MediaConvertible {
    MediaData parseToMediaData();
}
