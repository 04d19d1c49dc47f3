/*
 * Holds a user profile as a Firestore-mappable bean: name, gender, language, height and weight
 * with their unit strings, age, birth date, BMR, diet goal, exercise level, saved recipes and
 * premium state. Firestore's class mapper can build it through the public no-argument constructor
 * and the getter/setter pairs, and it fills the updated field with the server's write time. Only
 * premium_categories is created in the constructor; saved_recipes and premium_types stay null
 * until set.
 */
package com.dorberex.rawfooddiet.model.users;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User {

    /**
     * Stored value only: nothing here derives it from height, weight or age, and their setters
     * leave it unchanged.
     */
    private Double BMR;
    private String name;
    private String gender, measurement;
    private String w_measurement;
    private String h_measurement;
    private String language;
    private Double height;
    private Double weight;
    private Integer Age;
    private Integer diet_goal;
    private List<String> premium_categories;
    private List<String> saved_recipes;
    private List<String> premium_types;
    /**
     * This is a primitive boolean, so it reads false when never set, while the boxed fields such
     * as Age or diet_goal read null.
     */
    private boolean has_premium;
    private Integer daily_exercise_level;

    private Date birth_date;

    /**
     * Firestore's ServerTimestamp means that when this field is null at write time, the server
     * stores its own write time here. A value already set by the client is written as given.
     */
    @ServerTimestamp
    private Date updated;

    /**
     * Only premium_categories starts as an empty list, so the other two lists must be null-checked
     * before use.
     */
    public User() {
        premium_categories = new ArrayList<>();
    }

    public Double getBMR() {
        return BMR;
    }

    public void setBMR(Double BMR) {
        this.BMR = BMR;
    }

    public Integer getAge() {
        return Age;
    }

    public void setAge(Integer age) {
        Age = age;
    }

    public Integer getDaily_exercise_level() {
        return daily_exercise_level;
    }

    public void setDaily_exercise_level(Integer daily_exercise_level) {
        this.daily_exercise_level = daily_exercise_level;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getH_measurement() {
        return h_measurement;
    }

    public void setH_measurement(String h_measurement) {
        this.h_measurement = h_measurement;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getW_measurement() {
        return w_measurement;
    }

    public void setW_measurement(String w_measurement) {
        this.w_measurement = w_measurement;
    }

    public Integer getDiet_goal() {
        return diet_goal;
    }

    public void setDiet_goal(Integer diet_goal) {
        this.diet_goal = diet_goal;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Date getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(Date birth_date) {
        this.birth_date = birth_date;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public boolean isHas_premium() {
        return has_premium;
    }

    public void setHas_premium(boolean has_premium) {
        this.has_premium = has_premium;
    }

    public List<String> getPremium_types() {
        return premium_types;
    }

    public void setPremium_types(List<String> premium_types) {
        this.premium_types = premium_types;
    }

    /**
     * Returns the stored list, not a copy, so changes through it alter this user's data directly.
     */
    public List<String> getSaved_recipes() {
        return saved_recipes;
    }

    public void setSaved_recipes(List<String> saved_recipes) {
        this.saved_recipes = saved_recipes;
    }

    public List<String> getPremium_categories() {
        return premium_categories;
    }

    public void setPremium_categories(List<String> premium_categories) {
        this.premium_categories = premium_categories;
    }

    public String getMeasurement() {
        return measurement;
    }

    public void setMeasurement(String measurement) {
        this.measurement = measurement;
    }

}
