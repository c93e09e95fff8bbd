/*
 * Wraps one shared Realm for channel queries and flag updates. Reads run synchronously and return
 * live RealmResults. Writes go through updateChannels, which changes every channel with a given
 * name in a background transaction and then calls the listener. Updates match channels only by
 * name, so channels that share a name change together.
 */
package com.braveren.player.helper;

import com.braveren.player.models.CategoryModel;
import com.braveren.player.models.EPGChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

public class RealmController {
    private static RealmController instance;
    private final Realm realm;

    private RealmController() {
        // A Realm instance belongs to the thread that opened it, so the shared controller must be
        // used from the thread that first calls with().
        realm = Realm.getDefaultInstance();
    }

    public static RealmController with() {
        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    /**
     * The fixed categories list favourites, recent channels (newest first), locked channels or
     * every channel. Order 1 sorts by name A→Z, 2 Z→A, and 0 keeps the playlist order.
     */
    public RealmResults<EPGChannel> getLiveChannelsByCategory(CategoryModel category, String query, boolean isM3U, int order) {
        // An empty query matches every name, which is how callers list a whole category.
        RealmQuery<EPGChannel> channels = realm.where(EPGChannel.class).contains("name", query, Case.INSENSITIVE);
        switch (category.getId()) {
            case "fav_id":
                channels.equalTo("is_favorite", true);
                break;
            case "resume_id":
                // Recent channels ignore the order setting and return at once, newest recent_time
                // first.
                return channels.equalTo("is_recent", true).sort("recent_time", Sort.DESCENDING).findAll();
            case "lock_id":
                channels.equalTo("is_locked", true);
                break;
            case "all_id":
                break;
            default:
                // m3u channels are matched by category name, all others by category id.
                if (isM3U) {
                    channels.equalTo("category_name", category.getName());
                } else {
                    channels.equalTo("category_id", category.getId());
                }
        }
        // Any order other than 1 or 2 keeps the query's natural order.
        if (order == 1) {
            channels.sort("name", Sort.ASCENDING);
        } else if (order == 2) {
            channels.sort("name", Sort.DESCENDING);
        }
        return channels.findAll();
    }

    public RealmResults<EPGChannel> getEpgChannelsByNameArray(List<String> names, String query) {
        // A channel must both appear in names and contain the query text.
        return realm.where(EPGChannel.class).in("name", names.toArray(new String[0]))
                .contains("name", query, Case.INSENSITIVE).findAll();
    }

    public void addToFavChannels(String name, boolean is_favorite, RealmChangeItemListener listener) {
        updateChannels(name, channel -> channel.setIs_favorite(is_favorite), listener);
    }

    public void addToLockChannels(String name, boolean is_locked, RealmChangeItemListener listener) {
        updateChannels(name, channel -> channel.setIs_locked(is_locked), listener);
    }

    public void addToRecentChannels(String name, boolean is_recent, RealmChangeItemListener listener) {
        updateChannels(name, channel -> {
            channel.setIs_recent(is_recent);
            // The time is stamped even when is_recent is set to false.
            channel.setRecent_time(System.currentTimeMillis());
        }, listener);
    }

    /**
     * Writes asynchronously, as Realm does: the change lands after this returns, then the
     * listener runs.
     */
    private void updateChannels(String name, Consumer<EPGChannel> change, RealmChangeItemListener listener) {
        // The success callback runs on the calling thread; if the transaction fails, the listener
        // is not called.
        realm.executeTransactionAsync(bgRealm -> {
            for (EPGChannel channel : bgRealm.where(EPGChannel.class).equalTo("name", name).findAll()) {
                change.accept(channel);
            }
        }, listener::onItemChanged);
    }

    public List<String> getFavChannelNames() {
        return getNames(realm.where(EPGChannel.class).equalTo("is_favorite", true).findAll());
    }

    public List<String> getLockChannelNames() {
        return getNames(realm.where(EPGChannel.class).equalTo("is_locked", true).findAll());
    }

    /**
     * Returns a plain list of names in the order of the results.
     */
    private List<String> getNames(List<EPGChannel> channels) {
        List<String> names = new ArrayList<>();
        for (EPGChannel channel : channels) {
            names.add(channel.getName());
        }
        return names;
    }
}
