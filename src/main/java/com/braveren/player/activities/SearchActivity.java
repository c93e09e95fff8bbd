/*
 * Lists every stored live channel in the shared search layout and filters it by name as the user
 * types. A pick is turned into a category position and a channel position. Each query goes to
 * RealmController with the m3u flag and live order from PreferenceHelper. On a pick, the category
 * is found in LTVApp.live_categories_filter, and the channel position is that channel's index in
 * the same per-category list getChannels builds.
 */
package com.braveren.player.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braveren.player.R;
import com.braveren.player.adapter.RecyclerLiveChannelAdapter;
import com.braveren.player.apps.LTVApp;
import com.braveren.player.helper.PreferenceHelper;
import com.braveren.player.helper.RealmController;
import com.braveren.player.models.CategoryModel;
import com.braveren.player.models.EPGChannel;

import java.util.List;

/**
 * Searches all live channels by name. A pick stores its category and channel positions.
 */
public class SearchActivity extends AppCompatActivity {
    private PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        preferenceHelper = new PreferenceHelper(this);
        // Leaving without a pick lets the live screen play its channel again.
        setResult(RESULT_OK, new Intent().putExtra("is_changed", "back"));
        // The all_id category makes getLiveChannelsByCategory skip category filtering, so every
        // channel is searched; its empty name is never read for all_id.
        RecyclerLiveChannelAdapter.bindSearch(findViewById(android.R.id.content),
                query -> getChannels(new CategoryModel("all_id", ""), query), this::onPick);
    }

    private List<EPGChannel> getChannels(CategoryModel category, String query) {
        return RealmController.with().getLiveChannelsByCategory(category, query,
                preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
    }

    /**
     * Walks the filtered categories in order and stops at the first match, so its index becomes
     * the stored category position.
     */
    private void onPick(EPGChannel channel) {
        List<CategoryModel> categories = LTVApp.live_categories_filter;
        for (int i = 0; i < categories.size(); i++) {
            CategoryModel category = categories.get(i);
            // Matches by name for m3u playlists and by id otherwise, the same way the default
            // branch of getLiveChannelsByCategory filters.
            if (preferenceHelper.getSharedPreferenceISM3U() ? category.getName().equals(channel.getCategory_name())
                    : category.getId().equals(channel.getCategory_id())) {
                preferenceHelper.setSharedPreferenceCategoryPos(i);
                // An empty query lists the whole category; if the channel is not in that list,
                // indexOf gives -1 and -1 is stored.
                preferenceHelper.setSharedPreferenceChannelPos(getChannels(category, "").indexOf(channel));
                setResult(RESULT_OK, new Intent().putExtra("is_changed", "from_search"));
                break;
            }
        }
        // Finishes even when no category matched; the result is then still "back", as set in
        // onCreate.
        finish();
    }
}
