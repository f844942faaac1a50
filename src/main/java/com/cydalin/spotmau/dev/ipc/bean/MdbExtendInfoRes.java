/*
 * Response wrapper whose result holds MDB extended info, here only the power-saving settings.
 * MdbPowerSavingReq creates it as its reply object. With nothing set, toString yields
 * GetMdbExtendInfRes{result=null}. With an empty result it yields
 * GetMdbExtendInfRes{result=MdbExtendInf{mdb_power_saving=null}}.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * MDB get Extend Info.
 */
public class MdbExtendInfoRes extends JsonResponse {

    public MdbExtendInf result;

    public static class MdbExtendInf {
        /**
         * Power Saving Extend Info
         */
        public PowerSaving mdb_power_saving;

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("MdbExtendInf{");
            sb.append("mdb_power_saving=").append(mdb_power_saving);
            sb.append('}');
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("GetMdbExtendInfRes{");
        sb.append("result=").append(result);
        sb.append('}');
        return sb.toString();
    }
}
