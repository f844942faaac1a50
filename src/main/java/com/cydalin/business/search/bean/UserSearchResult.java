package com.cydalin.business.search.bean;

import com.cydalin.spotmau.user.bean.UserBaseInfo;

import java.util.List;

/**
 * One page of a user search: the number of users matching in all, and this page's users.
 */
public class UserSearchResult {
    public int total;
    public List<UserBaseInfo> data;

    @Override
    public String toString() {
        return "UserSearchResult{total=" + total + ", data=" + data + '}';
    }
}
