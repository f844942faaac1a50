/*
 * Body of the set-info request; name_setting starts non-null, so channel names can be set
 * directly.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonRequest;

public class SetSwitcherInfoReq extends JsonRequest {

  public String device_id;

  public String name;

  public ChannelSet name_setting = new ChannelSet();
}
