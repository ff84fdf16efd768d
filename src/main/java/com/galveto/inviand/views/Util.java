package com.galveto.inviand.views;

import android.graphics.Color;

public class Util {

    /**
     * The same colour with its brightness lowered by a fifth.
     */
    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
