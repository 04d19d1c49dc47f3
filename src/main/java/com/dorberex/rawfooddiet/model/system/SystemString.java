/*
 * A plain holder for one text value and a list of strings; the setter stores the list it is given
 * and the getter returns that same list.
 */
package com.dorberex.rawfooddiet.model.system;

import java.util.List;

public class SystemString {
    private String text;
    private List<String> array_1;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getArray_1() {
        return array_1;
    }

    public void setArray_1(List<String> array_1) {
        this.array_1 = array_1;
    }
}
