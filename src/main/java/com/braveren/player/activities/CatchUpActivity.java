package com.braveren.player.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braveren.player.apps.LTVApp;

/**
 * Catch-up of the channel named by LTVApp.channelName.
 */
public class CatchUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This label is the whole screen. LTVApp.channelName is null until some other code assigns
        // it.
        TextView txt_name = new TextView(this);
        txt_name.setText(LTVApp.channelName);
        setContentView(txt_name);
        // Going back lets the live screen play its channel again.
        setResult(RESULT_OK, new Intent().putExtra("is_changed", "back"));
    }
}
