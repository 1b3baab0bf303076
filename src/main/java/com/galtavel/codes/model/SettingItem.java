/*
 * Immutable row of the player settings pop-up: an icon resource id, a title and the current value
 * text, all set once in the constructor.
 */
package com.galtavel.codes.model;

/**
 * One row of the player's settings pop-up.
 */
public class SettingItem {

    private int iconResId;

    private String title;

    private String value;

    public SettingItem(int iconResId, String title, String value) {
        this.iconResId = iconResId;
        this.title = title;
        this.value = value;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
