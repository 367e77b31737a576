/*
 * Plain data holder for an app definition, filled by its setters. equals and hashCode depend only
 * on id, so two instances with the same id stand for one app in sets and maps, even when the other
 * fields differ.
 */
package com.zenbefen.android.model;

import java.util.Arrays;

/**
 * An app built from projects of the profile: its name, theme, icon, color and the projects it
 * contains. Apps are equal when their ids are.
 */
public class App {

    private String id;
    private String name;
    private String theme;
    private String icon;
    private int color;
    /**
     * Starts as an empty array, so toString prints [] rather than null.
     */
    private int[] projectIds = new int[0];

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

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        App app = (App) o;
        // Two apps with null ids count as equal.
        return id != null ? id.equals(app.id) : app.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals treating null ids as equal.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Icon and color are left out of the text.
        return "App{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", theme='" + theme + '\''
                + ", projectIds=" + Arrays.toString(projectIds) + '}';
    }
}
