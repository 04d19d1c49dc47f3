/*
 * Holds one health coach's id, name, description, photo and email as plain mutable fields with
 * getters and setters.
 */
package com.dorberex.rawfooddiet.model.coach;

public class Coach {
    /**
     * HealthCoachListFragment overwrites this after toObject with the Firestore document key.
     */
    private String id;
    private String name;
    private String description;
    private String photo;
    private String email;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
