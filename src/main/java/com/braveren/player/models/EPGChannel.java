/*
 * A live channel stored in Realm: its number, name, stream fields, category id and name, plus
 * favourite, lock and recent flags and the time of the last recent mark. RealmController queries
 * these fields by their string names, so renaming a field breaks those queries. Setters exist only
 * for the flags and the recent time, so those are the only fields the code changes after storage.
 */
package com.braveren.player.models;

import io.realm.RealmObject;

public class EPGChannel extends RealmObject {
    private int num;
    private String name;
    private String stream_id;
    private String stream_icon;
    private String category_id;
    private String category_name;
    private String url;
    private boolean is_favorite;
    private boolean is_locked;
    private boolean is_recent;
    /**
     * Milliseconds since the epoch; the resume list sorts on it, newest first.
     */
    private long recent_time;

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getUrl() {
        return url;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean is_locked() {
        return is_locked;
    }

    public void setIs_locked(boolean is_locked) {
        this.is_locked = is_locked;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    public void setRecent_time(long recent_time) {
        this.recent_time = recent_time;
    }
}
