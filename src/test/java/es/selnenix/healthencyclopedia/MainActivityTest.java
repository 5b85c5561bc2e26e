package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.activities.DefinitionActivity;
import es.selnenix.healthencyclopedia.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {
    @Test
    public void showsEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.main_dictionary).getVisibility());
    }

    @Test
    public void definitionLoads() throws Exception {
        grantLocation();
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("es.selnenix.healthencyclopedia://definitions/1"));
        final DefinitionActivity activity = Robolectric.buildActivity(DefinitionActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
        System.out.println("TITLE " + ((TextView) activity.findViewById(R.id.title)).getText());
        waitFor(() -> activity.findViewById(R.id.random_ad).getVisibility() == android.view.View.VISIBLE);
        System.out.println("AD " + ((TextView) activity.findViewById(R.id.ad_title)).getText());
    }
}
