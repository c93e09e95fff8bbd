/*
 * Static helpers: immersive full-screen flags for an activity's window, Base64-to-text decoding,
 * and date parsing and formatting with English month and day names whatever the device locale.
 */
package com.braveren.player.utils;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * Hides the status and navigation bars.
     */
    public static void FullScreenCall(Activity activity) {
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly, and they hide again without
        // these flags being cleared.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static String decode64String(String text) {
        // Decodes with Base64.DEFAULT and reads the bytes as UTF-8; input that is not valid Base64
        // throws IllegalArgumentException.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static Date getDateFromString(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            // An unparseable string gives the epoch instead of null, so callers always get a Date.
            return new Date(0);
        }
    }

    public static String getDateFromMillisecond(String pattern, long millisecond) {
        // Formats in the device's default time zone, with a new formatter on each call.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millisecond));
    }
}
