/*
 * Holds one colour's four channels as the JS bridge sends them and packs them into an Android
 * colour int through argb().
 */
package com.lorrarix.ampsdk.model;

import android.graphics.Color;

/**
 * A colour as JS sends it: {a, r, g, b}, each 0-255.
 */
public class ColorModel {
    /**
     * Channels are stored as given, without range checks; argb() hands all four to Color.argb in
     * alpha, red, green, blue order.
     */
    private int a;
    private int r;
    private int g;
    private int b;

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    /**
     * The colour int, e.g. a 128, r 255, g 0, b 0 gives 0x80FF0000.
     */
    public int argb() {
        return Color.argb(a, r, g, b);
    }
}
