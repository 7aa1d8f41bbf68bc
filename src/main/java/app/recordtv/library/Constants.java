/*
 * Holds shared integer constants: two orientation codes, a duration, two lists of six colours
 * built with Color.rgb, and two dark greys.
 */
package app.recordtv.library;

import android.graphics.Color;

import java.util.ArrayList;

public interface Constants {
    int LANDSCAPE = 0;
    int PORTRAIT = 1;

    /**
     * 2 * 60 * 60 * 1000 is 7,200,000, which is two hours when read as milliseconds.
     */
    int RETREIVING_DURATION = 2 * 60 * 60 * 1000;

    /**
     * Double-brace initialisation fills this list once, when the interface is initialised; the
     * list itself stays mutable.
     */
    ArrayList<Integer> LeftColors = new ArrayList<Integer>(){{
        add(Color.rgb(30,125,190));
        add(Color.rgb(11,168,138));
        add(Color.rgb(170,50,25));
        add(Color.rgb(96,105,172));
        add(Color.rgb(205,141,9));
        add(Color.rgb(65,140,35));
    }};

    ArrayList<Integer> RightColors = new ArrayList<Integer>(){{
        add(Color.rgb(35,147,197));
        add(Color.rgb(0,190,155));
        add(Color.rgb(185,70,40));
        add(Color.rgb(111,120,179));
        add(Color.rgb(234,152,16));
        add(Color.rgb(75,165,40));
    }};

    int LeftGrey = Color.rgb(22,22,22);
    int RightGrey = Color.rgb(39,39,39);
}
