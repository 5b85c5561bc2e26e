/*
 * Robolectric tests for the checks the account screens make before and after talking to the
 * server. Forms are filled one field at a time, so each click shows the toast of the next failing
 * rule, and nothingSent then confirms that no refused click led to a new screen. Other tests trace
 * therapy-relationship toggles through the edit dialog, the dashboard after a cancelled sign-in,
 * spinner rows picked from saved ids, and the account saved by AccountUtils. The file reuses
 * AccountDashboardTest's helpers through a static import.
 */
package es.selnenix.healthencyclopedia;

import static es.selnenix.healthencyclopedia.AccountDashboardTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import es.selnenix.healthencyclopedia.activities.*;
import es.selnenix.healthencyclopedia.models.Account;
import es.selnenix.healthencyclopedia.models.Professional;
import es.selnenix.healthencyclopedia.models.Title;
import es.selnenix.healthencyclopedia.util.AccountUtils;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the account screens rest on: form checks, therapy relationships, the saved account, spinner rows. */
public class AccountRulesTest extends AppTestCase {

    /** Clicks the button and expects the error toast of that rule. */
    private static void refused(Activity a, int button, int error) {
        a.findViewById(button).performClick();
        // Only the latest toast is compared, so the refusal must come from this click's rule.
        assertEquals(a.getString(error), ShadowToast.getTextOfLatestToast());
    }

    /** Lets every server call the app made finish, then checks no screen was opened by one. */
    private static void nothingSent(Activity a) throws Exception {
        // waitForServerCalls lets pending requests end first, so a late reply that opens a screen
        // is still caught.
        waitForServerCalls();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static String selected(Activity a, int spinner) {
        return ((Spinner) a.findViewById(spinner)).getSelectedItem().toString();
    }

    @Test
    public void createFormRulesThenServerRefusal() throws Exception {
        // An account the server already has: the server refuses it once the form passes.
        Intent intent = new Intent().putExtra("NEW_ACCOUNT", "jorge.perez@example.com");
        AccountCreateActivity c = Robolectric.buildActivity(AccountCreateActivity.class, intent).setup().get();
        waitFor(() -> c.findViewById(R.id.account_data).getVisibility() == View.VISIBLE);
        // Every spinner starts on a prompt row before any choice is made.
        assertEquals("Elige tu titulación", selected(c, R.id.account_titles));
        assertEquals("Elige tu especialidad", selected(c, R.id.account_especialties));
        assertEquals("Elige tu país", selected(c, R.id.account_countries));
        int create = R.id.account_button_create;
        // The rules run in a fixed order: name, surname, sex, city, country, phone, web,
        // especialty, topics. Each click reports only the first rule that fails.
        refused(c, create, R.string.account_create_error_name);
        set(c, R.id.account_name, "Jorge");
        refused(c, create, R.string.account_create_error_surname);
        set(c, R.id.account_surname, "Pérez");
        refused(c, create, R.string.account_create_error_sex);
        set(c, R.id.account_sex_male, true);
        refused(c, create, R.string.account_error_city);
        set(c, R.id.account_city, "Getafe");
        refused(c, create, R.string.account_create_error_country);
        set(c, R.id.account_countries, 1);
        refused(c, create, R.string.account_error_phone);
        set(c, R.id.account_phone, "910000004");
        set(c, R.id.account_web, "www.example.com");
        // A web address without a scheme is refused, and one with https passes.
        refused(c, create, R.string.account_error_url);
        set(c, R.id.account_web, "https://example.com");
        refused(c, create, R.string.account_error_especialty);
        set(c, R.id.account_especialties, 2);
        refused(c, create, R.string.account_error_topics);
        // This is checked just before the last field is filled, so none of the refused clicks
        // opened a success or failure screen.
        nothingSent(c);
        set(c, R.id.account_topics, "Espalda");
        c.findViewById(create).performClick();
        // The refusal opens the failure screen and leaves no saved account.
        waitStarted(c, AccountFailureAddActivity.class);
        assertNull(AccountUtils.loadAccount());
    }

    @Test
    public void createFormShowsSavedChoicesAtTheirRows() throws Exception {
        Intent intent = new Intent().putExtra("NEW_ACCOUNT", "td.filas@example.com");
        AccountCreateActivity c = Robolectric.buildActivity(AccountCreateActivity.class, intent).setup().get();
        waitFor(() -> c.findViewById(R.id.account_data).getVisibility() == View.VISIBLE);
        Professional p = new Professional();
        p.setTitleId(2);
        p.setEspecialtyId(3);
        p.setCountryId(2);
        // fillForm selects rows by id rather than by position, so title 2, especialty 3 and
        // country 2 land on the rows named below.
        AccountUtils.fillForm(c, p, false);
        assertEquals("Dra.", selected(c, R.id.account_titles));
        assertEquals("Psicología", selected(c, R.id.account_especialties));
        assertEquals("México", selected(c, R.id.account_countries));
        // Not found, or no id, is the first row.
        assertEquals(0, (int) Title.getIndexOf(Arrays.asList(new Title(1, "Dr.")), 9));
        assertEquals(0, (int) Title.getIndexOf(Arrays.asList(new Title(1, "Dr.")), null));
    }

    @Test
    public void editFormRulesSendNothingUntilValid() throws Exception {
        AccountEditActivity e = open(dashboard("jorge.perez@example.com"), R.id.account_button_data, AccountEditActivity.class);
        // The known profile has loaded once its city shows.
        waitFor(() -> text(e, R.id.account_city).equals("Getafe"));
        int update = R.id.account_button_update;
        set(e, R.id.account_city, "");
        refused(e, update, R.string.account_error_city);
        set(e, R.id.account_city, "Getafe");
        set(e, R.id.account_phone, "");
        refused(e, update, R.string.account_error_phone);
        set(e, R.id.account_phone, "910000004");
        set(e, R.id.account_web, "ftp://example.com");
        // ftp is refused just as a missing scheme was on the create form, while an empty web field
        // passes, as the final update shows.
        refused(e, update, R.string.account_error_url);
        set(e, R.id.account_web, "");
        set(e, R.id.account_topics, "");
        refused(e, update, R.string.account_error_topics);
        // None of the refusals above was followed by a server reply opening a screen.
        nothingSent(e);
        set(e, R.id.account_topics, "Dolor de espalda");
        e.findViewById(update).performClick();
        waitStarted(e, AccountSuccessUpdateActivity.class);
    }

    /** Rows checked in the therapy dialog, which reopens from the relationships kept so far. */
    private static String checked(AccountEditActivity e) throws Exception {
        e.findViewById(R.id.account_therapy_relationship).performClick();
        ListView rows = dialog().getListView();
        StringBuilder s = new StringBuilder();
        // One character per row, x for checked and - for unchecked, in list order.
        for (int i = 0; i < rows.getCount(); i++) s.append(rows.isItemChecked(i) ? 'x' : '-');
        return s.toString();
    }

    /** Clicks a dialog button; its handler runs from the main looper. */
    private static void close(int button) throws Exception {
        dialog().getButton(button).performClick();
        // The idle lets the button's handler update the kept relationships before the dialog is
        // reopened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void therapyRelationshipsFromServerEditAndSave() throws Exception {
        AccountDashboardActivity d = dashboard(LUIS);
        AccountEditActivity e = open(d, R.id.account_button_data, AccountEditActivity.class);
        waitFor(() -> text(e, R.id.account_city).equals("Madrid"));
        // Luis has therapies 3 and 5 of 3, 4, 5; closing keeps them (no destroy flag from the server).
        assertEquals("x-x", checked(e));
        close(DialogInterface.BUTTON_POSITIVE);
        assertEquals("x-x", checked(e));
        ListView rows = dialog().getListView();
        // Row 1 becomes checked and row 2 unchecked; the id argument mirrors the position.
        rows.performItemClick(null, 1, 1);
        rows.performItemClick(null, 2, 2);
        close(DialogInterface.BUTTON_POSITIVE);
        assertEquals("xx-", checked(e));
        // Cancelling keeps the state that was already confirmed, as the next check shows.
        close(DialogInterface.BUTTON_NEGATIVE);
        // Closing it again sends each therapy once: 3 kept, 4 added, 5 removed.
        assertEquals("xx-", checked(e));
        close(DialogInterface.BUTTON_POSITIVE);
        // Reads the private therapyRelationships field, which holds every therapy touched (three),
        // although only two are checked.
        assertEquals(3, ((Map<?, ?>) ReflectionHelpers.getField(e, "therapyRelationships")).size());
        e.findViewById(R.id.account_button_update).performClick();
        waitStarted(e, AccountSuccessUpdateActivity.class);
        AccountEditActivity again = open(d, R.id.account_button_data, AccountEditActivity.class);
        waitFor(() -> text(again, R.id.account_city).equals("Madrid"));
        // A reopened edit screen shows the saved relationships.
        assertEquals("xx-", checked(again));
    }

    @Test
    public void dashboardWithoutAccountOpensNothing() throws Exception {
        AccountDashboardActivity d = dashboard(LUIS);
        d.findViewById(R.id.account_email_select).performClick();
        // A cancelled picker with no data clears both the saved account and the shown e-mail.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(AccountUtils.loadAccount());
        assertEquals("", text(d, R.id.accountValue));
        for (int button : new int[]{R.id.account_button_data, R.id.account_button_my_offer, R.id.account_button_recharge,
                R.id.account_button_my_ad, R.id.account_my_stats, R.id.account_button_create}) {
            // With no saved account, each account button shows account_missing and starts nothing.
            refused(d, button, R.string.account_missing);
            assertNull(shadowOf(d).getNextStartedActivity());
        }
    }

    @Test
    public void savedAccountRoundTrip() throws Exception {
        Account a = new Account();
        a.setId(7);
        a.setAccount("td@example.com");
        a.setBalance(3);
        AccountUtils.saveAccount(a);
        assertEquals("td@example.com", AccountUtils.loadAccount().getAccount());
        // The round trip keeps both the e-mail and the balance.
        assertEquals(3, (int) AccountUtils.loadAccount().getBalance());
        AccountUtils.clearAccount();
        assertNull(AccountUtils.loadAccount());
        a.setId(null);
        AccountUtils.saveAccount(a);
        // An account without an id is not loaded back, so loadAccount treats the id as required.
        assertNull(AccountUtils.loadAccount());
    }
}
