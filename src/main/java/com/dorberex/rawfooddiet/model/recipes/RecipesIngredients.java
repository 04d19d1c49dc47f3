/*
 * Describes one recipe ingredient: an amount with its measurement unit, a label, an alternate
 * amount text, an alt text, a category and a selection flag. The copy constructor builds a
 * duplicate whose later changes stay separate from the source, so a caller can toggle selection or
 * change the amount on one instance without touching the other.
 */
package com.dorberex.rawfooddiet.model.recipes;

public class RecipesIngredients {
    private String id;
    private Double amount;
    private String w_measurement;
    private String label;
    private String amount_alias;
    private String alt;
    /**
     * This is a primitive, so it starts false, and its setter is named setSelected rather than
     * setIsSelected.
     */
    private boolean isSelected;
    private String category;

    /**
     * Leaves every reference field null and the selection flag false.
     */
    public RecipesIngredients() { }

    //copy constructor
    public RecipesIngredients(RecipesIngredients rc) {
        // Every field is copied, and each is a String, a Double or a boolean, all immutable or
        // primitive, so a setter called later on either object never changes the other.
        this.id = rc.id;
        this.amount = rc.amount;
        this.w_measurement = rc.w_measurement;
        this.label = rc.label;
        this.amount_alias = rc.amount_alias;
        this.alt = rc.alt;
        this.category = rc.category;
        this.isSelected = rc.isSelected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAmount_alias() {
        return amount_alias;
    }

    public void setAmount_alias(String amount_alias) {
        this.amount_alias = amount_alias;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
