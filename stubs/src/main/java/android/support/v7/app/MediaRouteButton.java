// Stand-in for the support library's MediaRouteButton: a plain TextView showing "CAST".
package android.support.v7.app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MediaRouteButton extends TextView {
    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Shows the fixed text CAST in a TextView; the support library's MediaRouteButton extends
     * View, draws a cast icon and opens a route chooser when clicked, while a click here only does
     * what a listener set on it does.
     */
    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("CAST");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
