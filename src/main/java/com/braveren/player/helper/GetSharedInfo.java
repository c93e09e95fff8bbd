/*
 * Static helpers that give a new set of default labels, build a live stream URL and pick the
 * device's time pattern.
 */
package com.braveren.player.helper;

import android.content.Context;
import android.text.format.DateFormat;

import com.braveren.player.models.WordModels;

public class GetSharedInfo {
    public static WordModels getWordModel(Context context) {
        return new WordModels();
    }

    public static String getLiveChannelUrl(String server, String username, String password, String streamId, String format) {
        // Server S, user u, password p, stream 12 and format ts give S/live/u/p/12.ts.
        return server + "/live/" + username + "/" + password + "/" + streamId + "." + format;
    }

    /**
     * The time pattern of the device: 24 or 12 hours.
     */
    public static String getCurrentTimeFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }
}
