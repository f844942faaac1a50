package com.cydalin.smessage.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule of a message subscription: which kind of message ("device", "home"...) the user wants,
 * narrowed by its params.
 */
public class SubscriptionRule {

    @SerializedName("subscribe_msg_type")
    private String subscribeMsgType;

    private SubscriptionParams params;

    public String getSubscribeMsgType() {
        return subscribeMsgType;
    }

    public void setSubscribeMsgType(String subscribeMsgType) {
        this.subscribeMsgType = subscribeMsgType;
    }

    public SubscriptionParams getParams() {
        return params;
    }

    public void setParams(SubscriptionParams params) {
        this.params = params;
    }

    /**
     * The devices (and, for each, the members whose actions on it) a rule covers, or the titles of
     * home messages.
     */
    public static class SubscriptionParams {

        @SerializedName("dev_operation_info_list")
        private ArrayList<DevOperationInfo> devOperationInfoList;

        @SerializedName("msg_title_list")
        private ArrayList<String> msgTitleList;

        public ArrayList<DevOperationInfo> getDevOperationInfoList() {
            return devOperationInfoList;
        }

        public void setDevOperationInfoList(ArrayList<DevOperationInfo> devOperationInfoList) {
            this.devOperationInfoList = devOperationInfoList;
        }

        public ArrayList<String> getMsgTitleList() {
            return msgTitleList;
        }

        public void setMsgTitleList(ArrayList<String> msgTitleList) {
            this.msgTitleList = msgTitleList;
        }
    }

    /**
     * A device, and the members (operatorType 1) whose actions on it are subscribed.
     */
    public static class DevOperationInfo {

        @SerializedName("dev_id")
        private String devId;

        @SerializedName("operator_type")
        private Integer operatorType;

        @SerializedName("operator_id_list")
        private List<Integer> operatorIdList;

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public Integer getOperatorType() {
            return operatorType;
        }

        public void setOperatorType(Integer operatorType) {
            this.operatorType = operatorType;
        }

        public List<Integer> getOperatorIdList() {
            return operatorIdList;
        }

        public void setOperatorIdList(List<Integer> operatorIdList) {
            this.operatorIdList = operatorIdList;
        }
    }

    @Override
    public String toString() {
        return "SubscriptionRule{" + subscribeMsgType + '}';
    }
}
