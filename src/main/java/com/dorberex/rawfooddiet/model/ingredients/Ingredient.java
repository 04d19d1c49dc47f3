/*
 * Holds one ingredient, which in the shopping list is either a real entry or a header row. Real
 * entries are mapped from a Firestore document, and their id is then set from the document key.
 * Header rows are built by ShoppingListFragment with only is_header and category set, so every
 * other field stays null or false. The class has plain getters and setters and no checks.
 */
package com.dorberex.rawfooddiet.model.ingredients;

import java.util.List;
import java.util.Map;

public class Ingredient {
    private String id;
    private String name;
    private String label;
    private String category;
    /**
     * A boxed Double, so it can be null when a document has no amount.
     */
    private Double amount;
    private String w_measurement;
    private List<String> app_categories;
    private Map<String, String> diet_warning;
    private boolean checked;
    /**
     * True only on the header rows the shopping list inserts; on those rows, category names the
     * group that follows.
     */
    private boolean is_header;
    private String header;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getW_measurement() {
        return w_measurement;
    }

    public void setW_measurement(String w_measurement) {
        this.w_measurement = w_measurement;
    }

    public List<String> getApp_categories() {
        return app_categories;
    }

    public void setApp_categories(List<String> app_categories) {
        this.app_categories = app_categories;
    }

    public Map<String, String> getDiet_warning() {
        return diet_warning;
    }

    public void setDiet_warning(Map<String, String> diet_warning) {
        this.diet_warning = diet_warning;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isIs_header() {
        return is_header;
    }

    public void setIs_header(boolean is_header) {
        this.is_header = is_header;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
