/*
 * Retrofit endpoints that POST a JSON request body. The get call returns SwitcherInf wrapped in
 * ApiResponse; the set call returns an ApiResponse with no payload.
 */
package com.cydalin.spotmau.dev.switcher.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.dev.switcher2.GetSwitcherInfoReq;
import com.cydalin.spotmau.dev.switcher2.SetSwitcherInfoReq;
import com.cydalin.spotmau.dev.switcher2.SwitcherInf;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SwitchApi {

  @POST(value = "/device/get_info/")
  Call<ApiResponse<SwitcherInf>> getSwitcherInfo(@Body GetSwitcherInfoReq req);

  @POST(value = "/device/set_info/")
  Call<ApiResponse<Void>> setSwitcherInfo(@Body SetSwitcherInfoReq req);
}
