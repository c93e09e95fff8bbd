/*
 * An id and name pair for a live category; the ids fav_id, resume_id, lock_id and all_id select
 * the fixed lists in RealmController.
 */
package com.braveren.player.models;

public class CategoryModel {
    private String id;
    private String name;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
