/*
 * Token-carrying request that sends a new avatar and display name.
 */
package com.cydalin.spotmau.user.bean;

public class ModifyInfoReq extends BaseUserReq {

    public String avatar;
    public String name;
}
