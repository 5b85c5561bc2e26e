// Stand-in for the payment provider that charges a clicks recharge (not rebuilt here): it takes no
// money and answers every purchase unpaid. Only a test's own call to setPaidForTest(true) makes it
// answer paid; no key, setting, property or start option does.
package billing;

public final class BillingStandIn {

    private static boolean paidForTest = false;

    private BillingStandIn() {
    }

    /**
     * For tests only: makes purchase answer paid (true) or unpaid again (false).
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Asks the provider to charge total in currencyCode. Returns the provider's order id when
     * paid, or null when not paid.
     */
    public static String purchase(Float total, String currencyCode) {
        return paidForTest ? "STANDIN-" + System.currentTimeMillis() : null;
    }
}
