/*
 * Launches the live screen on All and prints what it shows: the category, the channel rows, the
 * playing channel and its stream, whether the player became ready, and the now and next
 * programmes. It waits first for playback and then for the EPG list, so the printed text reflects
 * loaded data when both waits succeed.
 */
package com.braveren.player;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braveren.player.activities.mobile.LiveChannelMobileActivity;

import org.junit.Test;

/**
 * The start: the live screen under Robolectric, against the panel stand-in. Not a test; run it
 * with mvn -q test -Dtest=LiveTvStart.
 */
public class LiveTvStart extends PanelLogin {
    @Test
    public void start() throws Exception {
        LiveChannelMobileActivity activity = launch(1);
        // Waits up to 10 s; if the player never becomes ready, the run prints "not ready" instead
        // of failing.
        boolean ready = playing(activity);
        // The result is ignored; after 5 s the lines print whatever EPG text is there.
        idleUntil(() -> activity.epgAdapter.getItemCount() > 0, 5000);
        System.out.println("Category: " + activity.txt_group.getText());
        RecyclerView list = activity.recycler_channel;
        // Only the rows the RecyclerView has laid out are printed, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txt_num)).getText()
                    + " " + ((TextView) row.findViewById(R.id.txt_title)).getText());
        }
        System.out.println("Playing: " + activity.txt_channel_name.getText());
        System.out.println("Stream: " + activity.content_url);
        System.out.println("Player: " + (ready ? "ready" : "not ready"));
        System.out.println("Now: " + activity.txt_current_time.getText() + " " + activity.txt_current_program.getText());
        System.out.println("Next: " + activity.txt_next_time.getText() + " " + activity.txt_next_program.getText());
    }
}
