/*
 * Holds one recipe's data (text, image reference, nutrition counts, timings, steps, categories,
 * servings and a premium flag) as a bean with a no-argument constructor and accessor pairs. Two
 * boolean flags let the same type also stand for a header entry, which carries header text, or an
 * ad entry, which carries a Google Mobile Ads native ad object. The constructor starts categories
 * as an empty list and the header flag as false. Every other reference field stays null until its
 * setter is called.
 */
package com.dorberex.rawfooddiet.model.recipes;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class Recipes {
    private String id;
    private String title, description;
    private String image;
    /**
     * These are boxed Longs, so they read null when unset, and unboxing one to a long without a
     * null check throws a NullPointerException.
     */
    private  Long n_calorie,n_carbo,n_fat,n_protein;
    private  Long prepare_time, cooking_time;
    /**
     * Only categories is created in the constructor, so steps stays null until setSteps is called.
     */
    private List<String> steps,categories;
    private boolean is_premium;
    private boolean is_header;
    private String header;

    private String recipe_daily_id;

    private Integer servings;
    private boolean is_ads = false;
    /**
     * Nothing in this class links this object to is_ads, so the flag and the ad object are set
     * separately and can disagree.
     */
    private UnifiedNativeAd unifiedNativeAd;


    /**
     * Starting with an empty categories list lets callers iterate or append right after
     * construction without a null check; setCategories can still replace it with null.
     */
    public Recipes(){
        categories = new ArrayList<String>();
        is_header = false;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this recipe.
     */
    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public Long getN_calorie() {
        return n_calorie;
    }

    public void setN_calorie(Long n_calorie) {
        this.n_calorie = n_calorie;
    }

    public Long getN_carbo() {
        return n_carbo;
    }

    public void setN_carbo(Long n_carbo) {
        this.n_carbo = n_carbo;
    }

    public Long getN_fat() {
        return n_fat;
    }

    public void setN_fat(Long n_fat) {
        this.n_fat = n_fat;
    }

    public Long getN_protein() {
        return n_protein;
    }

    public void setN_protein(Long n_protein) {
        this.n_protein = n_protein;
    }

    public Long getPrepare_time() {
        return prepare_time;
    }

    public void setPrepare_time(Long prepare_time) {
        this.prepare_time = prepare_time;
    }

    public Long getCooking_time() {
        return cooking_time;
    }

    public void setCooking_time(Long cooking_time) {
        this.cooking_time = cooking_time;
    }

    public List<String> getSteps() {
        return steps;
    }

    public void setSteps(List<String> steps) {
        this.steps = steps;
    }

    public boolean isIs_premium() {
        return is_premium;
    }

    public void setIs_premium(boolean is_premium) {
        this.is_premium = is_premium;
    }

    public boolean isIs_header() {
        return is_header;
    }

    public void setIs_header(boolean is_header) {
        this.is_header = is_header;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getRecipe_daily_id() {
        return recipe_daily_id;
    }

    public void setRecipe_daily_id(String recipe_daily_id) {
        this.recipe_daily_id = recipe_daily_id;
    }

    public Integer getServings() {
        return servings;
    }

    public void setServings(Integer servings) {
        this.servings = servings;
    }

    public boolean isIs_ads() {
        return is_ads;
    }

    public void setIs_ads(boolean is_ads) {
        this.is_ads = is_ads;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }


}
