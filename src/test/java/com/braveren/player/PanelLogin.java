/*
 * Base class of the live-screen tests. Before each test it asks the panel's player_api.php for the
 * live categories and streams, writes the streams into Realm, and writes the server, the account
 * and the category list into player_preferences; the live activity reads all of these when launch
 * builds it. Helpers drive the main looper, find list rows and the PIN dialog, and wait for
 * playback. Activities started by launch go into a shared list and are torn down after each test.
 */
package com.braveren.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.player.activities.mobile.LiveChannelMobileActivity;
import com.braveren.player.helper.GetSharedInfo;
import com.braveren.player.models.CategoryModel;
import com.braveren.player.models.EPGChannel;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import panel.PanelServer;

/**
 * What the missing login screen would have saved from the panel stand-in (the server, the
 * account, the live categories and the channels) before each run, and the launch of the live
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelLogin {
    /**
     * Started on the first login and kept in a static field, so every later test and test class in
     * the same JVM reuses one server.
     */
    public static PanelServer panel;
    /**
     * Static so that the static launch helper can register controllers; closeAll empties the list
     * after each test.
     */
    static final List<ActivityController<LiveChannelMobileActivity>> launched = new ArrayList<>();

    /**
     * Categories stored at positions 0–4, before the panel's.
     */
    static final List<CategoryModel> FIXED = Arrays.asList(new CategoryModel("resume_id", "Recently Viewed"),
            new CategoryModel("all_id", "All"), new CategoryModel("fav_id", "Favorites"),
            new CategoryModel("lock_id", "Locked"), new CategoryModel("search_id", "Search"));

    @After
    public void closeAll() {
        for (ActivityController<LiveChannelMobileActivity> controller : launched) {
            // Pause, stop and destroy run in lifecycle order, so each activity gets the calls it
            // would get on a device.
            controller.pause().stop().destroy();
        }
        launched.clear();
    }

    @Before
    public void login() throws IOException {
        if (panel == null) {
            panel = PanelServer.start();
        }
        Gson gson = new Gson();
        // The five fixed categories come first, so the panel's categories start at position 5.
        List<CategoryModel> categories = new ArrayList<>(FIXED);
        // Maps category id to name; below, each stream is labelled with its category's name
        // through this map.
        Map<String, String> names = new HashMap<>();
        for (JsonElement element : gson.fromJson(api("get_live_categories"), JsonArray.class)) {
            JsonObject category = element.getAsJsonObject();
            String id = category.get("category_id").getAsString();
            names.put(id, category.get("category_name").getAsString());
            categories.add(new CategoryModel(id, names.get(id)));
        }
        JsonArray streams = gson.fromJson(api("get_live_streams"), JsonArray.class);
        for (JsonElement element : streams) {
            JsonObject stream = element.getAsJsonObject();
            // A category id that the categories call did not return gives a null name.
            stream.addProperty("category_name", names.get(stream.get("category_id").getAsString()));
            // An M3U playlist names each stream by its own url.
            stream.addProperty("url", GetSharedInfo.getLiveChannelUrl(panel.url(), panel.username(), panel.password(),
                    stream.get("stream_id").getAsString(), "mp4"));
        }
        Realm realm = Realm.getDefaultInstance();
        // Clears the channels and flags left by the previous test before the fresh streams go in.
        realm.deleteAll();
        // Gson turns the edited JSON array into EPGChannel objects, which Realm stores as new
        // rows.
        realm.insert(Arrays.asList(gson.fromJson(streams, EPGChannel[].class)));
        // commit() writes synchronously, so the values are in place before any launch reads them.
        settings().putString("server_url", panel.url())
                .putString("username", panel.username())
                .putString("password", panel.password())
                .putString("live_categories", gson.toJson(categories))
                .commit();
    }

    private static String api(String action) throws IOException {
        // Sends the account and the action as query parameters and returns the whole body as UTF-8
        // text; a connection or HTTP error surfaces as IOException.
        try (InputStream in = new URL(panel.url() + "/player_api.php?username=" + panel.username()
                + "&password=" + panel.password() + "&action=" + action).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static SharedPreferences.Editor settings() {
        // Each call returns a fresh editor, and its changes take effect only on commit or apply.
        return RuntimeEnvironment.getApplication().getSharedPreferences("player_preferences", Context.MODE_PRIVATE).edit();
    }

    public static EPGChannel channel(String name) {
        // Returns the first Realm channel with exactly that name; if there is none, get(0) throws.
        return Realm.getDefaultInstance().where(EPGChannel.class).equalTo("name", name).findAll().get(0);
    }

    public static LiveChannelMobileActivity launch(int categoryPos) {
        // Committed before the build, because the activity reads the category position while it is
        // created.
        settings().putInt("category_pos", categoryPos).commit();
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launcher intent, so the activity starts as it would from the home
        // screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<LiveChannelMobileActivity> controller = Robolectric.buildActivity(LiveChannelMobileActivity.class, intent);
        launched.add(controller);
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // showing and laid out.
        return controller.setup().get();
    }

    public static void idle() {
        // Runs every main-looper task due at the current looper time, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(RecyclerView list, int pos) {
        // Scrolling and then idling lets the list bind the row; a position with no holder makes
        // the last line throw.
        list.scrollToPosition(pos);
        idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static List<String> names(List<EPGChannel> channels) {
        List<String> names = new ArrayList<>();
        channels.forEach(channel -> names.add(channel.getName()));
        return names;
    }

    public static void pin(AppCompatActivity activity, String code) {
        // Expects the fragment_channel_lock dialog to be open; idling before attaches it, and
        // idling after lets the OK click's work finish.
        idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("fragment_channel_lock").getView();
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(code);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    public static boolean playing(LiveChannelMobileActivity activity) throws InterruptedException {
        // The player is null until a channel plays, so the null check comes first.
        return idleUntil(() -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY, 10000);
    }

    /**
     * Runs the main looper, in steps of 10 ms of its clock and of real time, until the condition
     * holds or timeoutMs of real time have passed.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Real time bounds the wait, because the looper clock moves only as this loop advances it.
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before each step, so a condition that already holds returns
        // true without idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Both steps are needed: posted UI work waits on the looper clock, while network and
            // player threads need real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return true;
    }
}
