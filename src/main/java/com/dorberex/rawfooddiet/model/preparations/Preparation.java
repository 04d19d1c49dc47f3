/*
 * Holds one preparation step's text, which is set in the constructor and has no setter afterwards.
 */
package com.dorberex.rawfooddiet.model.preparations;

public class Preparation {
    private String description;

    public Preparation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
