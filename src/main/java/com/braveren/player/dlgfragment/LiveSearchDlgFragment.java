/*
 * A dialog that searches the channels of one category in the shared search layout, hands the
 * clicked channel to a SelectCurrentChannelListener, and then closes. getChannels picks its source
 * by position. Positions from 5 up to 4 plus the number of groups map to the user's saved groups,
 * whose channel names are stored in preferences. Any other position searches the given category
 * with the m3u flag and the live order.
 */
package com.braveren.player.dlgfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.braveren.player.R;
import com.braveren.player.adapter.RecyclerLiveChannelAdapter;
import com.braveren.player.helper.PreferenceHelper;
import com.braveren.player.helper.RealmController;
import com.braveren.player.models.CategoryModel;
import com.braveren.player.models.EPGChannel;

import java.util.List;

/**
 * Searches the channels of one category, or of a user group at positions 5 and up.
 */
public class LiveSearchDlgFragment extends DialogFragment {
    private PreferenceHelper preferenceHelper;
    private CategoryModel category;
    /**
     * Position in the category list; it decides whether a user group or the category itself is
     * searched.
     */
    private int categoryPos;
    private boolean isM3U;
    private SelectCurrentChannelListener listener;

    public interface SelectCurrentChannelListener {
        void onSelectCurrentChannel(EPGChannel channel);
    }

    public static LiveSearchDlgFragment newInstance(Context context, CategoryModel category, int categoryPos, boolean isM3U) {
        LiveSearchDlgFragment fragment = new LiveSearchDlgFragment();
        fragment.preferenceHelper = new PreferenceHelper(context);
        fragment.category = category;
        fragment.categoryPos = categoryPos;
        fragment.isM3U = isM3U;
        return fragment;
    }

    public void setSelectCurrentChannelListener(SelectCurrentChannelListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_search, container, false);
        RecyclerLiveChannelAdapter.bindSearch(view, this::getChannels, channel -> {
            // The listener must be set with setSelectCurrentChannelListener before a click,
            // because it is called without a null check.
            listener.onSelectCurrentChannel(channel);
            dismiss();
        });
        return view;
    }

    private List<EPGChannel> getChannels(String query) {
        List<String> groups = preferenceHelper.getSharedPreferenceMyGroupCategory();
        // With 3 groups, positions 5, 6 and 7 map to groups 0, 1 and 2, and position 8 falls
        // through to the category query.
        if (categoryPos > 4 && categoryPos < groups.size() + 5) {
            // Group members are stored by name, so channels are found by name and then filtered by
            // the query; the live order setting is not applied here.
            return RealmController.with().getEpgChannelsByNameArray(
                    preferenceHelper.getSharedPreferenceMyGroupChannels(groups.get(categoryPos - 5)), query);
        }
        return RealmController.with().getLiveChannelsByCategory(category, query, isM3U, preferenceHelper.getSharedPreferenceLiveOrder());
    }
}
