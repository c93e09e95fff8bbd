/*
 * Checks playback, channel images and the now-and-next EPG on the live screen, using the panel
 * that PanelLogin starts, along with the player controls and the subtitle settings. Tests change
 * the is_m3u, password, server_url and subtitle preferences before a launch, then poll with
 * idleUntil wherever the result comes from the network or the player. LTVApp.SERVER_OFFSET is
 * static and shared, so it is reset after each test.
 */
package com.braveren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.braveren.player.activities.mobile.LiveChannelMobileActivity;
import com.braveren.player.apps.LTVApp;
import com.braveren.player.helper.GetSharedInfo;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Playback and EPG from the panel stand-in. Positions: 5 News (101, 102), 6 Sports (103, 104
 * whose icon is missing), 8 Music (107, 108 without programmes).
 */
public class PlaybackTest extends PanelLogin {
    @After
    public void resetOffset() {
        LTVApp.SERVER_OFFSET = 0;
    }

    @Test
    public void aChannelPlaysFromThePanelWithItsImage() throws Exception {
        LiveChannelMobileActivity activity = launch(5);
        // The stream URL joins the server, /live/, the user name, the password and the stream id,
        // ending in .ts.
        assertEquals(panel.url() + "/live/viewer/s3cret/101.ts", activity.content_url);
        assertTrue(playing(activity));
        // A full cycle from pause through resume on the first controller must bring playback back
        // to ready.
        launched.get(0).pause().stop().start().resume();
        assertTrue(playing(activity));
        // The channel's number in its category comes before its name.
        assertEquals("1 World News 24", activity.txt_channel_name.getText().toString());
        // A bitmap that was not made from a resource: the panel's icon.
        assertTrue(idleUntil(() -> activity.channel_image.getDrawable() instanceof BitmapDrawable
                && createdFrom(activity.channel_image.getDrawable()) == -1, 5000));

        // Row 1 of News is City Report; the icon check itself happens in Sports, where 104 has no
        // icon.
        row(activity.recycler_channel, 1).performClick();
        LiveChannelMobileActivity sports = launch(6);
        row(sports.recycler_channel, 1).performClick();
        // A channel without an icon falls back to the leanback thumb-down drawable.
        assertTrue(idleUntil(() -> createdFrom(sports.channel_image.getDrawable()) == androidx.leanback.R.drawable.lb_ic_thumb_down, 5000));

        settings().putBoolean("is_m3u", true).commit();
        LiveChannelMobileActivity m3u = launch(5);
        // In M3U mode the activity plays the url stored on the Realm channel instead of building
        // one.
        assertEquals(channel("World News 24").getUrl(), m3u.content_url);
        assertTrue(playing(m3u));
    }

    @Test
    public void theShortEpgFillsNowAndNextHalfASecondAfterAChange() throws Exception {
        // One hour in ms. At 14:25, for example, the now time is then expected to read 15:00 and
        // the next time 16:00.
        LTVApp.SERVER_OFFSET = 3600_000;
        LiveChannelMobileActivity activity = launch(5);
        // Right after launch the now text is still empty, because the EPG fills only later.
        assertEquals("", activity.txt_current_program.getText().toString());
        // Three programmes come back for 101.
        assertTrue(idleUntil(() -> activity.epgAdapter.getItemCount() == 3, 5000));
        assertEquals("Morning Headlines", activity.txt_current_program.getText().toString());
        assertEquals("World Today", activity.txt_next_program.getText().toString());

        Calendar hour = Calendar.getInstance();
        long now = hour.getTimeInMillis();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat(GetSharedInfo.getCurrentTimeFormat(activity));
        assertEquals(format.format(hour.getTimeInMillis() + 3600_000), activity.txt_current_time.getText().toString());
        assertEquals(format.format(hour.getTimeInMillis() + 7200_000), activity.txt_next_time.getText().toString());
        // Progress is the share of the current hour that has passed: 25 minutes gives 25*100/60 =
        // 41. A delta of 1 absorbs rounding and a tick between the two readings.
        assertEquals((now - hour.getTimeInMillis()) * 100 / 3600_000, activity.seekBar.getProgress(), 1);
    }

    @Test
    public void noListingAFailedCallOrM3uSayNoInformation() throws Exception {
        LiveChannelMobileActivity activity = launch(8);
        // Row 1 of Music is 108, which has no programmes, so the time reads "No information" and
        // the list stays empty.
        row(activity.recycler_channel, 1).performClick();
        assertTrue(idleUntil(() -> activity.txt_current_time.getText().toString().equals("No information"), 5000));
        assertEquals(0, activity.epgAdapter.getItemCount());

        int closedPort;
        // Binding port 0 takes a free port, which closes again at once, so connections to it are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        settings().putString("server_url", "http://127.0.0.1:" + closedPort).commit();
        LiveChannelMobileActivity offline = launch(5);
        // A failed EPG call also ends in "No information".
        assertTrue(idleUntil(() -> offline.txt_next_program.getText().toString().equals("No information"), 5000));

        settings().putString("server_url", panel.url()).putBoolean("is_m3u", true).commit();
        // In M3U mode the text is set during launch, with no wait.
        assertEquals("No information", launch(5).txt_current_time.getText().toString());
    }

    @Test
    public void aRefusedStreamIsRetriedThenShowsTheDefaultImage() throws Exception {
        // The panel refuses streams for a wrong password.
        settings().putString("password", "wrong").commit();
        LiveChannelMobileActivity activity = launch(5);
        // The wait allows up to 20 s, because each failed attempt goes through the network and the
        // player.
        assertTrue(idleUntil(() -> activity.image_def.getVisibility() == View.VISIBLE, 20000));
        // After four counted errors the activity gives up, releases the player and shows
        // image_def.
        assertEquals(4, activity.error_count);
        assertNull(activity.player);

        settings().putString("password", panel.password()).commit();
        // Changing channel resets the error count and plays with the restored password.
        activity.btn_next.performClick();
        assertTrue(playing(activity));
        assertEquals(0, activity.error_count);
        assertEquals(View.GONE, activity.image_def.getVisibility());
    }

    @Test
    public void nextAndPreviousWrapAroundAndAskThePinOfALockedChannel() {
        LiveChannelMobileActivity activity = launch(5);
        // News has two channels, so next and previous wrap around: 101, 102, 101, 102.
        activity.btn_next.performClick();
        assertEquals("102", activity.stream_id);
        assertEquals(View.VISIBLE, activity.ly_control.getVisibility());
        activity.btn_next.performClick();
        assertEquals("101", activity.stream_id);
        activity.btn_previous.performClick();
        assertEquals("102", activity.stream_id);

        // Now the wrap target, World News 24, is locked, so 102 keeps playing until 0000 is
        // accepted.
        channel("World News 24").setIs_locked(true);
        activity.btn_next.performClick();
        assertEquals("102", activity.stream_id);
        pin(activity, "0000");
        assertEquals("101", activity.stream_id);
    }

    @Test
    public void playPausesAndResolutionSwitchesWhilePlaying() {
        LiveChannelMobileActivity activity = launch(5);
        // Pausing keeps the player and switches the icon to ic_play.
        activity.btn_play.performClick();
        assertFalse(activity.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_play, createdFrom(activity.btn_play.getDrawable()));
        // Each click on btn_resolution moves the resize mode on; here the modes run FILL, FIT,
        // FILL.
        activity.btn_resolution.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.playerView.getResizeMode());

        activity.btn_play.performClick();
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, createdFrom(activity.btn_play.getDrawable()));
        activity.btn_resolution.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, activity.playerView.getResizeMode());
        activity.btn_resolution.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.playerView.getResizeMode());
    }

    @Test
    public void subtitlesFollowThePreferences() {
        // By default, text tracks are not disabled.
        assertFalse(launch(5).player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));

        settings().putBoolean("subtitle_enable", false).putString("subtitle_color", "#FF0000")
                .putString("subtitle_bg_color", "#000000").commit();
        LiveChannelMobileActivity activity = launch(5);
        assertTrue(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        // SubtitleView keeps its caption style in a private field, which is read here by
        // reflection.
        CaptionStyleCompat style = ReflectionHelpers.getField(activity.playerView.getSubtitleView(), "style");
        assertNotNull(style);
        assertEquals(Color.RED, style.foregroundColor);
        assertEquals(Color.BLACK, style.backgroundColor);
    }

    private static int createdFrom(Drawable drawable) {
        // A null drawable gives 0, so polling before an image is set does not throw.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }
}
