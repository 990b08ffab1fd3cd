/*
 * Holds starting values for a colour picker: a colour, an original colour, a top and a bottom
 * point, and a float. The no-argument constructor keeps the initial values below, and the other
 * constructor replaces all seven. There are only getters, so values never change after
 * construction.
 */
package com.zalmevik.hisenseboardapidemo.note;

public class ColorPickerDefaultData {
    /**
     * ARGB ints; the 0xFF top byte makes both colours fully opaque.
     */
    private int defaultColor = 0xFF84FF4A;
    private int defaultOriginalColor = 0xFF79EB44;
    /**
     * Default top point is (131, 97) and bottom point is (174, 50).
     */
    private int defaultTopX = 131;
    private int defaultTopY = 97;
    private int defaultBottomX = 174;
    private int defaultBottomY = 50;
    private float defaultSa = 0.46F;

    public ColorPickerDefaultData() {
    }

    public ColorPickerDefaultData(int defaultColor, int defaultOriginalColor, int defaultTopX, int defaultTopY, int defaultBottomX, int defaultBottomY, float defaultSa) {
        this.defaultColor = defaultColor;
        this.defaultOriginalColor = defaultOriginalColor;
        this.defaultTopX = defaultTopX;
        this.defaultTopY = defaultTopY;
        this.defaultBottomX = defaultBottomX;
        this.defaultBottomY = defaultBottomY;
        this.defaultSa = defaultSa;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getDefaultOriginalColor() {
        return defaultOriginalColor;
    }

    public int getDefaultTopX() {
        return defaultTopX;
    }

    public int getDefaultTopY() {
        return defaultTopY;
    }

    public int getDefaultBottomX() {
        return defaultBottomX;
    }

    public int getDefaultBottomY() {
        return defaultBottomY;
    }

    public float getDefaultSa() {

        return defaultSa;
    }
}
