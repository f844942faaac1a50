package com.cydalin.smessage.api;

import java.util.ArrayList;

import com.cydalin.smessage.bean.SMessage;

import kotlin.Metadata;

@Metadata(d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J$\u0010\u0002\u001a\u00020\u00032\u001a\u0010\u0004\u001a\u0016\u0012\u0004\u0012\u00020\u0006\u0018\u00010\u0005j\n\u0012\u0004\u0012\u00020\u0006\u0018\u0001`\u0007H&\u00a8\u0006\b",
        d2 = {"Lcom/cydalin/smessage/api/OnMessagesCallback;", "", "onCallback", "", "messages", "Ljava/util/ArrayList;", "Lcom/cydalin/smessage/bean/SMessage;", "Lkotlin/collections/ArrayList;", "libSpotmauMessage_release"}
        
)
public interface OnMessagesCallback {

    public void onCallback(ArrayList<SMessage> message);
}
