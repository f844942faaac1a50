// Stand-in for com.github.lzyzsd:jsbridge (not served by any registry): the reply path of a
// handler call back to the page's callback.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
