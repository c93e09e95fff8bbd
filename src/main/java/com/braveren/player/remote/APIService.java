/*
 * Retrofit interface for the short EPG call: a GET on player_api.php with action get_short_epg and
 * username, password and stream_id query parameters, parsed by the converter into
 * CatchUpEpgResponse.
 */
package com.braveren.player.remote;

import com.braveren.player.models.CatchUpEpgResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIService {
    @GET("player_api.php?action=get_short_epg")
    Call<CatchUpEpgResponse> get_short_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String streamId);
}
