/*
 * Holds one language option with an id, a name and an enable flag, which is false until set.
 */
package com.dorberex.rawfooddiet.model.system;

public class SystemLanguage {
    private String id;
    private String name;
    private boolean enable;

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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
