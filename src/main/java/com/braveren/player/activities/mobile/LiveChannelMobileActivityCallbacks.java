/*
 * Forwards three kinds of callback to one LiveChannelMobileActivity: a channel picked in the
 * search dialog goes to onSearchChannelSelected, an activity result to onSearchResult, and a Realm
 * item change to resetToFirstChannel. It holds no state besides that activity reference.
 */
package com.braveren.player.activities.mobile;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.braveren.player.dlgfragment.LiveSearchDlgFragment;
import com.braveren.player.helper.RealmChangeItemListener;
import com.braveren.player.models.EPGChannel;

public final class LiveChannelMobileActivityCallbacks implements LiveSearchDlgFragment.SelectCurrentChannelListener, RealmChangeItemListener, ActivityResultCallback<ActivityResult> {
    public final LiveChannelMobileActivity activity;

    public LiveChannelMobileActivityCallbacks(LiveChannelMobileActivity liveChannelMobileActivity) {
        this.activity = liveChannelMobileActivity;
    }

    @Override
    public void onSelectCurrentChannel(EPGChannel channel) {
        activity.onSearchChannelSelected(channel);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        activity.onSearchResult(result);
    }

    @Override
    public void onItemChanged() {
        activity.resetToFirstChannel();
    }
}
