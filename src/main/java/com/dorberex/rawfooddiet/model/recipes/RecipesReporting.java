/*
 * Holds one report about a recipe: its creation Timestamp, description text, language, an integer
 * flag, the recipe's id and title, and the reporter's id and name. All fields are plain and
 * mutable, with getters and setters and no checks.
 */
package com.dorberex.rawfooddiet.model.recipes;

import com.google.firebase.Timestamp;

public class RecipesReporting {
    private Timestamp created_at;
    private String description;
    private String language;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int report_flag;
    /**
     * The id and title are stored side by side, and nothing in this class keeps them consistent.
     */
    private String recipe_id;
    private String recipe_title;
    /**
     * The reporter's id and name are likewise independent fields.
     */
    private String reporter_id;
    private String reporter_name;

    public Timestamp getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Timestamp created_at) {
        this.created_at = created_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getReport_flag() {
        return report_flag;
    }

    public void setReport_flag(int report_flag) {
        this.report_flag = report_flag;
    }

    public String getRecipe_id() {
        return recipe_id;
    }

    public void setRecipe_id(String recipe_id) {
        this.recipe_id = recipe_id;
    }

    public String getRecipe_title() {
        return recipe_title;
    }

    public void setRecipe_title(String recipe_title) {
        this.recipe_title = recipe_title;
    }

    public String getReporter_id() {
        return reporter_id;
    }

    public void setReporter_id(String reporter_id) {
        this.reporter_id = reporter_id;
    }

    public String getReporter_name() {
        return reporter_name;
    }

    public void setReporter_name(String reporter_name) {
        this.reporter_name = reporter_name;
    }
}
