/*
 * Each round gives the current activity three seconds of both wall time and looper time, then
 * builds whatever activity it started. This repeats until an activity starts nothing, and that
 * last screen's visible text views are printed.
 */
package app.openconnect.novo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.Backend;

/**
 * The app's start on this host (README): runs the backend stand-in, launches the manifest's
 * launcher activity, runs the main looper past the splash and prints the screen it reaches.
 * Not a test: the test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Activity activity = AppHost.launch();
        // next starts as null only to declare it. The update clause runs only after a non-null
        // next, because a null breaks out first.
        for (Intent next = null; ; activity = AppHost.start(next)) {
            // Thirty steps of 100 ms on both clocks, so timed splash delays and replies from the
            // network thread both get a chance to land.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views are skipped with their subtrees, so an invisible parent hides all its
        // children's text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty text view prints its hint, prefixed "(hint) "; one with neither text nor hint
        // is skipped.
        if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text.getText() : "(hint) " + text.getHint()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
