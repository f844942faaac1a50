package com.cydalin.business.faceid.request;

import com.cydalin.spotmau.user.utils.TokenUtils;

/**
 * Body of FaceIdsApi.getFaceIds: the signed-in user's token, read when the query is built.
 */
public class RecogIdsQuery {
    public String user_token = TokenUtils.getUserToken();
}
