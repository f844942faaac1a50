/*
 * Holds the OutletInfo result of an info lookup and prints it through toString for logging.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonResponse;

public class GetInfoResponse extends JsonResponse {
    public OutletInfo result;

    @Override
    public String toString() {
        return "OutletGetInfRes{" +
                "result=" + result +
                '}';
    }
}
