/*
 * Drives the live screen's views and the screens it opens: channel rows, the full-screen overlay,
 * the PIN and search dialogs, SearchActivity and CatchUpActivity, the leave buttons, and the
 * volume and brightness bars. The open helper picks up a screen started for a result and builds it
 * from its intent, and back hands that screen's result to the live activity. Tests that use other
 * screens therefore follow the order start, interact, finish, return. Outcomes are read from
 * activity fields, toasts, fragment tags and Robolectric's record of started activities and
 * results.
 */
package com.braveren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.player.activities.CatchUpActivity;
import com.braveren.player.activities.SearchActivity;
import com.braveren.player.activities.mobile.LiveChannelMobileActivity;
import com.braveren.player.helper.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The list, the full-screen view, the PIN and search dialogs, the search and catch-up screens,
 * leaving, volume and brightness. Positions: 1 all, 5 News (101, 102), 6 Sports (103, 104), 8 Music.
 */
public class ScreensTest extends PanelLogin {
    @Test
    public void aClickPlaysASecondGoesFullScreenAndFocusOnlyPreviews() {
        LiveChannelMobileActivity activity = launch(5);
        // A first click on a row that is not playing plays it and stays in the list.
        row(activity.recycler_channel, 1).performClick();
        assertEquals("102", activity.stream_id);
        assertFalse(activity.is_full);
        // A second click on the row that is now playing switches to full screen.
        row(activity.recycler_channel, 1).performClick();
        assertTrue(activity.is_full);

        activity = launch(1);
        // Focus only updates the shown name, here channel 3 of All, while 101 keeps playing.
        assertTrue(row(activity.recycler_channel, 2).requestFocus());
        assertEquals("3 Sport Arena", activity.txt_channel_name.getText().toString());
        assertEquals("101", activity.stream_id);
    }

    @Test
    public void fullScreenOverlayShowsHidesAndGoesBackToTheList() {
        LiveChannelMobileActivity activity = launch(5);
        // A tap on the video goes full screen, shows the controls over it and hides the list.
        activity.playerView.getVideoSurfaceView().performClick();
        assertTrue(activity.is_full);
        assertEquals(View.VISIBLE, activity.ly_control.getVisibility());
        assertEquals(View.GONE, activity.recycler_channel.getVisibility());
        // view_click hides the controls, and another tap on the video shows them again.
        activity.view_click.performClick();
        assertEquals(View.GONE, activity.ly_control.getVisibility());
        activity.playerView.getVideoSurfaceView().performClick();
        assertEquals(View.VISIBLE, activity.ly_control.getVisibility());
        // Eleven seconds of looper time are enough for the controls to hide by themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, activity.ly_control.getVisibility());

        activity.btn_next.performClick();
        // After next plays 102, back leaves full screen, and only row 1, the playing channel, has
        // a highlight background.
        activity.btn_back.performClick();
        assertFalse(activity.is_full);
        assertEquals(View.VISIBLE, activity.recycler_channel.getVisibility());
        assertNotNull(row(activity.recycler_channel, 1).getBackground());
        assertNull(row(activity.recycler_channel, 0).getBackground());
        // The tap schedules hideInfoTicker again; destroying the activity through closeAll must
        // remove it from the handler.
        activity.playerView.getVideoSurfaceView().performClick();
        closeAll();
        assertFalse(activity.handler.hasCallbacks(activity.hideInfoTicker));
    }

    @Test
    public void thePinPlaysOrUnlocksALockedChannel() {
        // City Report is locked before launch, so clicking its row asks for the PIN.
        channel("City Report").setIs_locked(true);
        LiveChannelMobileActivity activity = launch(5);
        row(activity.recycler_channel, 1).performClick();
        // An empty PIN and a wrong one each give their own toast and keep 101 playing; only 0000
        // plays 102.
        pin(activity, "");
        assertEquals("Put pin code", ShadowToast.getTextOfLatestToast());
        pin(activity, "1234");
        assertEquals("Pin incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("101", activity.stream_id);
        pin(activity, "0000");
        assertEquals("102", activity.stream_id);

        // On a locked channel, the lock button needs the PIN before it unlocks.
        activity.btn_lock.performClick();
        pin(activity, "0000");
        assertEquals("Channel unlocked", ShadowToast.getTextOfLatestToast());
        assertFalse(channel("City Report").is_locked());

        // When the first channel is locked, launch plays nothing until the PIN is given.
        channel("World News 24").setIs_locked(true);
        activity = launch(5);
        assertNull(activity.player);
        pin(activity, "0000");
        assertEquals("101", activity.stream_id);
    }

    @Test
    public void theSearchDialogPlaysAPickAndTogglesOnItsButton() {
        LiveChannelMobileActivity activity = launch(6);
        activity.btn_full_search.performClick();
        idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("fragment_search").getView();
        RecyclerView list = dialog.findViewById(R.id.recycler_channel);
        // The dialog lists only the current category, here the two channels of Sports.
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) dialog.findViewById(R.id.et_search)).setText("goal");
        assertEquals(1, list.getAdapter().getItemCount());
        // Picking a channel plays it, shows the controls and closes the dialog.
        row(list, 0).performClick();
        idle();
        assertEquals("104", activity.stream_id);
        assertEquals(View.VISIBLE, activity.ly_control.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_search"));

        activity.btn_full_search.performClick();
        idle();
        // A second click on the button closes the dialog that the first one opened.
        activity.btn_full_search.performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_search"));
    }

    @Test
    public void aChannelPickedOnTheSearchScreenPlaysFullScreenInItsCategory() {
        LiveChannelMobileActivity activity = launch(5);
        activity.btn_search.performClick();
        // Opening the search screen releases the player.
        assertNull(activity.player);
        SearchActivity search = (SearchActivity) open(activity, SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("jazz");
        // Jazz Lounge (107) belongs to Music, so the returned pick moves the activity to position
        // 8 and plays it full screen.
        row(search.findViewById(R.id.recycler_channel), 0).performClick();
        back(activity, search);
        assertTrue(activity.is_full);
        assertEquals(8, activity.category_pos);
        assertEquals("Music", activity.txt_group.getText().toString());
        assertEquals("107", activity.stream_id);

        activity.btn_search.performClick();
        search = (SearchActivity) open(activity, SearchActivity.class);
        // Backing out without a pick plays the channel that was playing before.
        search.onBackPressed();
        back(activity, search);
        assertNotNull(activity.player);
        assertEquals("107", activity.stream_id);
    }

    @Test
    public void catchUpOpensForThePlayingChannelAndBackPlaysItAgain() {
        LiveChannelMobileActivity activity = launch(5);
        activity.btn_catch_up.performClick();
        // Catch-up releases the player and opens CatchUpActivity for the playing channel; that
        // screen's first content view is expected to be a TextView with the channel's name.
        assertNull(activity.player);
        AppCompatActivity catchUp = open(activity, CatchUpActivity.class);
        View content = ((ViewGroup) catchUp.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("World News 24", ((TextView) content).getText().toString());
        catchUp.onBackPressed();
        back(activity, catchUp);
        assertNotNull(activity.player);
        // The full-screen EPG button opens the same screen.
        activity.btn_full_epg.performClick();
        open(activity, CatchUpActivity.class);

        // In M3U mode there is no EPG, so only a toast appears and nothing starts.
        settings().putBoolean("is_m3u", true).commit();
        activity = launch(5);
        activity.btn_catch_up.performClick();
        assertEquals("No EPG available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void leavingReportsWhereToAndSavesTheRecentPosition() throws Exception {
        int[] ids = {R.id.txt_home, R.id.txt_movie, R.id.txt_series};
        String[] results = {"home", "movie", "series"};
        for (int i = 0; i < ids.length; i++) {
            LiveChannelMobileActivity activity = launch(5);
            // Each leave button finishes the activity with is_changed set to its section.
            activity.findViewById(ids[i]).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(results[i], shadowOf(activity).getResultIntent().getStringExtra("is_changed"));
        }
        LiveChannelMobileActivity activity = launch(5);
        // txt_live also finishes the activity; its result is not checked.
        activity.txt_live.performClick();
        assertTrue(activity.isFinishing());

        Thread.sleep(5);
        // Plays City Report after World News 24, so City Report is first in Recently Viewed and
        // World News 24 second.
        row(activity.recycler_channel, 1).performClick();
        idle();
        activity = launch(0);
        // Next plays World News 24 and stores channel position 1.
        activity.btn_next.performClick();
        idle();
        PreferenceHelper preferenceHelper = new PreferenceHelper(activity);
        assertEquals(1, preferenceHelper.getSharedPreferenceChannelPos());
        // Leaving stores 0, the place World News 24 takes at the top of the recent list once it
        // has played.
        activity.txt_back.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, preferenceHelper.getSharedPreferenceChannelPos());
    }

    @Test
    public void volumeAndBrightnessFollowTheirBars() {
        LiveChannelMobileActivity activity = launch(5);
        AudioManager audioManager = activity.audioManager;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar's value is a percentage of the stream's maximum: with a maximum of 15, 50 gives
        // 7.
        activity.onProgressChanged(activity.volume_seekbar, 50, true);
        assertEquals(50 * max / 100, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Brightness 128 of 255 goes both to the system setting and to the window, as 128/255,
        // about 0.502.
        activity.onProgressChanged(activity.bright_seekbar, 128, true);
        assertEquals(128, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);

        // Once WRITE_SETTINGS is denied, the next change opens the system page that grants it.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.onProgressChanged(activity.bright_seekbar, 50, true);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The prompt appears only once: a second change starts nothing, and the stored brightness
        // stays 128.
        activity.onProgressChanged(activity.bright_seekbar, 60, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(128, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    private static AppCompatActivity open(LiveChannelMobileActivity activity, Class<? extends AppCompatActivity> screen) {
        // Takes the next activity started for a result and checks its class; if nothing was
        // started, this throws.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from that same intent, so it sees the extras the live activity sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void back(LiveChannelMobileActivity activity, AppCompatActivity screen) {
        assertTrue(screen.isFinishing());
        // Hands the finished screen's result code and intent to the live activity, matching the
        // earlier request by an intent that names the screen's class.
        shadowOf(activity).receiveResult(new Intent(activity, screen.getClass()),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
