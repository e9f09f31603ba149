/*
 * Declares the one server endpoint; Retrofit generates its implementation, and the call yields the
 * raw response text.
 */
package com.app.videoapp.api;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Posts the view count encoded by DataCodec; the answer is encoded the same way.
     */
    @POST("view_count")
    Call<String> postViewCount(@Body RequestBody body);
}
