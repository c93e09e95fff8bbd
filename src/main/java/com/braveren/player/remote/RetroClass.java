/*
 * Builds an APIService for a server URL, with a Gson converter and callbacks delivered on the main
 * thread.
 */
package com.braveren.player.remote;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClass {
    /**
     * Callbacks run on the main thread, where the views are.
     */
    public static APIService getAPIService(String serverUrl) {
        // Retrofit runs each callback through this executor, which posts it to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        // Retrofit requires a base URL that ends in a slash, hence the appended "/".
        return new Retrofit.Builder()
                .baseUrl(serverUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build()
                .create(APIService.class);
    }
}
