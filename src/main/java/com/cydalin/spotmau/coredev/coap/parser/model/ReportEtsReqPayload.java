/*
 * Event report that CoapV4Parser builds from the first element of an event notification array;
 * that parser rejects the report when tid is null. toString lists every field, and replies are
 * plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.Map;

public class ReportEtsReqPayload extends JsonPayload {

    public int dsn;		//	最大 2^31

    public String opr;	//	“rpt”, 随意字符串

    public String tid;	//	标识可以随意，但保证未响应时是唯一, 最大 2^31 对应命令请求时的ti，来源于属性解析表的tid

    public long tm;	//	UTC，若断电后，以1970年1月1日为准

    public int ott;	//	0表示报文不带 in out 信息, 否则按流水从1开始

    /**
     * req and adt hold free-form maps of decoded JSON values keyed by name.
     */
    public Map<String, Object> req;	//	具体内容见下表。dsn 取值 为127时，req字段以dd:cc:bb:aa:opp:qq格式表示 设备管理系统的MAC地址。

    public Map<String, Object> adt;

    @Override
    public String toString() {
        return "ReportEtsReqPayload{" +
                "dsn=" + dsn +
                ", opr='" + opr + '\'' +
                ", tid='" + tid + '\'' +
                ", tm=" + tm +
                ", ott=" + ott +
                ", req=" + req +
                ", adt=" + adt +
                '}';
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }
}
