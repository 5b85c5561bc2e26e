/*
 * Sets up MainActivity, prints the medref.stub.url system property, then walks the window's decor
 * view depth-first and prints the text of each visible TextView, indented by two spaces.
 */
package es.selnenix.healthencyclopedia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: starts the replacement server, opens MainActivity under Robolectric
 * and prints what the first screen shows. Surefire's default test patterns leave it out of the suite.
 */
public class StartApp extends AppTestCase {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Prints "null" when the property is not set.
        System.out.println("Replacement server: " + System.getProperty("medref.stub.url"));
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view ends the walk for its whole subtree, so text inside hidden containers
        // is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
