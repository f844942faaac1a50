/*
 * Californium response handler whose onError does nothing; failures arrive through onFailure(int)
 * instead.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import org.eclipse.californium.core.CoapHandler;

/**
 * Coap回调接口
 */

public abstract class CoapCallback implements CoapHandler {

    @Override
    public void onError() {}

    public abstract void onFailure(int code);

}
