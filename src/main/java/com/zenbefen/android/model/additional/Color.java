package com.zenbefen.android.model.additional;

/**
 * A mutable ARGB color value, 0 until set (callers treat 0 as "no color yet"). In the profile JSON it is an encoded int (GsonFactory.ColorAdapter).
 */
public class Color {

    private int color;

    public Color() {
        this(0);
    }

    public Color(int color) {
        this.color = color;
    }

    public int getInt() {
        return color;
    }

    public void set(int color) {
        this.color = color;
    }

    public void set(Color color) {
        this.color = color.color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return color == ((Color) o).color;
    }

    @Override
    public int hashCode() {
        return color;
    }

    @Override
    public String toString() {
        return "Color{#" + Integer.toHexString(color) + '}';
    }
}
