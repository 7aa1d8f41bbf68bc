/*
 * Holds shared constants: a two-hour retrieval window in milliseconds, two orientation codes, and
 * left and right color palettes with matching greys.
 */
package com.drarafen.library.sdk;

import android.graphics.Color;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Constants {

    /**
     * 60 × 60 × 2 × 1000 = 7,200,000 milliseconds; being public static but not final, any code can
     * reassign it.
     */
    public static int RETREIVING_DURATION = 60 * 60 * 2 * 1000; //2 ore

    /**
     * Package-private instance fields, unlike the static duration above, so reading them needs a
     * Constants object.
     */
    int LANDSCAPE = 0;
    int PORTRAIT = 1;


    /**
     * Both lists hold six entries, so the same index is valid in either.
     */
    ArrayList<Integer> LeftColors = new ArrayList<Integer>(){{
        add(Color.rgb(30, 125, 190));
        add(Color.rgb(11, 168, 138));
        add(Color.rgb(170, 50, 25));
        add(Color.rgb(96, 105, 172));
        add(Color.rgb(205, 141, 9));
        add(Color.rgb(65, 140, 35));
    }};

    ArrayList<Integer> RightColors = new ArrayList<Integer>(){{
        add(Color.rgb(35, 147, 197));
        add(Color.rgb(0, 190, 155));
        add(Color.rgb(185, 70, 40));
        add(Color.rgb(111, 120, 179));
        add(Color.rgb(234, 152, 16));
        add(Color.rgb(75, 165, 40));
    }};


    int LeftGrey = Color.rgb(22,22,22);
    int RightGrey = Color.rgb(39,39,39);



}
