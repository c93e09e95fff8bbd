package com.braveren.player.apps;

import android.content.Context;

import com.braveren.player.helper.PreferenceHelper;
import com.braveren.player.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Ids of the stored live categories whose names mark them as adult.
     */
    public static List<String> xxx_live_categories = new ArrayList<>();

    /**
     * Keeps the stored order: positions 0–4 are the fixed categories, then the user groups, then
     * the server's categories.
     */
    public static void getLiveGroupModels(List<String> invisibleIds, Context context) {
        List<CategoryModel> categories = new ArrayList<>();
        // Cleared first, so a rerun does not keep the ids of categories that are no longer stored.
        xxx_live_categories.clear();
        for (CategoryModel category : new PreferenceHelper(context).getSharedPreferenceLiveCategories()) {
            // Adult ids are collected from every stored category, hidden ones included.
            if (isAdultCategoryName(category.getName())) {
                xxx_live_categories.add(category.getId());
            }
            if (!invisibleIds.contains(category.getId())) {
                categories.add(category);
            }
        }
        // The shared list is replaced, not edited in place.
        LTVApp.live_categories_filter = categories;
    }

    /**
     * A category is adult when its name holds one of the keywords, ignoring case.
     */
    public static boolean isAdultCategoryName(String name) {
        // name must not be null.
        String lowerName = name.toLowerCase();
        return lowerName.contains("adult") || lowerName.contains("xxx") || lowerName.contains("porn");
    }
}
