/*
 * Checks the home screen's entries and the dictionary search. The home tile starts the dictionary,
 * which loads the 15 terms, filters them from the toolbar search and opens the chosen definition
 * by id.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import es.selnenix.healthencyclopedia.activities.AccountDashboardActivity;
import es.selnenix.healthencyclopedia.activities.DefinitionActivity;
import es.selnenix.healthencyclopedia.activities.DictionaryActivity;
import es.selnenix.healthencyclopedia.activities.MainActivity;
import es.selnenix.healthencyclopedia.activities.QuestionActivity;
import es.selnenix.healthencyclopedia.activities.RandomGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeAndDictionaryTest extends AppTestCase {

    /** Clicks a view of the activity and returns the screen class its code started. */
    private static String opens(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // The started intent is consumed, so each click is checked against its own intent.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DictionaryActivity.class.getName(), opens(home, R.id.main_dictionary));
        assertEquals(QuestionActivity.class.getName(), opens(home, R.id.main_questions));
        assertEquals(RandomGameActivity.class.getName(), opens(home, R.id.main_random_game));
        assertEquals(AccountDashboardActivity.class.getName(), opens(home, R.id.main_account));
    }

    @Test
    public void dictionarySearchesAccentFreeAndFuzzyAndOpensDefinition() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_dictionary).performClick();
        // The adapter is a static field that outlives an activity, so clearing it makes this
        // dictionary load its terms anew.
        DictionaryActivity.adapter = null;
        final DictionaryActivity dictionary = Robolectric.buildActivity(DictionaryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = dictionary.findViewById(R.id.listView);
        // Terms load asynchronously; the wait ends once all 15 are listed.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 15);

        // The toolbar is found through the window's decor view by its action_bar id, and its
        // search item is expanded before a query can be set.
        Toolbar toolbar = dictionary.getWindow().getDecorView().findViewById(R.id.action_bar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("hipertensíom", false);
        waitFor(() -> list.getCount() == 1);
        assertEquals("Hipertensión", list.getItemAtPosition(0).toString());

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(dictionary).getNextStartedActivity();
        assertEquals(DefinitionActivity.class.getName(), opened.getComponent().getClassName());
        // The definition is opened with id 2 at the end of its data Uri.
        assertEquals("2", opened.getData().getLastPathSegment());
    }
}
