/*
 * Finds the largest frame size an H.264 (video/avc) decoder declares in the device's media codec
 * XML files and returns it as a VideoSize. findMaxVideoSize tries the Google video codec list
 * first and falls back to the general codec list only when the first yields nothing.
 * parseMaxVideoSize streams the XML with a pull parser and keeps track of whether the most recent
 * MediaCodec element is a matching decoder. It returns the first size Limit seen while that holds,
 * and a missing file, no match or any error gives null.
 */
package com.cydalin.core.av;

import android.util.Xml;

import com.cydalin.common.log.Logs;
import com.cydalin.core.av.model.VideoSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class CodecConfigReader {

      public static VideoSize findMaxVideoSize() {
            VideoSize size = parseMaxVideoSize("/system/etc/media_codecs_google_video.xml");
            if (size == null) {
                  size = parseMaxVideoSize("/system/etc/media_codecs.xml");
            }
            return size;
      }

      private static VideoSize parseMaxVideoSize(String file) {
            File config = new File(file);
            if (!config.exists()) {
                  return null;
            }
            FileInputStream in = null;
            try {
                  in = new FileInputStream(config);
                  XmlPullParser parser = Xml.newPullParser();
                  parser.setInput(in, "utf-8");
                  int eventCode = parser.getEventType();
                  String mediaCodec = null;
                  // Only START_TAG events matter, and the tag's name and attributes are read while
                  // the parser sits on it, before next() moves on.
                  while (eventCode != XmlPullParser.END_DOCUMENT) {
                        if (eventCode == XmlPullParser.START_TAG) {
                              String tagName = parser.getName();
                              if ("MediaCodec".equals(tagName)) {
                                    String name = parser.getAttributeValue(null, "name");
                                    String type = parser.getAttributeValue(null, "type");
                                    // This is reset at every MediaCodec element, so a Limit tag
                                    // counts only if the nearest earlier MediaCodec has "decoder"
                                    // in its name and type video/avc. End tags never clear it.
                                    mediaCodec =
                                          (name != null && name.contains("decoder") && type != null && type.equals(
                                                "video/avc"))
                                                ? tagName
                                                : null;
                              }
                              if (mediaCodec != null) {
                                    if ("Limit".equals(tagName)
                                          && "size".equals(parser.getAttributeValue(null, "name"))) {
                                          String text = parser.getAttributeValue(null, "max");
                                          // The max attribute is expected as WIDTHxHEIGHT, e.g.
                                          // "1920x1080" splits into 1920 and 1080. A missing
                                          // attribute, a missing "x" or non-numeric parts throw
                                          // and end in the catch below, which gives null.
                                          String[] resolution = text.split("x");
                                          VideoSize size =
                                                new VideoSize(Integer.parseInt(resolution[0]),
                                                      Integer.parseInt(resolution[1]));
                                          return size;
                                    }
                              }
                        }
                        eventCode = parser.next();
                  }
            } catch (Exception e) {
                  Logs.error("WsIPC-VideoHardwareDecoder", e.getMessage());
                  e.printStackTrace();
            } finally {
                  if (in != null) {
                        try {
                              in.close();
                        } catch (IOException e) {
                              e.printStackTrace();
                        }
                  }
            }
            return null;
      }

}
