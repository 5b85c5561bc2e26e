/*
 * Robolectric tests that walk the professional account screens the way a user does. Each test
 * signs in on the dashboard by feeding it a picker result, clicks a button, and builds the
 * activity that the click started from that activity's own intent. The assertions check what each
 * screen shows for the accounts behind the e-mail constants, and what it saves, read back through
 * AccountUtils or by opening the screen again. Later work is awaited with waitFor and looper work
 * with an explicit idle. The static helpers are shared with AccountRulesTest through a static
 * import.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import billing.BillingStandIn;

import es.selnenix.healthencyclopedia.activities.*;
import es.selnenix.healthencyclopedia.models.Payment;
import es.selnenix.healthencyclopedia.util.AccountUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The professional's account screens, from where a user reaches them. */
public class AccountDashboardTest extends AppTestCase {
    /**
     * E-mails of accounts the tests expect to exist, each with its own data; LUIS, for instance,
     * shows a zero balance.
     */
    static final String ANA = "ana.garcia@example.com", LUIS = "luis.martin@example.com", MARTA = "marta.sanchez@example.com";

    /** Opens the dashboard and signs in through the stand-in's picker as the e-mail given. */
    static AccountDashboardActivity dashboard(String email) throws Exception {
        AccountDashboardActivity a = Robolectric.buildActivity(AccountDashboardActivity.class).setup().get();
        // Clicking the e-mail selector starts the picker, and the result built below, carrying the
        // email and idToken extras, is what signs in.
        a.findViewById(R.id.account_email_select).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("email", email).putExtra("idToken", "token-1"));
        // The progress view going GONE marks the account lookup as done, and callers read the
        // screen only after that.
        waitFor(() -> a.findViewById(R.id.account_progress).getVisibility() == View.GONE);
        return a;
    }

    /** Clicks the view and starts the screen its click asked for, with the caller's extras. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity pops the intent, so each call sees the next started screen
        // exactly once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from that intent passes on the caller's extras, which is how the create form
        // learns the e-mail.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types text, ticks a box (Boolean) or picks a spinner row (Integer), then lets listeners run. */
    static void set(Activity a, int id, Object value) {
        View v = a.findViewById(id);
        if (value instanceof Integer) ((Spinner) v).setSelection((Integer) value);
        else if (value instanceof Boolean) ((CompoundButton) v).setChecked((Boolean) value);
        else ((EditText) v).setText((String) value);
        // Spinner selections and other listeners run from posted messages, and idling the main
        // looper delivers them before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitStarted(Activity a, Class<?> type) throws Exception {
        // Each evaluation pops one started intent, so any intents started before the wanted screen
        // are dropped on the way.
        waitFor(() -> type.getName().equals(shadowOf(a).getNextStartedActivity().getComponent().getClassName()));
    }

    static AlertDialog dialog() throws Exception {
        // Waits until the latest dialog is an AlertDialog that is showing, so the cast below
        // holds.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dashboardChecksAccountByEmailAndShowsBalance() throws Exception {
        AccountDashboardActivity a = dashboard(LUIS);
        assertEquals("Luis Martín Ruiz", text(a, R.id.accountFullName));
        assertEquals("0 clics disponibles", text(a, R.id.accountBalanceValue));
        assertEquals(LUIS, text(a, R.id.accountValue));
        // Signing in also saves the account, so loadAccount returns it without any screen
        // involved.
        assertEquals(LUIS, AccountUtils.loadAccount().getAccount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.account_support_action).getVisibility());
        a.findViewById(R.id.account_support_email).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The support action addresses its mail to exactly one recipient.
        assertArrayEquals(new String[]{"soporte@medref.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void unknownEmailCreatesProfessionalAccount() throws Exception {
        String email = "td.nueva@example.com";
        AccountDashboardActivity d = dashboard(email);
        // An e-mail with no account shows the create action.
        assertEquals(View.VISIBLE, d.findViewById(R.id.account_create_action).getVisibility());
        AccountCreateActivity c = open(d, R.id.account_button_create, AccountCreateActivity.class);
        // Waits for the form's data view to turn visible before typing into it.
        waitFor(() -> c.findViewById(R.id.account_data).getVisibility() == View.VISIBLE);
        assertEquals(email, text(c, R.id.accountValue));
        set(c, R.id.account_name, "Teresa");
        set(c, R.id.account_surname, "Díaz");
        set(c, R.id.account_sex_female, true);
        set(c, R.id.account_city, "Sevilla");
        set(c, R.id.account_countries, 1);
        set(c, R.id.account_phone, "950000000");
        set(c, R.id.account_especialties, 3);
        set(c, R.id.account_topics, "Ansiedad");
        // The spinner rows picked above are all past row 0, which holds a prompt, as
        // AccountRulesTest shows.
        c.findViewById(R.id.account_button_create).performClick();
        waitStarted(c, AccountSuccessUpdateActivity.class);
        assertEquals(email, AccountUtils.loadAccount().getAccount());
        // A fresh dashboard, built with no sign-in, shows the name and surname just created, using
        // the saved account.
        AccountDashboardActivity again = Robolectric.buildActivity(AccountDashboardActivity.class).setup().get();
        waitFor(() -> text(again, R.id.accountFullName).equals("Teresa Díaz"));
    }

    @Test
    public void editShowsSavedChoicesAndSaves() throws Exception {
        AccountEditActivity e = open(dashboard(MARTA), R.id.account_button_data, AccountEditActivity.class);
        // The city text arriving marks the profile as loaded, so the spinners are checked only
        // after it.
        waitFor(() -> text(e, R.id.account_city).equals("Madrid"));
        assertEquals("Lcda.", ((Spinner) e.findViewById(R.id.account_titles)).getSelectedItem().toString());
        assertEquals("Psicología", ((Spinner) e.findViewById(R.id.account_especialties)).getSelectedItem().toString());
        assertEquals("España", ((Spinner) e.findViewById(R.id.account_countries)).getSelectedItem().toString());
        e.findViewById(R.id.account_therapy_relationship).performClick();
        AlertDialog therapies = dialog();
        // This account's therapy dialog lists two rows, and confirming it unchanged must not block
        // the update.
        assertEquals(2, therapies.getListView().getCount());
        therapies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        e.findViewById(R.id.account_button_update).performClick();
        waitStarted(e, AccountSuccessUpdateActivity.class);
    }

    @Test
    public void myOfferEditsOffersAndShowsDemoOffers() throws Exception {
        AccountDashboardActivity d = dashboard(MARTA);
        AccountMyOfferActivity o = open(d, R.id.account_button_my_offer, AccountMyOfferActivity.class);
        // Waits for the update button to be enabled before touching the offers.
        waitFor(() -> o.findViewById(R.id.account_button_update).isEnabled());
        o.findViewById(R.id.account_button_offers).performClick();
        AlertDialog offers = dialog();
        // The offers dialog lists four offers in its offerList view.
        assertEquals(4, ((ListView) offers.findViewById(R.id.offerList)).getCount());
        // dismiss closes the dialog without choosing anything.
        offers.dismiss();
        set(o, R.id.account_first_offer, "Primera sesión gratis");
        o.findViewById(R.id.account_button_update).performClick();
        waitStarted(o, AccountSuccessUpdateActivity.class);
        // The first open already popped its intent, so this click's intent is the next one from
        // the same dashboard.
        AccountMyOfferActivity again = open(d, R.id.account_button_my_offer, AccountMyOfferActivity.class);
        waitFor(() -> text(again, R.id.account_first_offer).equals("Primera sesión gratis"));
        // Only the first offer was changed, so the second offer comes back as it was.
        assertEquals("Sesión online a mitad de precio", text(again, R.id.account_offer));
    }

    @Test
    public void rechargePaysOnlyWhenBillingPaid() throws Exception {
        AccountDashboardActivity d = dashboard(ANA);
        // The balance is read before paying so that the gain can be checked at the end.
        int balance = AccountUtils.loadAccount().getBalance();
        AccountPaymentActivity p = open(d, R.id.account_button_recharge, AccountPaymentActivity.class);
        ListView history = p.findViewById(R.id.payment_list);
        // Waits for both the pay button and the payment history before reading either one.
        waitFor(() -> p.findViewById(R.id.payment_button_pay).isEnabled() && history.getAdapter() != null);
        // 10,00 € at 0,10 € per click buys 100 clicks, which is the gain checked at the end.
        assertEquals("Recarga en España: 10,00 €. Cada clic cuesta 0,10 €.", text(p, R.id.payment_prices));
        int payments = history.getCount();
        assertEquals("GPA.0001", ((Payment) history.getItemAtPosition(0)).getOrderId());
        p.findViewById(R.id.payment_button_pay).performClick();
        // Without the paid flag, the click gives the unpaid toast and adds no payment.
        assertEquals(p.getString(R.string.account_payment_unpaid), ShadowToast.getTextOfLatestToast());
        try {
            // The paid flag is static, so the finally block resets it for later tests.
            BillingStandIn.setPaidForTest(true);
            p.findViewById(R.id.payment_button_pay).performClick();
            waitFor(() -> history.getCount() == payments + 1);
        } finally {
            BillingStandIn.setPaidForTest(false);
        }
        assertEquals(p.getString(R.string.account_payment_done), ShadowToast.getTextOfLatestToast());
        AccountDashboardActivity after = Robolectric.buildActivity(AccountDashboardActivity.class).setup().get();
        // A fresh dashboard shows the old balance plus 100 clicks.
        waitFor(() -> text(after, R.id.accountBalanceValue).equals((balance + 100) + " clics disponibles"));
    }

    @Test
    public void myAdShowsCardAndAlerts() throws Exception {
        AccountAdActivity a = open(dashboard(LUIS), R.id.account_button_my_ad, AccountAdActivity.class);
        waitFor(() -> a.findViewById(R.id.ad_feature_view).getVisibility() == View.VISIBLE);
        // The ad title is the professional's title followed by the full name.
        assertEquals("Dr. Luis Martín Ruiz", text(a, R.id.ad_title));
        waitFor(() -> a.findViewById(R.id.ad_alert_balance).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad_alert_offer).getVisibility());
        // For this account ad_feature_view shows and ad_featured_view stays hidden; the feature
        // title then leads to AccountFeaturedAdActivity.
        assertEquals(View.GONE, a.findViewById(R.id.ad_featured_view).getVisibility());
        open(a, R.id.ad_feature_title, AccountFeaturedAdActivity.class);
    }

    @Test
    public void statisticsListMonths() throws Exception {
        AccountStatisticsActivity s = open(dashboard(ANA), R.id.account_my_stats, AccountStatisticsActivity.class);
        ListView list = s.findViewById(R.id.statistics_list);
        waitFor(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        // Rows are joined with newlines so the regex can require the two months to be adjacent and
        // in order.
        for (int i = 0; i < list.getCount(); i++) rows.append(list.getItemAtPosition(i)).append('\n');
        // (?s) lets .* cross newlines. The percent is clicks over impressions: 4/95 = 4.21 % and
        // 9/120 = 7.50 %.
        assertTrue(rows.toString(), rows.toString().matches("(?s).*febrero 2025: 95 impresiones, 4 clics \\(4.21 %\\)\nenero 2025: 120 impresiones, 9 clics \\(7.50 %\\).*"));
    }

    @Test
    public void infoForProfessionalsLeadsToDashboard() {
        DictionaryActivity dictionary = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        // The professional title on the dictionary screen leads to the info screen, whose button
        // opens the dashboard.
        AccountInfoActivity info = open(dictionary, R.id.title_professional, AccountInfoActivity.class);
        assertTrue(text(info, R.id.account_info_text).startsWith("¿Eres profesional de la salud?"));
        open(info, R.id.account_info_button, AccountDashboardActivity.class);
    }

    @Test
    public void aboutOpensPagesAndRatesApp() {
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // The About screen is reached through the question screen's menu rather than a view click,
        // so its intent is taken by hand.
        shadowOf(question).clickMenuItem(R.id.action_about);
        Intent next = shadowOf(question).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        open(about, R.id.about_version, VersionActivity.class);
        open(about, R.id.about_conditions, ConditionActivity.class);
        open(about, R.id.about_restrictions, RestrictionActivity.class);
        about.findViewById(R.id.about_rate).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rating opens a market: URI for the app's own package with ACTION_VIEW.
        assertEquals("market://details?id=es.selnenix.healthencyclopedia", market.getDataString());
    }
}
