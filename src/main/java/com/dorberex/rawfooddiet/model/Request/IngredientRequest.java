/*
 * Holds the four values of an ingredient request: amount, category, label and w_measurement. The
 * class has plain getters and setters and checks none of them.
 */
package com.dorberex.rawfooddiet.model.Request;

public class IngredientRequest {
    /**
     * A boxed Double, so it can be null when no amount was set.
     */
    private Double amount;
    private String category;
    private String label;
    private String w_measurement;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getW_measurement() {
        return w_measurement;
    }

    public void setW_measurement(String w_measurement) {
        this.w_measurement = w_measurement;
    }
}
