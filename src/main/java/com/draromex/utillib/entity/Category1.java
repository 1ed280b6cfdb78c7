/*
 * Holds a category's id and title, filled from one JSON object by fromJson.
 */
package com.draromex.utillib.entity;

import com.google.gson.JsonObject;

/**
 * A content category: one tab of the GIF or video list.
 */
public class Category1 {
    public String id;
    public String title;

    public static Category1 fromJson(JsonObject json) {
        Category1 category = new Category1();
        // Only the id and title keys are read, both as strings; any other keys are ignored.
        category.id = json.get("id").getAsString();
        category.title = json.get("title").getAsString();
        return category;
    }
}
