/*
 * UI labels held as private fields with English defaults, each with a getter and no setter.
 * GetSharedInfo.getWordModel returns a new instance on each call, so every caller gets these
 * defaults. No code shown changes a label after construction.
 */
package com.braveren.player.models;

/**
 * The labels of the UI, English by default.
 */
public class WordModels {
    private String home = "Home";
    private String live_tv = "Live TV";
    private String movies = "Movies";
    private String series = "Series";
    private String back = "Back";
    private String catch_up = "Catch Up";
    private String search = "Search";
    private String add_to_favorite = "Add to Favorites";
    private String remove_favorites = "Remove from Favorites";
    private String channel_added_to_fav = "Channel added to favorites";
    private String channel_removed_from_fav = "Channel removed from favorites";
    private String channel_locked = "Channel locked";
    private String channel_unlocked = "Channel unlocked";
    private String channel_locked_default = "This channel is locked by default";
    private String put_pin_code = "Put pin code";
    private String pin_incorrect = "Pin incorrect";
    private String no_information = "No information";
    private String no_epg_avaliable = "No EPG available";

    public String getHome() {
        return home;
    }

    public String getLive_tv() {
        return live_tv;
    }

    public String getMovies() {
        return movies;
    }

    public String getSeries() {
        return series;
    }

    public String getBack() {
        return back;
    }

    public String getCatch_up() {
        return catch_up;
    }

    public String getSearch() {
        return search;
    }

    public String getAdd_to_favorite() {
        return add_to_favorite;
    }

    public String getRemove_favorites() {
        return remove_favorites;
    }

    public String getChannel_added_to_fav() {
        return channel_added_to_fav;
    }

    public String getChannel_removed_from_fav() {
        return channel_removed_from_fav;
    }

    public String getChannel_locked() {
        return channel_locked;
    }

    public String getChannel_unlocked() {
        return channel_unlocked;
    }

    public String getChannel_locked_default() {
        return channel_locked_default;
    }

    public String getPut_pin_code() {
        return put_pin_code;
    }

    public String getPin_incorrect() {
        return pin_incorrect;
    }

    public String getNo_information() {
        return no_information;
    }

    public String getNo_epg_avaliable() {
        return no_epg_avaliable;
    }
}
