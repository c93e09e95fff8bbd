/*
 * Checks how the live screen picks, lists and flags channels, using the categories and channels
 * that PanelLogin stores before each test. Each test sets the stored category position through
 * launch, then reads activity fields, toasts, fragments, Realm flags and stored preference
 * strings. idle() runs queued main-looper work before flags or preference strings are checked.
 */
package com.braveren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.braveren.player.activities.mobile.LiveChannelMobileActivity;
import com.braveren.player.helper.PreferenceHelper;
import com.braveren.player.models.CategoryModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Categories, favourites, locks, recents, user groups, the filter and the order. Positions: 0
 * recent, 1 all, 2 favourites, 3 locked, 4 search, 5 News, 6 Sports, 7 Movies, 8 Music, 9 adult.
 */
public class ChannelsTest extends PanelLogin {
    @Test
    public void startPlaysTheFirstChannelOfTheStoredCategory() {
        // Position 6 opens Sports and plays its first channel, 103, outside full screen.
        LiveChannelMobileActivity activity = launch(6);
        assertEquals("Sports", activity.txt_group.getText().toString());
        assertEquals("103", activity.stream_id);
        assertNotNull(activity.player);
        assertFalse(activity.is_full);

        // Favorites is empty at start, so nothing plays and the list stays shown.
        activity = launch(2);
        assertNull(activity.player);
        assertEquals(View.VISIBLE, activity.recycler_channel.getVisibility());

        // A position past the last category falls back to All (1) and its first channel, 101.
        activity = launch(99);
        assertEquals(1, activity.category_pos);
        assertEquals("101", activity.stream_id);
    }

    @Test
    public void favouriteButtonsAndLongClickToggleTheFlag() {
        LiveChannelMobileActivity activity = launch(1);
        // btn_fav acts on the playing channel, World News 24, and also tints the full-screen star
        // yellow.
        activity.btn_fav.performClick();
        assertEquals("Channel added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove from Favorites", activity.btn_fav.getText().toString());
        assertEquals(new PorterDuffColorFilter(0xFFFFEB3B, PorterDuff.Mode.SRC_ATOP), activity.btn_full_fav.getColorFilter());
        // The Realm flag and the stored name list are checked only after queued main-looper work
        // has run.
        idle();
        assertTrue(channel("World News 24").is_favorite());
        // Favourites persist as a JSON array of channel names.
        assertEquals("[\"World News 24\"]", prefs("live_fav_channels"));

        // The full-screen button toggles the same flag back and tints the star white.
        activity.btn_full_fav.performClick();
        assertEquals("Channel removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), activity.btn_full_fav.getColorFilter());
        idle();
        assertFalse(channel("World News 24").is_favorite());

        // A long click on row 1 of All (City Report) favourites it without playing it and shows
        // the row's star.
        row(activity.recycler_channel, 1).performLongClick();
        idle();
        assertTrue(channel("City Report").is_favorite());
        assertEquals(View.VISIBLE, row(activity.recycler_channel, 1).findViewById(R.id.image_fav).getVisibility());

        activity = launch(2);
        assertEquals(Arrays.asList("City Report"), names(activity.epgChannels));
        // Unfavouriting the playing channel from inside Favorites drops it from the list, which
        // leaves the list empty.
        activity.btn_fav.performClick();
        idle();
        assertEquals(0, activity.channelAdapter.getItemCount());
    }

    @Test
    public void lockButtonLocksAtOnceAndAsksThePinToUnlock() {
        LiveChannelMobileActivity activity = launch(1);
        // Locking takes effect at once, without a PIN.
        activity.btn_lock.performClick();
        assertEquals("Channel locked", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_locked, shadowOf(activity.btn_lock.getDrawable()).getCreatedFromResId());
        idle();
        assertTrue(channel("World News 24").is_locked());
        assertEquals("[\"World News 24\"]", prefs("live_lock_channels"));

        // Unlocking opens the PIN dialog and leaves the flag set until a PIN is accepted.
        activity.btn_lock.performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_channel_lock"));
        assertTrue(channel("World News 24").is_locked());

        // Channels of the adult category (9) are locked by default, so the button refuses.
        activity = launch(9);
        activity.btn_lock.performClick();
        assertEquals("This channel is locked by default", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlayedChannelMovesToTheTopOfTheRecentOnes() throws Exception {
        // Launching All plays World News 24 and records it as recent.
        LiveChannelMobileActivity activity = launch(1);
        // Keeps the two plays at least 5 ms apart, so their order in Recently Viewed cannot tie.
        Thread.sleep(5);
        row(activity.recycler_channel, 1).performClick();
        idle();
        activity = launch(0);
        assertEquals(Arrays.asList("City Report", "World News 24"), names(activity.epgChannels));

        // Next from City Report (0) plays World News 24 (1), which then moves to the top, so
        // channel_pos becomes 0 and row 0 carries the highlight.
        activity.btn_next.performClick();
        idle();
        assertEquals(Arrays.asList("World News 24", "City Report"), names(activity.epgChannels));
        assertEquals(0, activity.channel_pos);
        assertTrue(row(activity.recycler_channel, 0).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void aUserGroupListsItsChannelsByName() {
        List<CategoryModel> categories = new PreferenceHelper(RuntimeEnvironment.getApplication()).getSharedPreferenceLiveCategories();
        // Inserting the group at index 5 puts Evening where News was, so launch(5) opens it.
        categories.add(5, new CategoryModel("group_evening", "Evening"));
        settings().putString("live_categories", new Gson().toJson(categories))
                .putString("my_group_category", "[\"Evening\"]")
                .putString("my_group_channels_Evening", "[\"Jazz Lounge\",\"Goal TV\"]").commit();
        LiveChannelMobileActivity activity = launch(5);
        // The names are stored in reverse order but come back sorted, and the first one, Goal TV
        // (104), plays.
        assertEquals(Arrays.asList("Goal TV", "Jazz Lounge"), names(activity.epgChannels));
        assertEquals("Evening", activity.txt_group.getText().toString());
        assertEquals("104", activity.stream_id);
    }

    @Test
    public void typingFiltersTheCategoryIgnoringCase() {
        LiveChannelMobileActivity activity = launch(1);
        // Upper-case "NEWS" still matches "World News 24".
        activity.et_search.setText("NEWS");
        assertEquals(Arrays.asList("World News 24"), names(activity.epgChannels));
        activity.et_search.setText("");
        // Clearing the text restores all nine channels of All.
        assertEquals(9, activity.channelAdapter.getItemCount());
    }

    @Test
    public void anAdultChannelAsksThePinInTheAllCategory() {
        LiveChannelMobileActivity activity = launch(1);
        // Row 8 of All is an adult channel: clicking it asks for the PIN and keeps 101 playing.
        row(activity.recycler_channel, 8).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_channel_lock"));
        assertEquals("101", activity.stream_id);

        // M3U mode asks for the same PIN.
        settings().putBoolean("is_m3u", true).commit();
        activity = launch(1);
        row(activity.recycler_channel, 8).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_channel_lock"));
        assertEquals("101", activity.stream_id);
    }

    @Test
    public void orderSortsByName() {
        // live_order 1 sorts All by name, ascending; with nine channels, index 8 is the last.
        settings().putInt("live_order", 1).commit();
        List<String> names = names(launch(1).epgChannels);
        assertEquals("Action Movies", names.get(0));
        assertEquals("World News 24", names.get(8));

        // live_order 2 reverses that order.
        settings().putInt("live_order", 2).commit();
        names = names(launch(1).epgChannels);
        assertEquals("World News 24", names.get(0));
        assertEquals("Action Movies", names.get(8));
    }

    /**
     * Reads back the file that settings() writes to; a missing key gives "".
     */
    private static String prefs(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("player_preferences", 0).getString(key, "");
    }
}
