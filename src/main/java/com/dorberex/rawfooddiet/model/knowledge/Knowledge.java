/*
 * Holds one knowledge item with a title, category, content, image, a list of categories and a
 * premium flag, using plain getters and setters. KnowledgeDetailFragment rebuilds it from Gson
 * JSON and shows its title, category and content.
 */
package com.dorberex.rawfooddiet.model.knowledge;

import java.util.List;

public class Knowledge {
    private String id;
    private String title;
    /**
     * A single value, shown as the subtitle in the detail view; it is kept separate from the
     * categories list below.
     */
    private String category;
    private String content;
    private String image;
    private List<String> categories;
    /**
     * A primitive boolean, so it reads false when the source leaves it out.
     */
    private boolean is_premium;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public boolean isIs_premium() {
        return is_premium;
    }

    public void setIs_premium(boolean is_premium) {
        this.is_premium = is_premium;
    }
}
