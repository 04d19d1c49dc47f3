/*
 * Holds one dated group of recipes for a category: an id, the category, a Firebase Timestamp for
 * creation and a list under recipes.
 */
package com.dorberex.rawfooddiet.model.recipes;

import com.google.firebase.Timestamp;

import java.util.List;

public class DailyRecipes {
    private String id;
    private String category;
    private Timestamp created_at;
    /**
     * Holds strings, not Recipes objects.
     */
    private List<String> recipes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Timestamp getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Timestamp created_at) {
        this.created_at = created_at;
    }

    public List<String> getRecipes() {
        return recipes;
    }

    public void setRecipes(List<String> recipes) {
        this.recipes = recipes;
    }
}
