/*
 * Reads and writes the player's settings in a private file named player_preferences, with a
 * default for any key that is absent. getList parses the JSON under a key into a typed list, and
 * putList writes a string list back. Writes use apply: they are saved in the background, and a
 * read right after through the same SharedPreferences already sees the new value.
 */
package com.braveren.player.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.braveren.player.models.CategoryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The app's settings in one SharedPreferences file. Lists are stored as JSON.
 */
public class PreferenceHelper {
    private final SharedPreferences sharedPreferences;

    public PreferenceHelper(Context context) {
        sharedPreferences = context.getSharedPreferences("player_preferences", Context.MODE_PRIVATE);
    }

    private <T> List<T> getList(String key, Class<T> type) {
        // TypeToken.getParameterized builds the type List of the given class at runtime, so Gson
        // creates objects of that class; a missing key reads as "[]", which gives an empty list.
        return new Gson().fromJson(sharedPreferences.getString(key, "[]"), TypeToken.getParameterized(List.class, type).getType());
    }

    private void putList(String key, List<String> list) {
        sharedPreferences.edit().putString(key, new Gson().toJson(list)).apply();
    }

    public String getSharedPreferenceServerUrl() {
        return sharedPreferences.getString("server_url", "");
    }

    public String getSharedPreferenceUsername() {
        return sharedPreferences.getString("username", "");
    }

    public String getSharedPreferencePassword() {
        return sharedPreferences.getString("password", "");
    }

    public boolean getSharedPreferenceISM3U() {
        // When true, RealmController matches channels to categories by category name instead of by
        // id.
        return sharedPreferences.getBoolean("is_m3u", false);
    }

    public String getSharedPreferenceLiveStreamFormat() {
        // Extension used for the live stream URL when no format is stored.
        return sharedPreferences.getString("live_stream_format", "ts");
    }

    public boolean getSharedPreferenceIsProtocol() {
        return sharedPreferences.getBoolean("is_protocol", false);
    }

    public int getSharedPreferenceLiveOrder() {
        // RealmController reads this as follows: 1 sorts names A to Z, 2 sorts them Z to A, and 0
        // or any other value keeps the stored order.
        return sharedPreferences.getInt("live_order", 0);
    }

    public List<CategoryModel> getSharedPreferenceLiveCategories() {
        return getList("live_categories", CategoryModel.class);
    }

    public List<String> getSharedPreferenceInvisibleLiveCategories() {
        return getList("invisible_live_categories", String.class);
    }

    public List<String> getSharedPreferenceMyGroupCategory() {
        return getList("my_group_category", String.class);
    }

    public List<String> getSharedPreferenceMyGroupChannels(String groupName) {
        // Each group's channel names are kept under their own key, made of the prefix and the
        // group name.
        return getList("my_group_channels_" + groupName, String.class);
    }

    public void setSharedPreferenceLiveFavChannels(List<String> names) {
        putList("live_fav_channels", names);
    }

    public void setSharedPreferenceLiveLockChannels(List<String> names) {
        putList("live_lock_channels", names);
    }

    public int getSharedPreferenceCategoryPos() {
        // Index into LTVApp.live_categories_filter, as SearchActivity stores it.
        return sharedPreferences.getInt("category_pos", 0);
    }

    public void setSharedPreferenceCategoryPos(int pos) {
        sharedPreferences.edit().putInt("category_pos", pos).apply();
    }

    public int getSharedPreferenceChannelPos() {
        // Index into that category's channel list; SearchActivity stores -1 when the channel was
        // not found in it.
        return sharedPreferences.getInt("channel_pos", 0);
    }

    public void setSharedPreferenceChannelPos(int pos) {
        sharedPreferences.edit().putInt("channel_pos", pos).apply();
    }

    public boolean getSharedPreferenceSubtitleEnable() {
        return sharedPreferences.getBoolean("subtitle_enable", true);
    }

    public String getSharedPreferenceSubtitleColor() {
        return sharedPreferences.getString("subtitle_color", "#FFFFFF");
    }

    public String getSharedPreferenceSubtitleBgColor() {
        return sharedPreferences.getString("subtitle_bg_color", "#00000000");
    }

    public int getSharedPreferenceSubtitleSize() {
        return sharedPreferences.getInt("subtitle_size", 12);
    }

    public String getSharedPreferenceParentPassword() {
        return sharedPreferences.getString("parent_password", "0000");
    }
}
