// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, not served by any registry): the share
// result listener spotmau.third.share's QQ and QZone handlers implement.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
