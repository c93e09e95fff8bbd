package com.braveren.player;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braveren.player.activities.mobile.LiveChannelMobileActivity;
import com.braveren.player.helper.PreferenceHelper;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the live screen under Robolectric, against the panel stand-in. Not a test; run it
 * with mvn -q test -Dtest=LiveTvStart.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvStart {
    @Test
    public void start() throws Exception {
        new PreferenceHelper(PanelLogin.login()).setSharedPreferenceCategoryPos(1);
        LiveChannelMobileActivity activity = PanelLogin.launch();
        boolean[] ready = new boolean[1];
        activity.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                ready[0] |= state == Player.STATE_READY;
            }
        });
        PanelLogin.idleUntil(() -> ready[0] && activity.epgAdapter.getItemCount() > 0, 10000);
        System.out.println("Category: " + activity.txt_group.getText());
        RecyclerView list = activity.recycler_channel;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txt_num)).getText()
                    + " " + ((TextView) row.findViewById(R.id.txt_title)).getText());
        }
        System.out.println("Playing: " + activity.txt_channel_name.getText());
        System.out.println("Stream: " + activity.content_url + (ready[0] ? " (ready)" : " (not ready)"));
        System.out.println("Now: " + activity.txt_current_time.getText() + " " + activity.txt_current_program.getText());
        System.out.println("Next: " + activity.txt_next_time.getText() + " " + activity.txt_next_program.getText());
    }
}
