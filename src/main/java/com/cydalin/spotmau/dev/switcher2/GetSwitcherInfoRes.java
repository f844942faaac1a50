/*
 * Reply to the get-info request, with the switcher info in result and a toString for logging.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonResponse;

public class GetSwitcherInfoRes extends JsonResponse {

  public SwitcherInf result;

  @Override
  public String toString() {
    return "GetSwitcherInfRes{"
        + "result=" + result
        + '}';
  }
}
