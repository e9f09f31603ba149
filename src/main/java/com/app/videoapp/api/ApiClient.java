/*
 * Builds a Retrofit client for the app's server on every call and returns the generated
 * ApiService, so callers get a fresh client each time.
 */
package com.app.videoapp.api;

import android.content.Context;

import com.lata.newyear.R;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * The server's address is the string resource base_url.
     */
    public static ApiService getApiService(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }
}
