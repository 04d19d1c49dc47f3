/*
 * Holds a weight unit's id, label and symbol as plain mutable fields. Unlike Measurement, it has
 * no numeric value and can be built empty and filled through setters.
 */
package com.dorberex.rawfooddiet.model.system;

public class SystemMeasurementWeight {
    private String id;
    private String label;
    private String symbol;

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

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
