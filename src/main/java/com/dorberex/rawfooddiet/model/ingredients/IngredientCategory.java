/*
 * Pairs an id with a label for an ingredient category. ShoppingListFragment sets the id from the
 * document key and passes the whole list to its adapter.
 */
package com.dorberex.rawfooddiet.model.ingredients;

public class IngredientCategory {
    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
