/*
 * Retrofit contract for a streamed GET of an absolute URL, sending a Range header so a download
 * can resume from an offset, e.g. bytes=1024-.
 */
package com.cydalin.spotmau.upgrade.contract;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RangeDownloadApi {
    @GET
    @Streaming
    Observable<ResponseBody> downloadRange(@Header("Range") String range, @Url String file);
}
