/*
 * Holds a premium knowledge entry with the same content fields as Knowledge, minus the premium
 * flag. It adds three fields for list rows: the header text and the is_header and is_category
 * flags. The class has plain getters and setters only.
 */
package com.dorberex.rawfooddiet.model.knowledge;

import java.util.List;

public class PremiumKnowledge {
    private String id;
    private String title;
    private String content;
    private String category;
    private String image;
    private List<String> categories;
    private String header;
    /**
     * Both flags are primitives that default to false, and nothing in this class stops both from
     * being true at once.
     */
    private boolean is_header;
    private boolean is_category;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isIs_header() {
        return is_header;
    }

    public void setIs_header(boolean is_header) {
        this.is_header = is_header;
    }

    public boolean isIs_category() {
        return is_category;
    }

    public void setIs_category(boolean is_category) {
        this.is_category = is_category;
    }
}
