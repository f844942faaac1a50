/*
 * Ordinals follow declaration order: UnLogin is 0 and Logined is 2.
 */
package com.cydalin.spotmau.coredev.gpb.bean;

public enum LoginStatus {
    UnLogin, Logining, Logined
}
