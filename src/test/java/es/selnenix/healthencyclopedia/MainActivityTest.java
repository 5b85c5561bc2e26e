package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import es.selnenix.healthencyclopedia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, ((Button) activity.findViewById(R.id.main_dictionary)).getVisibility());
        System.out.println("retrofit platform vm=" + System.getProperty("java.vm.name"));
    }
}
