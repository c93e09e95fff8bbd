package com.braveren.player.models;

/**
 * One programme of the panel's short EPG. The title is Base64, start and end are
 * "yyyy-MM-dd HH:mm:ss", and the timestamps are in seconds.
 */
public class CatchUpEpg {
    private String title;
    private String start;
    private String end;
    private long start_timestamp;
    private long stop_timestamp;

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    /**
     * The percent of the programme elapsed now, from 0 to 100.
     */
    public int getProgress() {
        long now = System.currentTimeMillis() / 1000;
        // A zero or negative length returns 0 and avoids a division by zero.
        if (stop_timestamp <= start_timestamp) {
            return 0;
        }
        // Clamped to 0–100. Start 1000, stop 4600 and now 2800 give 1800 * 100 / 3600 = 50.
        return (int) Math.max(0, Math.min(100, (now - start_timestamp) * 100 / (stop_timestamp - start_timestamp)));
    }
}
