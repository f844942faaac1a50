package com.cydalin.smessage.bean;

import java.util.List;

/**
 * Which stored messages to read: by type, operator, device, subtype, title, read state or go
 * value, and the page (step rows after/before beginMsgTime or beginMsgId; negative steps go back).
 */
public class SMessageQueryParams {

    public String msgType;
    public List<String> exclusiveMsgType;
    /** 0: any operator, 2: no operator (id 0), else: an operator. */
    public Integer operationMode;
    public List<Integer> operatorIdList;
    public List<String> relMoIdList;
    public List<String> msgSubTypeList;
    public List<String> msgTitleList;
    public Boolean isReaded;
    public List<String> customGoValue;
    public Integer step;
    public String beginMsgTime;
    public Long beginMsgId;

    @Override
    public String toString() {
        return "SMessageQueryParams{msgType='" + msgType + "', operatorIdList=" + operatorIdList
                + ", relMoIdList=" + relMoIdList + ", step=" + step + ", beginMsgTime='" + beginMsgTime + "'}";
    }
}
