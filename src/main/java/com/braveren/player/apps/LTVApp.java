/*
 * Holds app-wide state in static fields that other classes read and write.
 */
package com.braveren.player.apps;

import android.app.Application;

import com.braveren.player.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class LTVApp extends Application {
    /**
     * Visible live categories in order; SearchActivity's stored category position indexes this
     * list.
     */
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    public static String channelName;
    /**
     * Milliseconds added to the panel's EPG times.
     */
    public static long SERVER_OFFSET = 0;
}
