/*
 * Describes one service entry by a title, a description, three colour values and an active flag.
 * The three-argument constructor passes to the full one the colour resources peach, gray_70 and
 * milky, for title, description and background. The colour setters return this so they can be
 * chained; the title, description and active setters return void.
 */
package com.valdelix.models;

import com.valdelix.mobilebank.R;

public class Services {
    private String Title;
    private String Description;
    /**
     * The defaults stored in these three fields are resource IDs from R.color, not resolved colour
     * values, so they must be resolved before they are drawn.
     */
    private int titleColor;
    private int descriptionColor;
    private int backColor;
    private boolean active;

    public Services(String title, String description, boolean active) {
        this(title, description, R.color.peach, R.color.gray_70, R.color.milky, active);
    }

    public Services(String title, String description, int titleColor, int descriptionColor, int backColor, boolean active) {
        Title = title;
        Description = description;
        this.titleColor = titleColor;
        this.descriptionColor = descriptionColor;
        this.backColor = backColor;
        this.active = active;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public Services setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public Services setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
        return this;
    }

    public Services setBackColor(int backColor) {
        this.backColor = backColor;
        return this;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
