/*
 * Gson target for the short EPG reply, which carries the programme list under epg_listings.
 */
package com.braveren.player.models;

import java.util.List;

public class CatchUpEpgResponse {
    private List<CatchUpEpg> epg_listings;

    public List<CatchUpEpg> getEpg_listings() {
        return epg_listings;
    }
}
