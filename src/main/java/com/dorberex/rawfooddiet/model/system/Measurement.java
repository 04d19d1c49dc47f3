/*
 * Holds one measurement unit with an id, label, numeric value and symbol. All four are set in the
 * constructor and there are no setters, so an instance does not change after it is built.
 */
package com.dorberex.rawfooddiet.model.system;

public class Measurement {
    private String id;
    private String label;
    private double value;
    private String symbol;

    public Measurement(String id, String label, double value, String symbol) {
        this.id = id;
        this.label = label;
        this.value = value;
        this.symbol = symbol;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public double getValue() {
        return value;
    }

    public String getSymbol() {
        return symbol;
    }
}
