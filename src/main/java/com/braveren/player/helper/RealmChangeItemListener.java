/*
 * Callback that RealmController runs after an asynchronous channel write succeeds.
 */
package com.braveren.player.helper;

public interface RealmChangeItemListener {
    void onItemChanged();
}
