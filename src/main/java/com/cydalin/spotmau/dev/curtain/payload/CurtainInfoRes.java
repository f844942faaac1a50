/*
 * Reply to the protected-info query; result carries the curtain type code and firmware version.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.BaseResult;

public class CurtainInfoRes extends BaseResult {

	public CurtainInfo result;

    public static class CurtainInfo {

        public int curtain_type;
        public String firmware_version;

    }

}
