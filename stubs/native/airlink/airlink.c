/*
 * Stand-in for the native smart-config library "airlink" (com.ws.spotmau.airlink.AirLinkSDK).
 * The real library sends the Wi-Fi name and password to an unconfigured device over the radio;
 * a phone here has no radio that reaches a device, so start and stop send nothing. The app's
 * smart-config flow then goes on to LAN discovery and the CoAP match as its code does.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_ws_spotmau_airlink_AirLinkSDK_airlinkStart(JNIEnv *env, jobject self,
                                                                             jstring ssid, jstring password) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_ws_spotmau_airlink_AirLinkSDK_airlinkStop(JNIEnv *env, jobject self) {
}
