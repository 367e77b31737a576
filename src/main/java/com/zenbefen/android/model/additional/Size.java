/*
 * Immutable pair of width and height with value equality: two sizes with the same dimensions
 * compare equal and hash alike, so they work as map keys or set members.
 */
package com.zenbefen.android.model.additional;

/**
 * Widget size in dashboard grid cells.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Size size = (Size) o;
        // Both fields must match; comparing only one would make 2x1 equal to 2x3.
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // Mixes both fields so equal sizes hash equally, e.g. 2x1 gives 31*2+1 = 63.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "Size{" + width + "x" + height + '}';
    }
}
