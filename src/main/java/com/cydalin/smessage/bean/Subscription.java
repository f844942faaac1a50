/*
 * Serves as the body and the answer of the subscription endpoints, with @SerializedName mapping
 * the snake_case keys. The id from a created subscription is the path value for modify and delete.
 * Every field is a nullable object, so any key absent from the JSON stays null.
 */
package com.cydalin.smessage.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A user's message subscription in a home: its id and rules.
 */
public class Subscription {

    @SerializedName("subscription_id")
    private String subscriptionId;

    @SerializedName("home_id")
    private Integer homeId;

    @SerializedName("subscriber_user_id")
    private Integer subscriberUserId;

    /**
     * getRuleList returns this list itself, so changes made through it change the subscription.
     */
    @SerializedName("rule_list")
    private ArrayList<SubscriptionRule> ruleList;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Integer getHomeId() {
        return homeId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public Integer getSubscriberUserId() {
        return subscriberUserId;
    }

    public void setSubscriberUserId(Integer subscriberUserId) {
        this.subscriberUserId = subscriberUserId;
    }

    public ArrayList<SubscriptionRule> getRuleList() {
        return ruleList;
    }

    public void setRuleList(ArrayList<SubscriptionRule> ruleList) {
        this.ruleList = ruleList;
    }
}
