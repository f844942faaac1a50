/*
 * Callback that receives each engine event as a type code plus two parameters.
 */
package com.cydalin.asr.callback;

public interface OnEventListener {
    void onEvent(int type, int param1, Object param2);
}
