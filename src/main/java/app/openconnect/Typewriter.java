/*
 * A TextView with just the inflation constructor, so a layout can declare it; it adds no behaviour
 * of its own.
 */
package app.openconnect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The splash screen's title view.
 */
public class Typewriter extends TextView {

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
